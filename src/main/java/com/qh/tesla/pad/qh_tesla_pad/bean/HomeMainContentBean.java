/*
 * Plain holder for one section, pairing a display name and a year-month string with a list of
 * AlbumXMedias. No method sorts, filters or copies the list, so any album order comes from whoever
 * set it.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * One section of the monthly video page: a name, its year-month and its albums.
 */
public class HomeMainContentBean {

    private String name;
    private String yearMonth;
    private List<AlbumXMedias> albumXMedias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public List<AlbumXMedias> getAlbumXMedias() {
        return albumXMedias;
    }

    public void setAlbumXMedias(List<AlbumXMedias> albumXMedias) {
        this.albumXMedias = albumXMedias;
    }
}
