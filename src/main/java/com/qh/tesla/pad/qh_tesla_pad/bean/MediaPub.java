/*
 * Holds one playable item, a fuller form of Media that adds originUrl, version and yearMonth.
 * Every member is a getter or setter that stores or returns its value unchanged. Because it is
 * Serializable and all its fields are ints or Strings, Java serialization can write it whole; any
 * field added later must also be serializable.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.io.Serializable;

/**
 * The playable item handed between screens and the player; dataPath holds the video id (vid).
 */
public class MediaPub implements Serializable {

    /**
     * Unset ints read 0 and unset strings read null; nothing here validates either.
     */
    private int id;
    private int medPubId;
    private int albumId;
    private String name;
    private int type;
    private int duration;
    private String pictureUrl;
    /**
     * Despite its name, the value here is an id, so do not treat it as a file or URL.
     */
    private String dataPath;
    /**
     * A separate string from pictureUrl; nothing in this class relates the two.
     */
    private String originUrl;
    private String description;
    private String copyright;
    private String timeUpdated;
    private String videoType;
    /**
     * version and yearMonth are plain strings whose format is not checked here.
     */
    private String version;
    /**
     * Spelled yearMonth, while HomeTabVIPBean and Recommend use yearsMonth, so code copying
     * between them must map the names by hand.
     */
    private String yearMonth;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMedPubId() {
        return medPubId;
    }

    public void setMedPubId(int medPubId) {
        this.medPubId = medPubId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }
}
