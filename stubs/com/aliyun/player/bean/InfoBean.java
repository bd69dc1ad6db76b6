// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode code;
    private final long extraValue;

    public InfoBean(InfoCode code, long extraValue) {
        this.code = code;
        this.extraValue = extraValue;
    }

    public InfoCode getCode() {
        return code;
    }

    public long getExtraValue() {
        return extraValue;
    }
}
