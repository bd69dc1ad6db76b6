/*
 * Plain bean for one album and its playable media, with getters and setters that pass values
 * through unchanged. Unlike AlbumXMedias, it lists MediaPub items rather than Media items.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * An album with its playable media (album/{albumId}/medias).
 */
public class AlbumSer {

    private String name;
    private String yearsMonth;
    /**
     * An int here, while HomeSelectedBean keeps gift as a String, so the two cannot be compared
     * directly.
     */
    private int gift;
    private List<MediaPub> medias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYearsMonth() {
        return yearsMonth;
    }

    public void setYearsMonth(String yearsMonth) {
        this.yearsMonth = yearsMonth;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public List<MediaPub> getMedias() {
        return medias;
    }

    public void setMedias(List<MediaPub> medias) {
        this.medias = medias;
    }
}
