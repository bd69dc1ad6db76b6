/*
 * Holds one recommendation's id, gift flag, version and month together with its MediaPub list. All
 * members plainly store or return their value, and the list getter hands back the stored list
 * itself.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * A recommendation with its media.
 */
public class Recommend {

    private int recId;
    /**
     * An int, so an unset gift reads 0; no meaning for its values is defined here.
     */
    private int gift;
    private String version;
    private String yearsMonth;
    private List<MediaPub> mediaPubs;

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getYearsMonth() {
        return yearsMonth;
    }

    public void setYearsMonth(String yearsMonth) {
        this.yearsMonth = yearsMonth;
    }

    public List<MediaPub> getMediaPubs() {
        return mediaPubs;
    }

    public void setMediaPubs(List<MediaPub> mediaPubs) {
        this.mediaPubs = mediaPubs;
    }
}
