package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.io.Serializable;

/**
 * A label tab of the home page (tab/findAllLabels).
 */
public class HomeTabBean implements Serializable {

    public String id;
    public String name;
}
