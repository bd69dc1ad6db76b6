/*
 * Serializable pair of two URL strings, the image and the link. Each is stored and returned
 * unchanged, with no check that it is a valid URL.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.io.Serializable;

/**
 * A notice: its image (originUrl) and its link (outUrl).
 */
public class Notice implements Serializable {

    private String originUrl;
    private String outUrl;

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
}
