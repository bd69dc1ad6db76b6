/*
 * Holds one advertisement as a plain mutable bean filled from server data. Each field has a getter
 * and a setter, except version, which has only a setter. No method checks or changes a value:
 * getters return what was last set, and fields never set stay null or 0.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * One advertisement of a HomeAd position list; type "0" plays the media originUrl, other types open outUrl.
 */
public class Ad {

    private int id;
    private String name;
    private String description;
    /**
     * An int, so it reads 0 when never set, and 0 cannot be told apart from a missing position.
     */
    private int position;
    /**
     * Kept as text, so checks must compare strings, as in "0".equals(type), rather than numbers.
     */
    private String type;
    private String pictureUrl;
    private String originUrl;
    private String outUrl;
    private String version;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getOutUrl() {
        return outUrl;
    }

    public void setOutUrl(String outUrl) {
        this.outUrl = outUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
