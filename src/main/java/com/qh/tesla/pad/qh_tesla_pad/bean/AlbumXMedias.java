/*
 * Holds an album and its media, with value equality based only on id and timeUpdated. equals and
 * hashCode agree, so two albums with the same id and timeUpdated hash alike even when their other
 * fields differ. That makes them usable as set members or map keys for the currency check.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * An album with its media. Two albums are equal when their id and timeUpdated are, which is what
 * GreenDaoManager compares to tell whether the stored albums are still current.
 */
public class AlbumXMedias {

    /**
     * Public and without an accessor, so callers read and write it directly; it plays no part in
     * equals or hashCode.
     */
    public String albumPic;
    private int id;
    private String name;
    private String version;
    private String yearsMonth;
    private String copyright;
    private int gift;
    private String reversion;
    /**
     * Compared as plain text in equals, so any difference in format makes two albums unequal, even
     * for the same moment.
     */
    private String timeUpdated;
    private List<Media> medias;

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

    public String getReversion() {
        return reversion;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }

    public String getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(String timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumXMedias)) return false;
        AlbumXMedias other = (AlbumXMedias) o;
        // A null timeUpdated equals only another null. For example, id 5 with null equals id 5
        // with null, but not id 5 with "x".
        return id == other.id && (timeUpdated == null ? other.timeUpdated == null : timeUpdated.equals(other.timeUpdated));
    }

    @Override
    public int hashCode() {
        // Example: id 2 with a null timeUpdated gives 31 * 2 + 0 = 62. Large values may overflow
        // and wrap, which still yields a valid hash.
        return 31 * id + (timeUpdated == null ? 0 : timeUpdated.hashCode());
    }
}
