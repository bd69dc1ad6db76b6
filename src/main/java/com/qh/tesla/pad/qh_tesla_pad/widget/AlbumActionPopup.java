/*
 * Builds a popup for one album: each constructor turns its source rows into MediaPub items, then
 * init inflates the layout, shows the item names in a ListView and sizes the window. A tap closes
 * the popup and hands the MediaPub at the same position to MediaPlayManager to play. This works
 * because names and medias are filled in the same order.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import qhtesla.th.greeandao.CachedMedia;

/**
 * A popup listing an album's videos and songs; a tap plays the item through MediaPlayManager.
 * The album comes from the server (AlbumXMedias) or from the local table (CachedMedia rows).
 */
public class AlbumActionPopup extends PopupWindow {
    private final Context context;
    /**
     * Filled only by the constructors before init runs; index i here is row i of the list.
     */
    private final List<MediaPub> medias = new ArrayList<>();

    public AlbumActionPopup(Context context, AlbumXMedias album) {
        super(context);
        this.context = context;
        for (Media media : album.getMedias()) {
            MediaPub pub = new MediaPub();
            pub.setId(media.getId());
            pub.setName(media.getName());
            pub.setDescription(media.getDescription());
            // Server items use their data path as the origin URL too; year-month and version come
            // from the album, not from the item.
            pub.setOriginUrl(media.getDataPath());
            pub.setAlbumId(album.getId());
            pub.setMedPubId(media.getMedPubId());
            pub.setDataPath(media.getDataPath());
            pub.setType(media.getType());
            pub.setPictureUrl(media.getPictureUrl());
            pub.setYearMonth(album.getYearsMonth());
            pub.setCopyright(media.getCopyright());
            pub.setVersion(album.getVersion());
            medias.add(pub);
        }
        init(album.getName());
    }

    /**
     * type tells where the rows come from (0 the home page, 1 the search results); both play alike.
     */
    public AlbumActionPopup(Context context, List<CachedMedia> cachedMedias, int type) {
        super(context);
        this.context = context;
        for (CachedMedia media : cachedMedias) {
            MediaPub pub = new MediaPub();
            pub.setId(media.getMediaId());
            pub.setMedPubId(media.getMedPubId());
            // Cached rows keep the video id in both the data path and the origin URL, as the
            // server branch does with its data path.
            pub.setDataPath(media.getVid());
            pub.setCopyright(media.getCopyright());
            pub.setName(media.getName());
            pub.setDescription(media.getDescription());
            pub.setAlbumId(media.getAlbumId());
            pub.setType(media.getType());
            pub.setPictureUrl(media.getPictureUrl());
            pub.setTimeUpdated(media.getTimeUpdated());
            pub.setOriginUrl(media.getVid());
            pub.setYearMonth(media.getAlbumYearMonth());
            pub.setVersion(media.getAlbumVersion());
            medias.add(pub);
        }
        // The title is the first row's year-month, e.g. "201803" gives "2018年03月"; an empty list
        // gives an empty title and an empty list.
        init(cachedMedias.isEmpty() ? "" : TimeUtil.formatYearMonth(cachedMedias.get(0).getAlbumYearMonth()));
    }

    private void init(String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_popup_album, null);
        ((TextView) view.findViewById(R.id.album_popup_title)).setText(title);
        List<String> names = new ArrayList<>();
        for (MediaPub pub : medias) {
            names.add(pub.getName());
        }
        ListView list = (ListView) view.findViewById(R.id.album_popup_list);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                // The item is set before playVideo, which takes no item of its own.
                MediaPlayManager.getInstance(context).setMediaPub(medias.get(position));
                MediaPlayManager.getInstance(context).playVideo();
            }
        });
        setContentView(view);
        // The popup is 400 by 480 dp, e.g. 800 by 960 px at density 2.
        float density = context.getResources().getDisplayMetrics().density;
        setWidth(Math.round(400 * density));
        setHeight(Math.round(480 * density));
        // Because the popup is focusable and allows outside touches, a tap outside it or the back
        // key dismisses it; the transparent background is what older Android versions need for
        // that outside dismissal.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Shows the popup in the middle of the window that holds anchor. */
    public void show(View anchor) {
        // The anchor only supplies the window; zero offsets keep the popup centred.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void showAt(View anchor) {
        show(anchor);
    }
}
