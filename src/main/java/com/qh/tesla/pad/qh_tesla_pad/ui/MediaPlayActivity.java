/*
 * Drives one shared player singleton from this screen. onCreate sets up the player and registers
 * this activity as its callback, then loadMedia picks either a local file or an auth request, and
 * loadPlaylist fills the album list. Playback starts in onPrepared, which also reports the play
 * and saves history; a Handler then re-posts itself every second to move the progress views.
 * playNext and onDestroy both close out the current video through reportLeft before the player is
 * stopped. Network replies come back through three callback fields, and retryRequestCode records
 * which requests to resend after a token refresh.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumSer;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.fragment.BottomDialogFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.CenterDownloadDialogFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.NoSpaceDialogFragment;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.TimeUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;

/**
 * The video player that MediaPlayManager.playVideo opens with the "MediaPub" extra. A downloaded
 * copy plays from its file; otherwise the play auth is fetched and the video streamed. Each
 * prepared video is written to the watch history. On completion, or with the next button, the next
 * video of the album follows. The quality and download dialogs queue the video, or the album, for
 * offline use; with too little space the no-space dialog comes instead. The play statistics are
 * those AudioActivity sends for a track, with the video's values: the play when prepared, the
 * watched time and the enjoy span when the video is left.
 */
public class MediaPlayActivity extends AppCompatActivity implements View.OnClickListener,
        MediaPlayManager.PlayerCallback, BottomDialogFragment.CacheActionListener,
        CenterDownloadDialogFragment.DownloadCallback {

    private TextView titleView;
    private TextView playButton;
    private TextView currentPositionView;
    private TextView totalDurationView;
    private SeekBar progressBar;

    /**
     * The video now shown. playNext replaces it, and loadMedia, the dialogs and the reports all
     * read it.
     */
    private MediaPub mediaPub;
    /**
     * The current video's vid, copied from mediaPub in loadMedia. It is the cache lookup key, the
     * value playNext matches in the playlist and the vid handed to the download dialogs.
     */
    private String dataPath;
    private String playAuth;
    /**
     * Label from the latest play-info reply, passed to reportEnjoy. It is null until such a reply
     * arrives, and it is not set when a video plays from its file.
     */
    private String label;
    /** The album's videos, in album order, for the next button and completion. */
    private List<MediaPub> playlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set before setContentView, so the layout is inflated into a full-screen
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_play);
        initViews();
        // initPlayer runs before setCallback and setListeners, and all three run before loadMedia,
        // which calls getPlayer().
        MediaPlayManager.getInstance(getApplicationContext()).initPlayer();
        MediaPlayManager.getInstance(getApplicationContext()).setCallback(this);
        MediaPlayManager.getInstance(getApplicationContext()).setListeners();
        // The extra is required: loadMedia and loadPlaylist dereference mediaPub with no null
        // check.
        mediaPub = (MediaPub) getIntent().getSerializableExtra("MediaPub");
        // Starts the enjoy span that reportEnjoy sends later, in reportLeft.
        BehaviorReporter.startEnjoyTimer();
        // Online, the play-info reply and the album reply both arrive later and in either order.
        loadMedia();
        loadPlaylist();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        playButton = (TextView) findViewById(R.id.play);
        currentPositionView = (TextView) findViewById(R.id.currentPosition);
        totalDurationView = (TextView) findViewById(R.id.totalDuration);
        progressBar = (SeekBar) findViewById(R.id.progress);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_clarity).setOnClickListener(this);
        findViewById(R.id.tv_download).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        playButton.setOnClickListener(this);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player draws on this surface once it exists; later size changes are
                // forwarded through surfaceChanged below.
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag by the user seeks. refreshProgress also sets the progress, and
                // seeking on those updates would loop. The bar's max is the duration, so dragging
                // to the middle of a 60 s video seeks to 30000.
                if (fromUser) {
                    MediaPlayManager.getInstance(getApplicationContext()).getPlayer().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * A downloaded copy whose file exists plays from the file, online or not; otherwise the play
     * auth is requested, which needs the network.
     */
    private void loadMedia() {
        // dataPath is taken from each new mediaPub, so the loadMedia that playNext calls plays the
        // new video.
        dataPath = mediaPub.getDataPath();
        titleView.setText(mediaPub.getName());
        CachedMedia cachedMedia = GreenDaoManager.getInstance().getMediaByVid(dataPath);
        // The file check catches a download record whose file is gone. That case falls through to
        // streaming when the network is up.
        if (cachedMedia != null && cachedMedia.getDownloaded() == 1 && new File(cachedMedia.getDownloadPath()).exists()) {
            UrlSource source = new UrlSource();
            source.setUri(cachedMedia.getDownloadPath());
            source.setTitle(cachedMedia.getName());
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().setDataSource(source);
            // prepare leads to onPrepared, which starts playback.
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().prepare();
        } else if (DeviceUtil.isNetworkAvailable()) {
            // authCallback stores playAuth and label, then calls startPlayback.
            ApiClient.getMediaPlayInfo(dataPath, authCallback);
        } else {
            ToastUtil.showToast(this, getString(R.string.media_play_no_network));
        }
    }

    /**
     * Online the album comes from the server; offline it is the album's downloaded videos.
     */
    private void loadPlaylist() {
        if (DeviceUtil.isNetworkAvailable()) {
            // The reply reaches albumCallback, which replaces the playlist.
            ApiClient.getAlbumMedias(mediaPub.getAlbumId(), albumCallback);
        } else {
            for (CachedMedia item : GreenDaoManager.getInstance().getDownloadedMediasByAlbum(mediaPub.getAlbumId())) {
                // Only type 0 entries are kept, the same filter albumCallback applies.
                if (item.getType() == 0) {
                    MediaPub pub = new MediaPub();
                    pub.setId(item.getMediaId());
                    pub.setMedPubId(item.getMedPubId());
                    pub.setName(item.getName());
                    pub.setType(item.getType());
                    pub.setPictureUrl(item.getPictureUrl());
                    // dataPath comes from the stored vid, so it matches the key loadMedia looks
                    // up.
                    pub.setDataPath(item.getVid());
                    pub.setAlbumId(item.getAlbumId());
                    pub.setCopyright(item.getCopyright());
                    pub.setYearMonth(item.getAlbumYearMonth());
                    pub.setVersion(item.getAlbumVersion());
                    playlist.add(pub);
                }
            }
        }
    }

    /**
     * Moves to the video after the current one in the album; at the last one it stays.
     */
    private void playNext() {
        // Finds the current video by dataPath. The loop stops one short of the end, so it falls
        // through to the last-video toast when the current video is last, is not found, or the
        // list is still empty before the album reply. With 3 videos and the current one at index
        // 1, index 2 plays; at index 2 the toast shows.
        for (int i = 0; i < playlist.size() - 1; i++) {
            if (playlist.get(i).getDataPath().equals(dataPath)) {
                // reportLeft runs before stop and before mediaPub changes, because it reads both
                // the player's position and mediaPub. The pending progress update is dropped until
                // the next onPrepared restarts it.
                reportLeft();
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().stop();
                progressHandler.removeMessages(0);
                // mediaPub is set first because loadMedia reads it.
                mediaPub = playlist.get(i + 1);
                loadMedia();
                return;
            }
        }
        ToastUtil.showToast(this, getString(R.string.media_play_last));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.play:
                togglePlay();
                break;
            case R.id.next:
                playNext();
                break;
            case R.id.tv_clarity:
                if (showNoSpaceDialog()) {
                    break;
                }
                // This activity implements CacheActionListener, and its onCacheCurrent and
                // onCacheAll queue the downloads.
                BottomDialogFragment qualityDialog = new BottomDialogFragment();
                qualityDialog.setArguments(dialogArguments());
                qualityDialog.show(getSupportFragmentManager(), "BottomDialogFragment");
                break;
            case R.id.tv_download:
                if (showNoSpaceDialog()) {
                    break;
                }
                CenterDownloadDialogFragment downloadDialog = new CenterDownloadDialogFragment();
                downloadDialog.setArguments(dialogArguments());
                // The callback is this activity, whose onDownloadSelected and onDownloadAll queue
                // the downloads.
                downloadDialog.setCallback(this);
                downloadDialog.show(getSupportFragmentManager(), "CenterDownloadDialogFragment");
                break;
        }
    }

    /**
     * With too little space left the no-space dialog comes instead of a download dialog. Either
     * choice closes the player: clearing the cache is on the personal page, deleting offline
     * videos on the cache tab, which MainActivity then shows.
     */
    private boolean showNoSpaceDialog() {
        // Returns false when there is enough space, so the caller goes on to its own dialog. True
        // means the no-space dialog took over.
        if (!FileUtils.isStorageInsufficient()) {
            return false;
        }
        final NoSpaceDialogFragment dialog = new NoSpaceDialogFragment();
        dialog.setOnPopItemClickListener(new NoSpaceDialogFragment.PopItemClickListener() {
            @Override
            public void onPersonCoreClick() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onLocVideoClick() {
                dialog.dismiss();
                // Only this choice sets the cache flag; the personal-page choice just closes.
                AppContext.getInstance().setCacheEnabled(true);
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "NoSpaceDialogFragment");
        return true;
    }

    private Bundle dialogArguments() {
        Bundle args = new Bundle();
        args.putString("vid", dataPath);
        args.putString("title", mediaPub.getName());
        // Both download dialogs get the same three values, and type is always "video" here.
        args.putString("type", "video");
        return args;
    }

    /**
     * IPlayer.started is playing and IPlayer.paused paused.
     */
    private void togglePlay() {
        MediaPlayManager manager = MediaPlayManager.getInstance(getApplicationContext());
        // In any state other than started or paused the press does nothing, for example before
        // onPrepared.
        if (manager.getState() == IPlayer.started) {
            manager.getPlayer().pause();
            playButton.setText(R.string.media_play_play);
        } else if (manager.getState() == IPlayer.paused) {
            manager.getPlayer().start();
            playButton.setText(R.string.media_play_pause);
        }
    }

    private void refreshProgress() {
        // Both values are in milliseconds, since reportLeft divides the position by 1000, and the
        // seek bar uses the same scale.
        int position = (int) MediaPlayManager.getInstance(getApplicationContext()).getCurrentPosition();
        int duration = (int) MediaPlayManager.getInstance(getApplicationContext()).getPlayer().getDuration();
        currentPositionView.setText(TimeUtil.formatDuration(position));
        totalDurationView.setText(TimeUtil.formatDuration(duration));
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        // onPrepared, onSeekComplete and the handler all call this method. Removing first keeps at
        // most one pending update, so the views refresh once a second until a removal breaks the
        // chain.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Created with the activity on the main thread and bound to its looper, so refreshProgress
     * runs there. Any message just refreshes.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshProgress();
        }
    };

    private void startPlayback() {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(dataPath);
        // The stream quality is fixed to "FD" here, whatever quality is picked for downloads.
        vidAuth.setQuality("FD", false);
        vidAuth.setPlayAuth(playAuth);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().setDataSource(vidAuth);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().prepare();
    }

    /** The album id above AppContext.localIdOffset is reported as flag "1" and the excess, as AudioActivity does. */
    private String albumFlag() {
        return mediaPub.getAlbumId() > AppContext.localIdOffset ? "1" : "0";
    }

    private String albumId() {
        // With offset N, album N+12 gives flag "1" and id "12", while album 12 gives flag "0" and
        // id "12".
        return mediaPub.getAlbumId() > AppContext.localIdOffset ? (mediaPub.getAlbumId() - AppContext.localIdOffset) + "" : mediaPub.getAlbumId() + "";
    }

    /** The watched seconds (the player's position) and the enjoy span of the video being left. */
    private void reportLeft() {
        // The enjoy span is always reported.
        BehaviorReporter.reportEnjoy(mediaPub, label);
        int seconds = (int) (MediaPlayManager.getInstance(getApplicationContext()).getCurrentPosition() / 1000);
        // Play time is sent only for at least one whole second: a position of 999 ms gives 0 and
        // nothing is sent, while 61500 ms gives 61.
        if (seconds > 0) {
            // The album must exist in the local database, because getName is called on it.
            AlbumEntity album = GreenDaoManager.getInstance().getAlbumById(mediaPub.getAlbumId());
            StatisticsReporter.getInstance().reportPlayTime("video-play-time", mediaPub, albumFlag(), album.getName(), albumId(),
                    MediaPlayManager.getInstance(getApplicationContext()).getTrackInfo().getVodDefinition(), seconds);
        }
    }

    @Override
    public void onPrepared() {
        // Each prepare reports a play with the track's definition, saves the video to history,
        // then starts playback; refreshProgress begins the one-second updates.
        AlbumEntity album = GreenDaoManager.getInstance().getAlbumById(mediaPub.getAlbumId());
        StatisticsReporter.getInstance().reportPlay(mediaPub, albumFlag(), album.getName(), albumId(),
                MediaPlayManager.getInstance(getApplicationContext()).getTrackInfo().getVodDefinition());
        GreenDaoManager.getInstance().saveMediaPubHistory(mediaPub);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
        playButton.setText(R.string.media_play_pause);
        refreshProgress();
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Only a toast is shown; the player is left as it is.
        ToastUtil.showToast(this, errorInfo.getMsg());
    }

    @Override
    public void onBufferingUpdate(int position) {
        // The buffered position is shown as the seek bar's secondary progress.
        progressBar.setSecondaryProgress(position);
    }

    @Override
    public void onCompletion() {
        // Updates stop first. playNext then reports the finished video and loads the next one, or
        // shows the toast at the last.
        progressHandler.removeMessages(0);
        playButton.setText(R.string.media_play_play);
        playNext();
    }

    @Override
    public void onTrackChanged(TrackInfo trackInfo) {
    }

    @Override
    public void onTrackChangeFailed(TrackInfo trackInfo, ErrorInfo errorInfo) {
    }

    @Override
    public void onSeekComplete() {
        // Refreshes at once after a seek instead of waiting for the next tick.
        refreshProgress();
    }

    @Override
    public void onCacheCurrent(String clarity) {
        cacheMedia(mediaPub, clarity);
    }

    @Override
    public void onCacheAll(String clarity) {
        // Queues every playlist video. cacheMedia skips any that are downloaded or already queued,
        // so a second press adds no duplicates.
        for (MediaPub pub : playlist) {
            cacheMedia(pub, clarity);
        }
    }

    @Override
    public void onDownloadSelected(String type) {
        cacheMedia(mediaPub, type);
    }

    @Override
    public void onDownloadAll(String type) {
        // Both dialogs share the album path.
        onCacheAll(type);
    }

    /**
     * Queues the video at the given quality unless it is downloaded or queued already.
     */
    private void cacheMedia(MediaPub pub, String quality) {
        DownloadManager downloadManager = DownloadManager.getInstance(this);
        CachedMedia cachedMedia = GreenDaoManager.getInstance().getMediaByVid(pub.getDataPath());
        // Two checks by vid: first a finished download record, then the manager's current tasks.
        if (cachedMedia != null && cachedMedia.getDownloaded() == 1) {
            return;
        }
        for (DownloadTask queued : downloadManager.getTasks()) {
            if (pub.getDataPath().equals(queued.getVid())) {
                return;
            }
        }
        DownloadTask task = new DownloadTask();
        task.setQuality(quality);
        // Each task is built with source type 1 and format "m3u8", plus the chosen quality.
        task.setSourceType(1);
        task.setVid(pub.getDataPath());
        task.setFormat("m3u8");
        downloadManager.addTask(task, 0);
        // The MediaPub also goes into the app-wide media list.
        AppContext.getInstance().getMediaList().add(pub);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while playing, so the button shows "play" on return and a paused video stays
        // paused.
        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().pause();
            playButton.setText(R.string.media_play_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler first keeps any queued refresh from running after release.
        progressHandler.removeCallbacksAndMessages(null);
        // reportLeft comes before stop and release because it reads the player's position. The
        // callback is cleared last, so the singleton stops calling this activity.
        reportLeft();
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().stop();
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().release();
        MediaPlayManager.getInstance(getApplicationContext()).setCallback(null);
    }

    private x authCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // The Throwable overload passes the status and body to handleRequestError with code 1,
            // the play-info request.
            handleRequestError(statusCode, responseString, 1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // Reads the play auth and label, then startPlayback prepares the stream.
            AiyunPlay aiyunPlay = JsonUtil.fromJson(responseString, AiyunPlay.class);
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
            label = aiyunPlay.getLabel();
            startPlayback();
        }
    };

    private x albumCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Code 2 marks the album request for a resend.
            handleRequestError(statusCode, responseString, 2);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            AlbumSer album = JsonUtil.fromJson(responseString, AlbumSer.class);
            // The server list replaces any earlier one.
            playlist.clear();
            for (MediaPub pub : album.getMedias()) {
                if (pub.getType() == 0) {
                    playlist.add(pub);
                }
            }
        }
    };

    /**
     * Bits of the requests waiting for a new token: 1 is play info and 2 is the album, so both
     * failing gives 3.
     */
    private int retryRequestCode;

    private x tokenCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Code 0 marks a failed refresh itself, which handleRequestError answers with the
            // login screen.
            handleRequestError(statusCode, responseString, 0);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            AppContext.getInstance().setAccessToken(JsonUtil.parseMap(responseString).get("access_token").toString());
            // The bits are copied and cleared before the resend, so a request that fails again can
            // set its bit anew for the next refresh.
            int codes = retryRequestCode;
            retryRequestCode = 0;
            if ((codes & 1) != 0) {
                ApiClient.getMediaPlayInfo(dataPath, authCallback);
            }
            if ((codes & 2) != 0) {
                ApiClient.getAlbumMedias(mediaPub.getAlbumId(), albumCallback);
            }
        }
    };

    /**
     * An expired token is refreshed and the request (1 play info, 2 album) sent again; a failed
     * refresh (0) goes to the login screen.
     */
    private void handleRequestError(int statusCode, String response, int requestCode) {
        ErrorMessage errorMessage = JsonUtil.fromJson(response, ErrorMessage.class);
        // Only a 401 whose description contains "expired" is acted on; any other error gets no
        // response here.
        if (errorMessage != null && statusCode == 401 && errorMessage.getError_description().contains("expired")) {
            if (requestCode == 0) {
                LoginNavigator.startLoginActivity(this);
            } else {
                // The OR adds this request's bit to any pending one. Play info (1) failing and
                // then the album (2) gives 3, and tokenCallback resends both.
                retryRequestCode |= requestCode;
                ApiClient.refreshTokenWithCallback((com.c.a.a.c_2) tokenCallback);
            }
        }
    }
}
