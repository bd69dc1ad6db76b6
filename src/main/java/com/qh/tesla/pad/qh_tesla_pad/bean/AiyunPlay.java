package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * Play information of media/{vid}/play/V2: {"playAuth": {"playAuth": ...}, "label": ...}.
 */
public class AiyunPlay {

    private PlayAuth playAuth;
    private String label;

    public PlayAuth getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(PlayAuth playAuth) {
        this.playAuth = playAuth;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The play-auth part: the credential handed to the player's VidAuth. */
    public static class PlayAuth {

        private String playAuth;

        public String getPlayAuth() {
            return playAuth;
        }

        public void setPlayAuth(String playAuth) {
            this.playAuth = playAuth;
        }
    }
}
