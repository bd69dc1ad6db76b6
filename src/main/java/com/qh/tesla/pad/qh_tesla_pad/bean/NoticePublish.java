/*
 * Wraps a list of Notice items; the list is null until set and is handed out uncopied.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * Notices of category/{version}/notices and tourist/notices.
 */
public class NoticePublish {

    private List<Notice> notices;

    public List<Notice> getNotices() {
        return notices;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
    }
}
