/*
 * Holds the state of one media download as plain mutable fields with getters and setters, with no
 * checks on any value. The status starts at Idle and is changed only through setStatus, which
 * accepts any transition in any order. Two pairs of names share one field each: setDefinition and
 * setQuality write quality, while getDownloadPath and getSavePath read savePath, so the names in
 * each pair can never disagree. vidAuth carries the Aliyun player's VidAuth source object for the
 * media.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

import com.aliyun.player.source.VidAuth;

/**
 * One media download of DownloadManager. progress is a percentage (0..100), size the file's
 * length in bytes, savePath the file the media is written to (also read as downloadPath).
 */
public class DownloadTask {

    /**
     * The declaration order fixes each constant's ordinal, so reordering the constants changes
     * ordinal() and compareTo results.
     */
    public enum DownloadStatus {
        Idle, Prepare, Wait, Start, Stop, Complete, Error
    }

    private String vid;
    private String quality;
    private String format;
    private String title;
    private String coverUrl;
    private String savePath;
    private int progress;
    private double size;
    /**
     * The default means a task whose status was never set reports Idle rather than null.
     */
    private DownloadStatus status = DownloadStatus.Idle;
    private int flag;
    private int sourceType;
    private int taskType;
    private VidAuth vidAuth;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    /**
     * The definition is the quality under another name.
     */
    public void setDefinition(String definition) {
        // Because this delegates instead of assigning the field itself, any logic later added to
        // setQuality also applies to definitions.
        setQuality(definition);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Returns the same field as getSavePath, so a call to setSavePath changes both results.
     */
    public String getDownloadPath() {
        return savePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public VidAuth getVidAuth() {
        return vidAuth;
    }

    public void setVidAuth(VidAuth vidAuth) {
        this.vidAuth = vidAuth;
    }
}
