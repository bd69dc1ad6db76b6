// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player.source;

/**
 * A media to play by its video id and the play auth the server issued for it (see AliPlayer for
 * what the play auth holds), at a quality (definition) such as "HD".
 */
public class VidAuth {
    private String vid;
    private String playAuth;
    private String quality;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }

    public String getQuality() {
        return quality;
    }

    /** forceQuality has no effect here: the stand-in always plays the quality asked for. */
    public void setQuality(String quality, boolean forceQuality) {
        this.quality = quality;
    }
}
