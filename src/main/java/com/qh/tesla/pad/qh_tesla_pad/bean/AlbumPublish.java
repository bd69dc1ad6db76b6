/*
 * Carries one version's albums as a plain bean, with cbsNumber and name identifying the version.
 * The album list is stored and returned as the same List reference, so changes made through the
 * getter show up in this object.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import java.util.List;

/**
 * A version's album list with their media (category/{version}/albums and the like).
 */
public class AlbumPublish {

    private String cbsNumber;
    private String name;
    private List<AlbumXMedias> albumXMedias;

    public String getCbsNumber() {
        return cbsNumber;
    }

    public void setCbsNumber(String cbsNumber) {
        this.cbsNumber = cbsNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AlbumXMedias> getAlbumXMedias() {
        return albumXMedias;
    }

    public void setAlbumXMedias(List<AlbumXMedias> albumXMedias) {
        this.albumXMedias = albumXMedias;
    }
}
