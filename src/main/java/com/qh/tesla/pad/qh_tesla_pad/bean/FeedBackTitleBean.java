package com.qh.tesla.pad.qh_tesla_pad.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A question row of the FAQ list (item type 1); it expands to its FeedBackBean answer.
 */
public class FeedBackTitleBean extends AbstractExpandableItem<FeedBackBean> implements MultiItemEntity {

    private String title;

    public FeedBackTitleBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
