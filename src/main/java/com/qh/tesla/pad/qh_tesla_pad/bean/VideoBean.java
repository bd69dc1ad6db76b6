package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * A stream quality offered for a video, and whether it is the one chosen.
 */
public class VideoBean {

    private QualityEnum qualityEnum;
    private boolean select;

    public QualityEnum getQualityEnum() {
        return qualityEnum;
    }

    public boolean isSelect() {
        return select;
    }

    /** The player's definitions with the names shown for them. */
    public enum QualityEnum {
        FD("流畅"), LD("标清"), SD("高清"), HD("超清");

        private final String value;

        QualityEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
