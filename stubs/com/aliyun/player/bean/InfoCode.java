// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player.bean;

public enum InfoCode {
    /** Extra value: how far (ms) the media is available. */
    BufferedPosition,
    /** Extra value: the playing position (ms). */
    CurrentPosition,
    /** Playback started by itself; this stand-in never starts by itself. */
    AutoPlayStart
}
