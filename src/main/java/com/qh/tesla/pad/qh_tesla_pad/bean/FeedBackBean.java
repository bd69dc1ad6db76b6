/*
 * A fixed answer row for the expandable FAQ list. The title is set once in the constructor, and
 * item type 0 lets the multi-item adapter pick this row's layout.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The answer row under a FeedBackTitleBean (item type 0).
 */
public class FeedBackBean implements MultiItemEntity {

    private CharSequence title;

    public FeedBackBean(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
