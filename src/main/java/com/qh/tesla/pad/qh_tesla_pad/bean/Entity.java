package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.io.Serializable;

/**
 * Base type of the data a BaseActivity works with.
 */
public class Entity implements Serializable {
}
