/*
 * Holds a round version's name and order time as strings exactly as set; no date parsing happens
 * here, so the time keeps whatever format the caller supplied.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * A round version of user/historyVersionWithDate/round.
 */
public class HomeRoundBean {

    private String name;
    private String orderTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
