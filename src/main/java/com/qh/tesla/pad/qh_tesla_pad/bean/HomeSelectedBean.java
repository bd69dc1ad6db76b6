/*
 * Holds an album for the selected page. id, name and medias go through getters and setters, while
 * gift and albumPic are public fields read and written directly.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * An album of the selected page (album/recentAlbum, album/recentRoundAlbum).
 */
public class HomeSelectedBean {

    /**
     * Text here, not the int used by AlbumSer and AlbumXMedias.
     */
    public String gift;
    public String albumPic;
    private int id;
    private String name;
    private List<Media> medias;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }
}
