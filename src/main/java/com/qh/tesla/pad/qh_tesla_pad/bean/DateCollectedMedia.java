package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * The media collected on one day.
 */
public class DateCollectedMedia {

    private String collectedDate;
    private List<Media> medias;

    public String getCollectedDate() {
        return collectedDate;
    }

    public void setCollectedDate(String collectedDate) {
        this.collectedDate = collectedDate;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }
}
