package com.qh.tesla.pad.qh_tesla_pad.interf;

/**
 * BaseActivity calls onStart2 (find the views) and then onStop2 (fill them) from onCreate.
 */
public interface LifecycleListener {
    void onStart2();

    void onStop2();
}
