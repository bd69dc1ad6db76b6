/*
 * Pairs a collection entry's own id with a published media id and the media itself. The two ids
 * are separate fields, and nothing here keeps them in step.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

/**
 * One collected media of collection/medias.
 */
public class CollectionMedia {

    private int id;
    private int medPubId;
    private Media media;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMedPubId() {
        return medPubId;
    }

    public void setMedPubId(int medPubId) {
        this.medPubId = medPubId;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }
}
