/*
 * Holds a scanned code's media in public fields, with a getter for most of them, plus the albums
 * it is listed under. qrNumber and albumXCategoryList have no getter. It is Serializable, like its
 * nested album type, so it can be written whole.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The media behind a scanned QR code (qr/{id}/qrCode) and the albums it belongs to.
 */
public class ScanAlbumBean implements Serializable {

    /**
     * There are no setters, so these public fields are set directly; the getters add nothing over
     * reading the fields.
     */
    public int id;
    public String name;
    public String qrNumber;
    public String dataPath;
    public String pictureUrl;
    public String description;
    public String copyright;
    public int duration;
    public int type;
    public List<AlbumXCategoryListBean> albumXCategoryList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getCopyright() {
        return copyright;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    /**
     * Must stay Serializable too, or serializing a ScanAlbumBean with a non-empty album list
     * fails.
     */
    public static class AlbumXCategoryListBean implements Serializable {

        public int id;
        public String yearsMonth;
    }
}
