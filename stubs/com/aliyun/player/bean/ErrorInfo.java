// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player.bean;

public class ErrorInfo {
    private final String msg;

    public ErrorInfo(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
