// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player.nativeclass;

/** One playable track of a media; the stand-in's only track has the definition (quality) asked for. */
public class TrackInfo {
    private final String vodDefinition;

    public TrackInfo(String vodDefinition) {
        this.vodDefinition = vodDefinition;
    }

    public String getVodDefinition() {
        return vodDefinition;
    }
}
