/*
 * Both album bean types are reduced to their name and id and opened through one private method, so
 * the extra keys are written in one place.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import android.app.Activity;
import android.content.Intent;

import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeSelectedBean;
import com.qh.tesla.pad.qh_tesla_pad.ui.AlbumMediaActivity;

/**
 * Opens an album's media list (AlbumMediaActivity, which reads the extras "title" and "albumId").
 */
public class AlbumNavigator {

    public static void openAlbum(AlbumXMedias album, Activity activity) {
        open(activity, album.getName(), album.getId());
    }

    public static void openAlbum(HomeSelectedBean album, Activity activity) {
        open(activity, album.getName(), album.getId());
    }

    /**
     * albumId is put as an int extra, so the screen must read it as an int.
     */
    private static void open(Activity activity, String title, int albumId) {
        Intent intent = new Intent(activity, AlbumMediaActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("albumId", albumId);
        activity.startActivity(intent);
    }
}
