package com.qh.tesla.pad.qh_tesla_pad.interf;

/**
 * A tab fragment that reacts when its already-selected tab is tapped again (MainActivity.onTouch).
 */
public interface ActionListener {
    void onAction();
}
