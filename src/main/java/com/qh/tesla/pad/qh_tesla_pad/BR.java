package com.qh.tesla.pad.qh_tesla_pad;

/**
 * Ids of the data-binding variables, as the data-binding compiler generates them.
 */
public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
