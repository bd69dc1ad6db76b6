// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player.bean;

public enum ErrorCode {
    /** A stream or download could not be fetched. */
    ERROR_NETWORK
}
