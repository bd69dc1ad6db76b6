/*
 * Has only getters, so no method here assigns the date or the list; both stay null unless filled
 * from outside.
 */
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

    public List<Media> getMedias() {
        return medias;
    }
}
