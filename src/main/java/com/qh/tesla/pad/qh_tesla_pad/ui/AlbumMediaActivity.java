/*
 * Shows the media of one album in a vertical list and hands a tapped item to the shared
 * MediaPlayManager for video playback. initData reads the title and album id from the intent. It
 * then loads the album's media from GreenDaoManager: only downloaded media when DeviceUtil reports
 * no connection, all of them otherwise. Each tap copies the cached record into a new MediaPub,
 * sets it on the manager and calls playVideo. A disk image is shown while the player is started;
 * tapping it plays audio, and it is refreshed whenever onAudioChanged fires.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.AlbumMediaAdapter;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import qhtesla.th.greeandao.CachedMedia;

public class AlbumMediaActivity extends BaseActivity {

    private TextView titleText;
    private RecyclerView recyclerView;
    private Button backButton;
    private int albumId;
    /**
     * Replaced in initData by the list read from the database; the adapter is built on that
     * replacement, not on this empty list.
     */
    private List<CachedMedia> mediaList = new ArrayList<>();
    private AlbumMediaAdapter adapter;
    private RelativeLayout topBar;
    private ImageView diskImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_media;
    }

    @Override
    protected void onAudioChanged() {
        refreshDiskImage();
    }

    @Override
    protected void onRetry(int id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.album_media_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.album_media_top);
        titleText = (TextView) findViewById(R.id.album_media_title);
        backButton = (Button) findViewById(R.id.album_media_back_btn);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.album_recyclerView);
       diskImage= (ImageView) findViewById(R.id.album_media_disk);
       // Tapping the disk image asks the shared manager to play audio.
       diskImage.setOnClickListener(new View.OnClickListener() {
           @Override public void onClick(View v) {
              MediaPlayManager.getInstance(AlbumMediaActivity.this).playAudio();
           }
       });

    }
    /**
     * Shows the disk image only while a player exists and is started. With no player, the image
     * keeps whatever visibility it already had.
     */
    private void refreshDiskImage(){
        if(MediaPlayManager.getInstance(AlbumMediaActivity.this).getPlayer() != null) {
            if (MediaPlayManager.getInstance(AlbumMediaActivity.this).getState() == IPlayer.started) {
                diskImage.setVisibility(View.VISIBLE);
            } else {
                diskImage.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void initData() {
        refreshDiskImage();
        Intent intent = getIntent();
        titleText.setText(intent.getStringExtra("title"));
        // A missing albumId extra gives 0.
        albumId = intent.getIntExtra("albumId", 0);
        // Offline, only downloaded media are listed, since the others could not be streamed.
        if (!DeviceUtil.isOnline()) {
            mediaList = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(albumId);
        } else {
            mediaList = GreenDaoManager.getInstance().getMediasByAlbum(albumId);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter = new AlbumMediaAdapter(this, mediaList, new AlbumMediaAdapter.OnAlbumClickListener() {

            @Override
            public void onAlbumClick(CachedMedia media) {
                // Builds a MediaPub from the cached record. The vid fills both the data path and
                // the origin URL, and the album's year-month and version fill the matching fields.
                MediaPub mp = new MediaPub();
                mp.setId(media.getMediaId());
                mp.setMedPubId(media.getMedPubId());
                mp.setDataPath(media.getVid());
                mp.setCopyright(media.getCopyright());
                mp.setName(media.getName());
                mp.setDescription(media.getDescription());
                mp.setAlbumId(media.getAlbumId());
                mp.setType(media.getType());
                mp.setPictureUrl(media.getPictureUrl());
                mp.setTimeUpdated(media.getTimeUpdated());
                mp.setOriginUrl(media.getVid());
                mp.setYearMonth(media.getAlbumYearMonth());
                mp.setVersion(media.getAlbumVersion());
                // The media is set on the manager before playVideo is called.
                MediaPlayManager.getInstance(AlbumMediaActivity.this).setMediaPub(mp);
                MediaPlayManager.getInstance(AlbumMediaActivity.this).playVideo();
            }

        });
        recyclerView.setAdapter(adapter);
    }
}
