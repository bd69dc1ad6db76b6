/*
 * Holds a user's purchase history as three maps keyed by version string. It also keeps the current
 * version, the maximum version and month, the order category and the day the record was taken.
 * Each map value is a list of strings, and the maps are stored and returned as given. A key may
 * therefore be absent, and looking it up then yields null.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;
import java.util.Map;

/**
 * The user's purchase history (user/newHistoryVersion): purchased version -> months, purchase times and
 * multi-version marks per version. createDay is the local day the history was taken.
 */
public class HistoryVersion {

    private String version;
    private Map<String, List<String>> historyVersions;
    private Map<String, List<String>> purchaseTime;
    private Map<String, List<String>> multiVersion;
    /**
     * maxVersion and maxMonth are separate strings from the maps; nothing here checks that they
     * match the largest key or month in historyVersions.
     */
    private String maxVersion;
    private String maxMonth;
    private String orderCategory;
    private String createDay;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, List<String>> getHistoryVersions() {
        return historyVersions;
    }

    public void setHistoryVersions(Map<String, List<String>> historyVersions) {
        this.historyVersions = historyVersions;
    }

    public Map<String, List<String>> getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Map<String, List<String>> purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public Map<String, List<String>> getMultiVersion() {
        return multiVersion;
    }

    public void setMultiVersion(Map<String, List<String>> multiVersion) {
        this.multiVersion = multiVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getMaxMonth() {
        return maxMonth;
    }

    public void setMaxMonth(String maxMonth) {
        this.maxMonth = maxMonth;
    }

    public String getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(String orderCategory) {
        this.orderCategory = orderCategory;
    }

    public String getCreateDay() {
        return createDay;
    }

    public void setCreateDay(String createDay) {
        this.createDay = createDay;
    }
}
