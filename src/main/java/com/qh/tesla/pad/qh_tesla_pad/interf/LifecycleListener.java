package com.qh.tesla.pad.qh_tesla_pad.interf;

/**
 * BaseActivity calls initViews (find the views) and then initData (fill them) from onCreate.
 */
public interface LifecycleListener {
    void initViews();

    void initData();
}
