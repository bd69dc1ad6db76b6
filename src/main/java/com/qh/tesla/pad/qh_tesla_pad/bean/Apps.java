/*
 * Holds a release's download URL and version string as received; nothing here parses or compares
 * the version.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * The latest app release (apps/{appKey}/latest).
 */
public class Apps {

    private String appUrl;
    private String version;

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
