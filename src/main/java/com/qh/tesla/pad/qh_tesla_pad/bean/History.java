/*
 * Stores one saved search keyword with an id and a time. The time is kept as text, so any ordering
 * by time depends on its string format.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * A search keyword kept by HistoryManager.
 */
public class History {

    private int id;
    private String content;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
