/*
 * Holds one album as a flat set of fields plus its list of MediaPub entries. Every member is a
 * plain getter or setter that stores or returns the value as given, with no checks or parsing.
 * Unset ints read 0 and everything else reads null.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * An album of a label tab (tab/label/mediaList) with its media.
 */
public class HomeTabVIPBean {

    /**
     * An int, so an album that never had its id set reads as 0 rather than null.
     */
    private int id;
    private String name;
    private String albumPic;
    private String categoryId;
    private String copyright;
    private int gift;
    /**
     * Held as text rather than a boolean, so callers compare strings; nothing here maps it to true
     * or false.
     */
    private String hasDvd;
    /**
     * Every date and time field below is kept as the raw string and never parsed here, so ordering
     * or comparing by time is left to callers.
     */
    private String openTime;
    private String reversion;
    private String reversionTime;
    private String startTime;
    private String timeCreated;
    private String timeUpdated;
    private String versionMark;
    private String yearsMonth;
    /**
     * The album's media; null until set.
     */
    private List<MediaPub> mediaXLabels;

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

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public int getGift() {
        return gift;
    }

    public void setGift(int gift) {
        this.gift = gift;
    }

    public String getHasDvd() {
        return hasDvd;
    }

    public void setHasDvd(String hasDvd) {
        this.hasDvd = hasDvd;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getReversion() {
        return reversion;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }

    public String getReversionTime() {
        return reversionTime;
    }

    public void setReversionTime(String reversionTime) {
        this.reversionTime = reversionTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public String getVersionMark() {
        return versionMark;
    }

    public void setVersionMark(String versionMark) {
        this.versionMark = versionMark;
    }

    public String getYearsMonth() {
        return yearsMonth;
    }

    public void setYearsMonth(String yearsMonth) {
        this.yearsMonth = yearsMonth;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show in this
     * album.
     */
    public List<MediaPub> getMediaXLabels() {
        return mediaXLabels;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list are visible through
     * getMediaXLabels.
     */
    public void setMediaXLabels(List<MediaPub> mediaXLabels) {
        this.mediaXLabels = mediaXLabels;
    }
}
