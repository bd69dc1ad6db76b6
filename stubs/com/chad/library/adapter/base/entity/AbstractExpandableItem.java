// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.AbstractExpandableItem),
// which no Maven registry serves. Written from BaseQuickAdapter.expand/collapse's callers (FeedBackAdapter).
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

/** A list item with sub items that BaseQuickAdapter.expand shows below it and collapse hides. */
public abstract class AbstractExpandableItem<T> {
    private boolean expanded;
    private final List<T> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<T> getSubItems() {
        return subItems;
    }

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }
}
