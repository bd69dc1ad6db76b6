/*
 * Groups a version's advertisements under its id, name and cbsNumber. The Ad list is stored and
 * returned as the same reference and stays null when never set, so callers check it before
 * iterating.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * The advertisements of one version (category/{version}/ads, tourist/ads).
 */
public class HomeAd {

    private int id;
    private String name;
    private String cbsNumber;
    private List<Ad> ads;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCbsNumber() {
        return cbsNumber;
    }

    public void setCbsNumber(String cbsNumber) {
        this.cbsNumber = cbsNumber;
    }

    public List<Ad> getAds() {
        return ads;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }
}
