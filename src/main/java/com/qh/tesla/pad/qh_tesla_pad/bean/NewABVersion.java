package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * One purchased version and month with its purchase time and multi-version mark, as sent to
 * category/{version}/albums/multi/version.
 */
public class NewABVersion {

    public String version;
    public String yearsMonth;
    public String purchaseTime;
    public String multiVersion;
}
