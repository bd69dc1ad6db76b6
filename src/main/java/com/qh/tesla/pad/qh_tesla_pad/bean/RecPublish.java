/*
 * Pairs a cbsNumber string with the list of Recommend entries, both stored and returned as given.
 * The list is null until set and is not copied.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * The recommendations of a version (tourist/recommends, category/{version}/recommends).
 */
public class RecPublish {

    private String cbsNumber;
    private List<Recommend> recommends;

    public String getCbsNumber() {
        return cbsNumber;
    }

    public void setCbsNumber(String cbsNumber) {
        this.cbsNumber = cbsNumber;
    }

    public List<Recommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<Recommend> recommends) {
        this.recommends = recommends;
    }
}
