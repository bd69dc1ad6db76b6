// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.MultiItemEntity),
// which no Maven registry serves. Only the members the app calls, written from its callers.
package com.chad.library.adapter.base.entity;

/** A list item that says which row type (and so which layout) shows it. */
public interface MultiItemEntity {
    int getItemType();
}
