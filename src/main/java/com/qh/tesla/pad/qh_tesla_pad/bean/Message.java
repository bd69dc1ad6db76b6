/*
 * Serializable pair of message text and its creation time, both kept as strings and returned as
 * stored. The time is never parsed here, so any ordering is up to callers.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.io.Serializable;

/**
 * One message of a MessagePublish.
 */
public class Message implements Serializable {

    private String content;
    private String timeCreated;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }
}
