/*
 * Plays one audio item through the shared player held by MediaPlayManager, and lets the user move
 * through the other audio items of its album. The item arrives as a MediaPub intent extra: a
 * downloaded copy is opened from its local path, otherwise a play auth is fetched and a VidAuth
 * source is prepared, and the onPrepared callback then starts playback, the one-second progress
 * poll and the disc animation. The playlist is built from the server or the local database
 * depending on the app mode and the network, and playIndex, mediaPub and dataPath together name
 * the current item. Listening time builds up in playedSeconds between start and stop points and is
 * reported when a track ends or is switched, or when the screen closes with the player not
 * running. A 401 response whose description contains "expired" refreshes the token and replays the
 * failed request through retryAfterAuth.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.PlaylistAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumSer;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.StageLabels;
import com.qh.tesla.pad.qh_tesla_pad.util.StatusBarUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.TimeUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.AudioActivityDownloadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;

/**
 * Audio player screen with playback controls.
 */
public class AudioActivity extends AppCompatActivity implements
        View.OnClickListener, PlaylistAdapter.OnItemClickListener,
        MediaPlayManager.PlayerCallback {

    public static String musicListKey = "PARAM_MUSIC_LIST";
    private SurfaceView surfaceView;

    private AudioManager audioManager;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private ImageView playPauseButton;
    private ImageView lastButton;
    private ImageView nextButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView dateView;
    private TextView tagView;
    private ImageView backButton;
    private TextView albumTitleView;
    private TextView albumDateView;
    private TextView albumTagView;

    private ImageView loopButton;
    private ImageView allLoopButton;
    private ImageView rightModeButton;
    private ImageView downloadButton;
    private ImageView collectionButton;

    private Button copyrightButton;

    private PopupWindow copyrightPopup;
    TextView copyrightTitle;
    private View popupBackButton;
    private int popupWidth;
    private int popupHeight;

    private RecyclerView recyclerView;
    private PlaylistAdapter playlistAdapter;
    /**
     * Audio items of the current album in play order, indexed by playIndex. albumCallback replaces
     * this list object with the album's own list, so any reference held from before that point
     * goes stale.
     */
    private List<MediaPub> playlist = new ArrayList<>();

    private DownloadManager downloadManager;

    /**
     * Scratch list of database rows for the album; rows of type 0 are removed before the rest are
     * copied into playlist entries.
     */
    private List<CachedMedia> dbList = new ArrayList<>();

    private boolean switching;
    /**
     * True repeats the current track on completion, false advances with wrap-around. onResume
     * reloads it from AppContext, and the loop button writes it back there.
     */
    private boolean singleLoop = false;
    /**
     * Whether the current item is a completed download; it selects local playback and makes
     * prepareVidAuth ask for "HQ" instead of "SQ".
     */
    private boolean downloaded;
    /**
     * Gate for the one-second poll: false while a user seek is pending, so updateProgress neither
     * overwrites the bar nor reschedules itself; onSeekComplete sets it back and restarts the
     * poll.
     */
    private boolean progressUpdating = true;
    /**
     * Records whether initHeadset registered headsetReceiver, so onDestroy unregisters it only
     * then; unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean headsetReceiverEnabled;

    /**
     * Identifier of the current item, used both as the player vid and as the key for download rows
     * and download tasks.
     */
    private String dataPath;
    /**
     * Set by the play-info callbacks; prepareVidAuth reads it, so it must be assigned before that
     * call.
     */
    private String playAuth;
    /**
     * Filled from the album row at the end of loadIntentMedia; reportPlayStart sends its
     * collection-view reports only when StageLabels.stageNamesJoined contains this value.
     */
    private String cbsNumber = "";
    /**
     * Label from the latest play-info response, passed with each BehaviorReporter.reportEnjoy
     * call.
     */
    private String label;
    /**
     * Taken from the launching item; loadCurrentTrack stamps both values onto every item selected
     * later, and albumCallback saves the album media with them.
     */
    private String yearMonth;
    private String version;

    /**
     * Position of the current item in playlist; playNext and playPrevious wrap it around both
     * ends.
     */
    private int playIndex = 0;
    /**
     * Retry code saved by handleError while the token is refreshed; tokenCallback hands it to
     * retryAfterAuth.
     */
    private int pendingRetryType;

    /**
     * Wall-clock milliseconds at the last start. The gap to playStopTime, truncated to whole
     * seconds, is added to playedSeconds at each pause, completion or stop.
     */
    private long playStartTime;
    private long playStopTime;

    private MediaPub mediaPub;
    private AlbumSer album;
    /**
     * Runs the delayed statistics posts queued by reportPlayStart.
     */
    private Handler delayHandler = new Handler();

    /**
     * Listening seconds not yet reported for the current item; every reporting path resets it to
     * zero afterwards.
     */
    private int playedSeconds = 0;

    private ImageView discBackground;
    /**
     * Spins discBackground while audio plays; startRotation or resumeRotation creates it and
     * onDestroy cancels it.
     */
    ObjectAnimator rotationAnimator;
    private TextView rightModeText;

    /**
     * Lowers the music volume when a wired headset is plugged in. Only a state extra of 1 triggers
     * it; a state of 0 or a missing extra leaves the volume alone.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) != 0) {
                        if (intent.getIntExtra("state", 0) == 1) {
                            lowerVolume();
                        }
                    }
                }
            }
        }
    };

    /**
     * Each message moves the bar one second forward, updates the elapsed text and posts the next
     * message a second later through restartProgressTimer, so once a message is sent it keeps
     * ticking until cancelProgressTimer removes the pending one.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            seekBar.setProgress(seekBar.getProgress() + 1000);
            currentTimeView.setText(formatTime(seekBar.getProgress()));
            restartProgressTimer();
        }
    };

    /**
     * Drives the one-second poll: each message calls updateProgress, which posts the next message
     * only while progressUpdating is true.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateProgress();
        }
    };

    /**
     * Registered with the shared DownloadManager in onCreate and removed in onDestroy, so it hears
     * about every task, not only the current item's.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onTaskCompleted(DownloadTask task) {
            GreenDaoManager.getInstance().markMediaDownloaded(task);
            GreenDaoManager.getInstance().markMediaDownloaded(task);
            // Only a task for the item on screen changes the download button; other finished tasks
            // just refresh the list and set AppContext's media-changed flag.
            if (TextUtils.equals(task.getVid(), dataPath)) {
                downloadButton.setImageResource(R.drawable.icon_music_download_yes);
                downloadButton.setEnabled(false);
            }
            if (playlistAdapter != null) {
                playlistAdapter.notifyDataSetChanged();
            }
            AppContext.getInstance().setMediaChanged(true);
        }
        @Override
        public void onTaskError(DownloadTask task, ErrorCode errorCode, String msg, String ext) {
            // Download errors are only reported; no screen state changes.
            StatisticsReporter.getInstance().reportError(msg, "下载异常");
        }
        @Override
        public void onTaskDeleted(DownloadTask task) {}
        @Override
        public void onTaskProgress(DownloadTask task, int progress) {}
        @Override
        public void onTaskStarted(DownloadTask task) {}
        @Override
        public void onTaskStopped(DownloadTask task) {}
        @Override
        public void onTaskUpdated(DownloadTask task) {}
        @Override
        public void onTaskWaiting(DownloadTask task) {}
        @Override
        public void onTaskAdded(DownloadTask task) {}
        @Override
        public void onTasksLoaded(List<DownloadTask> tasks) {}
    };

    /**
     * clearStaleCache runs first and only reads the player state. initViews must run before
     * loadIntentMedia, which writes to the views it finds, and the DownloadManager is fetched here
     * so later download taps and isAlreadyDownloaded find it set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        StatusBarUtils.setStatusBarColor(this, 0, null);
        StatusBarUtils.setTranslucent(this);
        clearStaleCache();
        initViews();
        StatusBarUtils.applyStatusBarPadding(findViewById(R.id.status_bar_height), this);
        initHeadset();
        downloadManager = DownloadManager.getInstance(this);
        downloadManager.addListener(downloadListener);
        loadIntentMedia();
    }

    /**
     * Finds the views, routes clicks to onClick, and hooks the surface and seek bar to the shared
     * player. That player lives in MediaPlayManager rather than in this activity, so the surface
     * is attached each time it is created and the bar seeks that same player.
     */
    private void initViews() {
        backButton = findViewById(R.id.audio_back_btn);
        backButton.setOnClickListener(this);

        discBackground = findViewById(R.id.ivDiscBlackgound);

        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Attaches the shared player's display to the new surface; surfaceDestroyed
                // detaches nothing.
                MediaPlayManager.getInstance(getApplicationContext())
                        .getPlayer().setDisplay(holder);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                MediaPlayManager.getInstance(getApplicationContext())
                        .getPlayer().surfaceChanged();
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {}
        });

        nextButton = findViewById(R.id.ivNext);
        lastButton = findViewById(R.id.ivLast);
        playPauseButton = findViewById(R.id.ivPlayOrPause);
        currentTimeView = findViewById(R.id.tvCurrentTime);
        totalTimeView = findViewById(R.id.tvTotalTime);
        seekBar = findViewById(R.id.musicSeekBar);
        titleView = findViewById(R.id.audio_title);
        subtitleView = findViewById(R.id.audio_subtitle);
        dateView = findViewById(R.id.audio_date);
        loopButton = findViewById(R.id.ivLoop);
        allLoopButton = findViewById(R.id.ivAllLoop);
        downloadButton = findViewById(R.id.ivDownload);
        collectionButton = findViewById(R.id.ivCollection);
        copyrightButton = findViewById(R.id.audio_copyright);
        albumTitleView = findViewById(R.id.audio_album_title);
        albumTagView = findViewById(R.id.audio_album_tag);
        albumDateView = findViewById(R.id.audio_album_date);
        tagView = findViewById(R.id.audio_tag);

        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        allLoopButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        copyrightButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from updateProgress arrive with fromUser
                // false and are ignored. seekTo runs for each drag step, and clearing
                // progressUpdating stops the poll from pulling the thumb back until
                // onSeekComplete.
                if (fromUser) {
                    MediaPlayManager.getInstance(getApplicationContext())
                            .getPlayer().seekTo(progress);
                    progressUpdating = false;
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Both time labels read "00:00" until updateProgress first runs.
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));

        recyclerView = findViewById(R.id.audio_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration divider = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The right-side mode button and text mirror loopButton; onClick handles all three in one
        // branch.
        rightModeButton = findViewById(R.id.iv_right_mode);
        rightModeText = findViewById(R.id.tv_right_mode);
        rightModeButton.setOnClickListener(this);

        // If the shared player is already in state IPlayer.started, the disc animation resumes at once rather
        // than waiting for onPrepared.
        if (MediaPlayManager.getInstance(getApplicationContext()).getPlayer() != null
                && MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            resumeRotation();
        }
    }

    /**
     * Does nothing unless the preference AppConstants.earHealthPage is true. When it is, the
     * receiver is registered and a headset already plugged in lowers the volume at once.
     * audioManager is assigned only here, so lowerVolume relies on this branch having run.
     */
    private void initHeadset() {
        headsetReceiverEnabled = SharedPrefsUtil.getBoolean2(
                AudioActivity.this, AppConstants.earHealthPage, false);
        if (headsetReceiverEnabled) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, filter);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager.isWiredHeadsetOn()) {
                lowerVolume();
            }
        }
    }

    /**
     * Caps music volume at 30% of the maximum, truncated. With a maximum of 15 the cap is (int)
     * 4.5 = 4: a volume of 5 or more drops to 4, while 4 or less stays. Flag 0 shows no volume UI.
     */
    private void lowerVolume() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        double currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume > maxVolume * 0.3) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (maxVolume * 0.30), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Pausing adds the elapsed run to playedSeconds and keeps the disc angle; starting records
        // a new start time. Example: started at 10,000 ms and paused at 75,500 ms adds 65,500 /
        // 1000 = 65 seconds.
        if (v == playPauseButton) {
            // IPlayer.started pauses; any other state starts the player.
            if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().pause();
                playPauseButton.setImageResource(R.drawable.icon_music_play);
                pauseRotationKeepTime();
                playStopTime = System.currentTimeMillis();
                playedSeconds += (int) (playStopTime - playStartTime) / 1000;
            } else {
                resumeRotation();
                playStartTime = System.currentTimeMillis();
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
                playPauseButton.setImageResource(R.drawable.icon_music_pause);
            }
        } else if (v == nextButton) {
            // A one-item album shows a toast and does not restart the track.
            if (playlist.size() == 1) {
                Toast.makeText(this, "此合集只有一首音乐", Toast.LENGTH_SHORT).show();
                return;
            }
            // The disc is reset and the enjoy event for the outgoing item is reported before
            // playNext switches.
            pauseRotation();
            BehaviorReporter.reportEnjoy(mediaPub, label);
            playNext();
        } else if (v == lastButton) {
            if (playlist.size() == 1) {
                Toast.makeText(this, "此合集只有一首音乐", Toast.LENGTH_SHORT).show();
                return;
            }
            pauseRotation();
            BehaviorReporter.reportEnjoy(mediaPub, label);
            playPrevious();
        } else if (v == loopButton || v == rightModeButton || v == rightModeText) {
            // The icons and text show the mode being switched to; the flag then flips and is
            // stored in AppContext, where onResume reads it back.
            if (singleLoop) {
                loopButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_all_loop);
                rightModeButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_all_loop);
                rightModeText.setText("列表循环");
                ToastUtil.showToast(this, "列表循环");
            } else {
                loopButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_single_loop);
                rightModeButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_single_loop);
                rightModeText.setText("单曲循环");
                ToastUtil.showToast(this, "单曲循环");
            }
            singleLoop = !singleLoop;
            AppContext.getInstance().setSingleLoop(singleLoop);
        } else if (v == collectionButton) {
            toggleCollection();
        } else if (v == downloadButton) {
            startDownload();
        } else if (v == backButton) {
            finish();
        } else if (v == copyrightButton) {
            // The popup size is recomputed from the current display on each tap.
            computePopupSize(this);
            showCopyrightPopup(titleView, R.layout.pop_copyright);
        }
    }

    /**
     * Restores the loop mode from AppContext every time the screen resumes, so a mode set
     * elsewhere in the app overrides this screen's last value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackPageStart(this, "音频播放");
        if (AppContext.getInstance().isSingleLoop()) {
            loopButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_single_loop);
            rightModeButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_single_loop);
            rightModeText.setText("单曲循环");
            singleLoop = true;
        } else {
            loopButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_all_loop);
            rightModeButton.setImageResource(com.qh.tesla.pad.qh_tesla_pad.R.drawable.icon_music_all_loop);
            rightModeText.setText("列表循环");
            singleLoop = false;
        }
    }

    /**
     * The popup is half the screen width plus 20 dp wide and 30% of the screen height high. On a
     * 1920 by 1200 display that is 960 pixels plus dp2px(20) wide and (int) 360.0 = 360 high.
     */
    private void computePopupSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        popupWidth = displayMetrics.widthPixels / 2 + DeviceUtil.dp2px(20.0F);
        popupHeight = (int) (displayMetrics.heightPixels * 0.3);
    }

    private void showCopyrightPopup(View anchor, int layoutId) {
        View popupView = LayoutInflater.from(this).inflate(layoutId, null);
        copyrightTitle = popupView.findViewById(R.id.copyright_title);
        copyrightTitle.setText(mediaPub.getCopyright());
        popupBackButton = popupView.findViewById(R.id.pop_copy_right_back_btn);
        popupBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyrightPopup.dismiss();
            }
        });

        copyrightPopup = new PopupWindow(popupView, popupWidth, popupHeight);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.60F;
        getWindow().setAttributes(params);
        copyrightPopup.setOutsideTouchable(true);
        copyrightPopup.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        copyrightPopup.setBackgroundDrawable(dw);
        copyrightPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;
                getWindow().setAttributes(lp);
            }
        });
        copyrightPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Routes the shared player's callbacks, such as onPrepared, onCompletion, onSeekComplete and
     * onError, to this activity; the callback is set before setListeners is called.
     */
    private void registerPlayerListener() {
        MediaPlayManager.getInstance(getApplicationContext()).setCallback(this);
        MediaPlayManager.getInstance(getApplicationContext()).setListeners();
    }

    /**
     * Chooses how the launching item plays and, when offline, builds the playlist from downloads.
     * Local playback needs a row marked downloaded; every other case streams through
     * prepareCurrent.
     */
    private void loadIntentMedia() {
        mediaPub = (MediaPub) getIntent().getSerializableExtra("MediaPub");
        if (mediaPub != null) {
            dataPath = mediaPub.getDataPath();
            // The first open of an item marks it viewed in the database and sets AppContext's
            // new-media-viewed flag.
            if (GreenDaoManager.getInstance().isNewMedia(mediaPub.getMedPubId())) {
                GreenDaoManager.getInstance().markMediaViewed(mediaPub.getMedPubId());
                AppContext.getInstance().setNewMediaViewed(true);
            }
            titleView.setText(mediaPub.getName());
            // Play/pause stays disabled until onPrepared, or a player that is already running,
            // enables it.
            playPauseButton.setClickable(false);
            yearMonth = mediaPub.getYearMonth();
            version = mediaPub.getVersion();

            // The tag string tracks collection state for toggleCollection: "1" collected, "0" not.
            if (AppContext.getInstance().getCollectedMedPubIds().contains(mediaPub.getMedPubId())) {
                collectionButton.setImageResource(R.drawable.icon_music_collection_yes);
                collectionButton.setTag("1");
            } else {
                collectionButton.setImageResource(R.drawable.icon_music_collection_no);
                collectionButton.setTag("0");
            }

            if (TextUtils.isEmpty(mediaPub.getCopyright())) {
                copyrightButton.setVisibility(View.GONE);
            }

            // Several rows can share one vid; then the row is looked up by medPubId instead. With
            // zero or one match the vid lookup is used directly.
            int count = GreenDaoManager.getInstance().countMediaByVid(dataPath);

            CachedMedia existing;
            if (count == 0 || count == 1) {
                existing = GreenDaoManager.getInstance().getMediaByVid(dataPath);
            } else {
                existing = GreenDaoManager.getInstance().getMediaByMedPubId(mediaPub.getMedPubId());
            }

            if (existing != null) {
                if (existing.getDownloaded() == 1) {
                    downloaded = true;
                    downloadButton.setImageResource(R.drawable.icon_music_download_yes);
                    downloadButton.setEnabled(false);
                    // A downloaded item plays from disk, and the album is loaded at once because
                    // no play-info response will trigger it.
                    playDownloadedFile(existing);
                    loadAlbum(mediaPub.getAlbumId());
                } else {
                    if (DeviceUtil.isNetworkAvailable()) {
                        downloaded = false;
                        prepareCurrent();
                    } else {
                        // A row that is not downloaded cannot play offline: an alert is shown and
                        // the method returns before the offline playlist and cbsNumber are set.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setNegativeButton("确定", null);
                        builder.setMessage("网络异常，请切换网络。");
                        builder.setTitle("系统提示");
                        builder.create().show();
                        return;
                    }
                }
            } else {
                // Without a database row the item streams; prepareCurrent runs here without a
                // network check.
                downloaded = false;
                prepareCurrent();
            }

            // Offline, the playlist holds only this album's downloaded rows, minus rows of type 0,
            // copied field by field into new MediaPub objects.
            if (!DeviceUtil.isNetworkAvailable()) {
                playlist.clear();
                AlbumEntity albumEntity = GreenDaoManager.getInstance()
                        .getAlbumById(mediaPub.getAlbumId());
                subtitleView.setText(albumEntity.getName());
                albumTitleView.setText(albumEntity.getName());
                dateView.setText(TimeUtil.formatYearMonth(albumEntity.getYearsMonth()));
                albumDateView.setText(TimeUtil.formatYearMonth(albumEntity.getYearsMonth()));

                dbList = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(mediaPub.getAlbumId());
                // Iterating backwards keeps the indices of rows not yet visited valid while rows
                // are removed.
                for (int i = dbList.size() - 1; i >= 0; i--) {
                    if (dbList.get(i).getType() == 0) {
                        dbList.remove(i);
                    }
                }
                for (CachedMedia item : dbList) {
                    MediaPub pub = new MediaPub();
                    pub.setId(item.getMediaId());
                    pub.setName(item.getName());
                    pub.setType(item.getType());
                    pub.setPictureUrl(item.getPictureUrl());
                    pub.setDataPath(item.getVid());
                    pub.setTimeUpdated(item.getTimeUpdated());
                    pub.setTimeUpdated(item.getTimeUpdated());
                    pub.setDescription(item.getDescription());
                    pub.setAlbumId(item.getAlbumId());
                    pub.setCopyright(item.getCopyright());
                    pub.setMedPubId(item.getMedPubId());
                    pub.setYearMonth(item.getAlbumYearMonth());
                    pub.setVersion(item.getAlbumVersion());
                    pub.setDuration(item.getDuration());
                    this.playlist.add(pub);
                }
                album = new AlbumSer();
                album.setMedias(this.playlist);
                album.setName(albumEntity.getName());
                album.setYearsMonth(albumEntity.getYearsMonth());

                albumTitleView.setText(album.getName());
                albumDateView.setText(TimeUtil.formatYearMonth(album.getYearsMonth()));
                playlistAdapter = new PlaylistAdapter(this, playlist, dataPath, this);
                recyclerView.setAdapter(playlistAdapter);
            }
        }

        // cbsNumber keeps its initial value when the album has no row.
        AlbumEntity albumEntity = GreenDaoManager.getInstance()
                .getAlbumById(mediaPub.getAlbumId());
        if (albumEntity != null) {
            cbsNumber = albumEntity.getCbsNumber();
        }
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds, dropping the remainder. 65,000 ms
     * gives 65 s, so "01:05"; minutes are not capped at 59, so 3,725,000 ms gives "62:05".
     */
    private String formatTime(int milliseconds) {
        int totalSeconds = milliseconds / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        StringBuilder builder = new StringBuilder();
        builder.append(minutes < 10 ? "0" + minutes : minutes + "").append(":");
        builder.append(seconds < 10 ? "0" + seconds : seconds + "");
        return builder.toString();
    }

    /**
     * Reads position and duration from the shared player, sets the bar's maximum to the duration
     * so positions map one to one, and schedules the next tick. While progressUpdating is false
     * nothing happens and the poll stops until onSeekComplete restarts it.
     */
    private void updateProgress() {
        if (progressUpdating) {
            int currentPosition = (int) MediaPlayManager.getInstance(getApplicationContext())
                    .getCurrentPosition();
            currentTimeView.setText(TimeUtil.formatDuration(currentPosition));

            int totalDuration = (int) MediaPlayManager.getInstance(getApplicationContext())
                    .getPlayer().getDuration();
            totalTimeView.setText(TimeUtil.formatDuration(totalDuration));

            seekBar.setMax(totalDuration);
            seekBar.setProgress(currentPosition);
            scheduleProgress();
        }
    }

    /**
     * Removing first keeps at most one tick pending, so repeated calls do not make the poll run
     * faster.
     */
    private void scheduleProgress() {
        timerHandler.removeMessages(0);
        timerHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    private void cancelProgress() {
        timerHandler.removeMessages(0);
    }

    private void restartProgressTimer() {
        cancelProgressTimer();
        progressHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    private void cancelProgressTimer() {
        progressHandler.removeMessages(0);
    }

    /**
     * If the shared player is in state IPlayer.started, it is left running; the UI is synced and this screen takes
     * its callbacks. Otherwise a play auth is requested, and playback starts from playSourceCallback.
     */
    private void prepareCurrent() {
        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            playPauseButton.setClickable(true);
            playPauseButton.setImageResource(R.drawable.icon_music_pause);
            updateProgress();
            registerPlayerListener();
            if (playlist.size() == 0) {
                loadAlbum(mediaPub.getAlbumId());
            }
        } else {
            // The album load waits until playSourceCallback has the play info.
            ApiClient.getMediaPlayInfo(dataPath, playSourceCallback);
            registerPlayerListener();
        }
    }

    /**
     * Same running-player check as prepareCurrent, plus resuming the disc. Otherwise the saved
     * download path is opened as a UrlSource and prepared, and onPrepared starts it. A row whose
     * file is gone from disk leads to showMissingFileDialog.
     */
    private void playDownloadedFile(CachedMedia cachedMedia) {
        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            playPauseButton.setClickable(true);
            playPauseButton.setImageResource(R.drawable.icon_music_pause);
            updateProgress();
            registerPlayerListener();
            if (playlist.size() == 0) {
                loadAlbum(mediaPub.getAlbumId());
            }
            resumeRotation();
        } else {
            String path = cachedMedia.getDownloadPath();
            boolean exists = new File(path).exists();
            if (exists) {
                UrlSource source = new UrlSource();
                source.setUri(cachedMedia.getDownloadPath());
                source.setTitle(cachedMedia.getName());
                MediaPlayManager.getInstance(getApplicationContext())
                        .getPlayer().setDataSource(source);
                MediaPlayManager.getInstance(getApplicationContext())
                        .getPlayer().prepare();
                registerPlayerListener();
            } else {
                showMissingFileDialog();
            }
        }
    }

    /**
     * Offers to leave the screen so the broken download can be removed; the positive button sets
     * AppContext's playing flag before finishing.
     */
    private void showMissingFileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("提示：播放文件异常，该视频无法播放，请删除后重新下载。");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去下载页删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppContext.getInstance().setPlaying(true);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Steps back with wrap-around: at index 0 the index is set to the size and then decremented,
     * so with three items 0 goes to 2. An empty playlist shows a toast and leaves the index at 0.
     */
    private void playPrevious() {
        // The manager state is overwritten before stopAndReport runs, so its state checks see the
        // value set here.
        MediaPlayManager.getInstance(getApplicationContext()).setState(4);
        if (playIndex == 0) {
            playlist.size();
            playIndex = playlist.size();
        }
        if (playlist.size() > 0) {
            switching = false;
            playPauseButton.setClickable(false);
            playIndex--;
            // stopAndReport runs before loadCurrentTrack so the outgoing item's time is reported
            // under the old mediaPub.
            stopAndReport();
            loadCurrentTrack();
            cancelProgress();
            currentTimeView.setText(formatTime(0));
            totalTimeView.setText(formatTime(0));
        } else {
            ToastUtil.showToast(this, "已经到达第一首");
        }
    }

    /**
     * Steps forward with wrap-around: at the last index the index becomes -1 and then 0, so with
     * three items 2 goes to 0.
     */
    private void playNext() {
        MediaPlayManager.getInstance(getApplicationContext()).setState(4);
        if (playIndex == this.playlist.size() - 1) {
            playIndex = -1;
        }
        if (playlist.size() > 0) {
            switching = false;
            playPauseButton.setClickable(false);
            playIndex++;
            stopAndReport();
            loadCurrentTrack();
            cancelProgress();
            currentTimeView.setText(formatTime(0));
            totalTimeView.setText(formatTime(0));
        } else {
            ToastUtil.showToast(this, "已经到达最后一首");
        }
    }

    private void loadCurrentTrack() {
        if (playlist.size() > 0) {
            mediaPub = playlist.get(playIndex);
            // The selected item takes the launching item's yearMonth and version; the list entries
            // are changed in place.
            mediaPub.setYearMonth(yearMonth);
            mediaPub.setVersion(version);
            dataPath = playlist.get(playIndex).getDataPath();

            AppContext.getInstance().setPendingUrl(dataPath);
            AppContext.getInstance().setCurrentMedia(mediaPub);

            if (GreenDaoManager.getInstance().isNewMedia(mediaPub.getMedPubId())) {
                GreenDaoManager.getInstance().markMediaViewed(mediaPub.getMedPubId());
                AppContext.getInstance().setNewMediaViewed(true);
            }

            titleView.setText(playlist.get(playIndex).getName());
            if (AppContext.getInstance().getCollectedMedPubIds().contains(
                    playlist.get(playIndex).getMedPubId())) {
                collectionButton.setImageResource(R.drawable.icon_music_collection_yes);
                collectionButton.setTag("1");
            } else {
                collectionButton.setImageResource(R.drawable.icon_music_collection_no);
                collectionButton.setTag("0");
            }

            if (TextUtils.isEmpty(mediaPub.getCopyright())) {
                copyrightButton.setVisibility(View.GONE);
            } else {
                copyrightButton.setVisibility(View.VISIBLE);
            }

            // Moves the playing highlight in the list to the new dataPath.
            playlistAdapter.setPlayingPath(dataPath);
        }

        CachedMedia cachedMedia = GreenDaoManager.getInstance().getMediaByVid(dataPath);
        if (cachedMedia != null) {
            if (cachedMedia.getDownloaded() == 1) {
                downloaded = true;
                downloadButton.setImageResource(R.drawable.icon_music_download_yes);
                downloadButton.setEnabled(false);
                playDownloadedFile(cachedMedia);
            } else {
                downloadButton.setImageResource(R.drawable.icon_music_download_no);
                downloadButton.setEnabled(true);
                downloaded = false;
                ApiClient.getMediaPlayInfo(playlist.get(playIndex).getDataPath(), playSourceCallback);
            }
        } else {
            downloadButton.setImageResource(R.drawable.icon_music_download_no);
            downloadButton.setEnabled(true);
            downloaded = false;
            ApiClient.getMediaPlayInfo(playlist.get(playIndex).getDataPath(), playSourceCallback);
        }
    }

    /**
     * Stops the player, resets the position and the bar, and reports unreported listening time for
     * the current mediaPub. The counters are cleared at the end in every case, so a second call
     * reports nothing.
     */
    private void stopAndReport() {
        // The icon is chosen from the state read before stop is called.
        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            playPauseButton.setImageResource(R.drawable.icon_music_play);
        } else if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.paused) {
            playPauseButton.setImageResource(R.drawable.icon_music_pause);
        }
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().stop();
        MediaPlayManager.getInstance(getApplicationContext()).setCurrentPosition(0L);

        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            playStopTime = System.currentTimeMillis();
            playedSeconds += (int) (playStopTime - playStartTime) / 1000;
        }
        // Reports only when at least one whole second is pending; the statistics reporter and the
        // server call both receive the same count.
        if (playedSeconds > 0) {
            TrackInfo trackInfo = MediaPlayManager.getInstance(this).getTrackInfo();
            AlbumEntity album = GreenDaoManager.getInstance()
                    .getAlbumById(mediaPub.getAlbumId());
            // Album ids above AppContext.localIdOffset are reported with flag "1" and the excess as
            // the id. With localIdOffset 10000, album 10007 reports "1" and "7", while album 42
            // reports "0" and "42".
            StatisticsReporter.getInstance().reportPlayTime("audio-play-time",
                    mediaPub,
                    mediaPub.getAlbumId() > AppContext.localIdOffset ? "1" : "0",
                    album.getName(),
                    mediaPub.getAlbumId() > AppContext.localIdOffset
                            ? (mediaPub.getAlbumId() - AppContext.localIdOffset) + ""
                            : mediaPub.getAlbumId() + "",
                    trackInfo.getVodDefinition(),
                    playedSeconds);
            ApiClient.statisticWatchVideos(this, mediaPub, playedSeconds, statisticsCallback);
        }
        playStartTime = 0L;
        playStopTime = 0L;
        playedSeconds = 0;
    }

    /**
     * Play start is reported and history saved before start is called. Then play/pause is enabled,
     * the poll begins, the start time for playedSeconds is taken and the disc restarts from angle
     * zero.
     */
    @Override
    public void onPrepared() {
        reportPlayStart();
        GreenDaoManager.getInstance().saveMediaPubHistory(mediaPub);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
        playPauseButton.setImageResource(R.drawable.icon_music_pause);
        playPauseButton.setClickable(true);
        updateProgress();
        playStartTime = System.currentTimeMillis();
        startRotation();
    }

    /**
     * Sends the play report at once and queues up to three delayed reports on delayHandler at 1,
     * 1.5 and 2 seconds. The delayed runnables read mediaPub when they run, so a track switch
     * within those seconds reports the new item.
     */
    private void reportPlayStart() {
        TrackInfo trackInfo = MediaPlayManager.getInstance(this).getTrackInfo();
        AlbumEntity album = GreenDaoManager.getInstance()
                .getAlbumById(mediaPub.getAlbumId());
        StatisticsReporter.getInstance().reportPlay(mediaPub,
                mediaPub.getAlbumId() > AppContext.localIdOffset ? "1" : "0",
                album.getName(),
                mediaPub.getAlbumId() > AppContext.localIdOffset
                        ? (mediaPub.getAlbumId() - AppContext.localIdOffset) + ""
                        : mediaPub.getAlbumId() + "",
                trackInfo.getVodDefinition());
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatisticsReporter.getInstance().reportPeakTime(mediaPub.getYearMonth());
            }
        }, 1000L);
        // The two collection-view reports run only for albums whose cbsNumber is in
        // StageLabels.stageNamesJoined.
        if (StageLabels.stageNamesJoined.contains(cbsNumber)) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first report is skipped once the preference keyed by the bare album id
                    // is true; for album 42 that key is "42".
                    boolean viewed = SharedPrefsUtil.getBoolean2(AudioActivity.this,
                            String.valueOf(mediaPub.getAlbumId()), false);
                    if (!viewed) {
                        Long timestamp = DateUtil2.parseDayStart(
                                DateUtil2.formatDayStart(System.currentTimeMillis()));
                        AlbumEntity album = GreenDaoManager.getInstance()
                                .getAlbumById(mediaPub.getAlbumId());
                        if (album == null) return;
                        String albumName = album.getName();
                        StatisticsReporter.getInstance().reportCollectionView(
                                false, mediaPub.getYearMonth(), timestamp,
                                cbsNumber,
                                String.valueOf(System.currentTimeMillis()),
                                "0", "0", albumName,
                                String.valueOf(mediaPub.getAlbumId()));
                    }
                }
            }, 1500L);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The second report needs no new media left in the album and a false
                    // preference keyed by the album id plus "end", for album 42 the key "42end".
                    boolean hasNew = GreenDaoManager.getInstance()
                            .hasNewMediaInAlbum(mediaPub.getAlbumId());
                    boolean ended = SharedPrefsUtil.getBoolean2(AudioActivity.this,
                            mediaPub.getAlbumId() + "end", false);
                    if (!hasNew && !ended) {
                        Long timestamp = DateUtil2.parseDayStart(
                                DateUtil2.formatDayStart(System.currentTimeMillis()));
                        AlbumEntity album = GreenDaoManager.getInstance()
                                .getAlbumById(mediaPub.getAlbumId());
                        if (album == null) return;
                        String albumName = album.getName();
                        StatisticsReporter.getInstance().reportCollectionView(
                                true, mediaPub.getYearMonth(), timestamp,
                                cbsNumber,
                                String.valueOf(System.currentTimeMillis()),
                                String.valueOf(System.currentTimeMillis()),
                                "1", albumName,
                                String.valueOf(mediaPub.getAlbumId()));
                    }
                }
            }, 2000L);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Playback errors are only reported; the screen and the playlist are left as they are.
        StatisticsReporter.getInstance().reportError(errorInfo.getMsg(), "播放异常");
    }

    /**
     * Closes the finished track's listening time, reports it, then reloads the same track or moves
     * to the next. Example: started at 0 ms and finished at 183,900 ms reports 183 seconds.
     * playStartTime moves to the stop time and playedSeconds is zeroed, so the following
     * stopAndReport does not report the same span again.
     */
    @Override
    public void onCompletion() {
        pauseRotation();
        BehaviorReporter.reportEnjoy(mediaPub, label);

        playStopTime = System.currentTimeMillis();
        playedSeconds += (int) (playStopTime - playStartTime) / 1000;
        playStartTime = playStopTime;
        TrackInfo trackInfo = MediaPlayManager.getInstance(this).getTrackInfo();
        AlbumEntity album = GreenDaoManager.getInstance()
                .getAlbumById(mediaPub.getAlbumId());
        StatisticsReporter.getInstance().reportPlayTime("audio-play-time",
                mediaPub,
                mediaPub.getAlbumId() > AppContext.localIdOffset ? "1" : "0",
                album.getName(),
                mediaPub.getAlbumId() > AppContext.localIdOffset
                        ? (mediaPub.getAlbumId() - AppContext.localIdOffset) + ""
                        : mediaPub.getAlbumId() + "",
                trackInfo.getVodDefinition(),
                playedSeconds);
        ApiClient.statisticWatchVideos(this, mediaPub, playedSeconds, statisticsCallback);
        playedSeconds = 0;
        cancelProgress();

        // AppContext gets the finished item before the switch; loadCurrentTrack then overwrites
        // both values for the next item.
        AppContext.getInstance().setPendingUrl(dataPath);
        AppContext.getInstance().setCurrentMedia(mediaPub);

        if (singleLoop) {
            replayTrack();
        } else {
            playNext();
        }
    }

    /**
     * Single-loop repeat: stops and reports, then reloads the same playIndex, so the item is
     * fetched or reopened from disk as on a first play.
     */
    private void replayTrack() {
        playPauseButton.setClickable(false);
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
        stopAndReport();
        loadCurrentTrack();
    }

    /**
     * Re-enables the poll paused by a user drag and schedules its next tick.
     */
    @Override
    public void onSeekComplete() {
        progressUpdating = true;
        scheduleProgress();
    }

    /**
     * Ids above localIdOffset are reduced before sending, so with localIdOffset 10000 the id 10012
     * is sent as 12. The tag flips at once, before the server answers, so a second tap sends the
     * opposite request.
     */
    private void toggleCollection() {
        int collectionId = mediaPub.getMedPubId();
        if (collectionId > AppContext.localIdOffset) {
            collectionId = collectionId - AppContext.localIdOffset;
        }
        if (collectionButton.getTag().equals("1")) {
            ApiClient.removeFromCollection(collectionId, uncollectCallback);
            collectionButton.setTag("0");
        } else {
            ApiClient.addToCollection(collectionId, collectCallback);
            collectionButton.setTag("1");
        }
    }

    /**
     * Checks run in this order: storage, duplicate, then network type. When AppContext.isDownloadAllowed()
     * is true, the mobile-data confirmation is skipped.
     */
    private void startDownload() {
        // Without a network only a toast is shown; the checks below still run.
        if (!DeviceUtil.isNetworkAvailable()) {
            ToastUtil.showToast(this,
                    getResources().getString(R.string.no_net_tag));
        }
        if (FileUtils.isStorageInsufficient()) {
            ToastUtil.showToast(this,
                    "手机内部存储空间不足，请前往“个人中心”清除缓存，或在“本地视频”中删除部分文件");
            return;
        }
        if (isAlreadyDownloaded(mediaPub)) {
            ToastUtil.showToast(this, "不能重复下载");
            return;
        }
        // The mobile-data question is asked only when downloads are not already allowed and Wi-Fi
        // is not connected.
        if (AppContext.getInstance().isDownloadAllowed()) {
            showDownloadDialog();
        } else {
            if (!DeviceUtil.isWifiConnected(this)) {
                confirmMobileDownload();
            } else {
                showDownloadDialog();
            }
        }
    }

    /**
     * Offers the current item or the whole album. The current-item choice enqueues one task and
     * sends both download reports; the album choice hands off to downloadAlbum.
     */
    private void showDownloadDialog() {
        AudioActivityDownloadDialog dialog = new AudioActivityDownloadDialog();
        Bundle args = new Bundle();
        args.putString("title", mediaPub.getName());
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "AudioActivityDownloadDialog");
        dialog.setOnDialogItemClickListener(new AudioActivityDownloadDialog.DownloadListener() {
            @Override
            public void onCacheCurrent() {
                enqueueDownload(mediaPub);
                AlbumEntity album = GreenDaoManager.getInstance()
                        .getAlbumById(mediaPub.getAlbumId());
                StatisticsReporter.getInstance().reportDownload(
                        mediaPub.getType(),
                        mediaPub.getYearMonth(),
                        mediaPub.getName(),
                        mediaPub.getId() + "",
                        mediaPub.getAlbumId() > AppContext.localIdOffset ? "1" : "0",
                        album.getName(),
                        mediaPub.getAlbumId() > AppContext.localIdOffset
                                ? (mediaPub.getAlbumId() - AppContext.localIdOffset) + ""
                                : mediaPub.getAlbumId() + "",
                        "");
                BehaviorReporter.reportDownload(mediaPub);
                dialog.dismiss();
            }
            @Override
            public void onCacheAll() {
                downloadAlbum();
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirming opens the same download dialog; cancelling only closes the question.
     */
    private void confirmMobileDownload() {
        new AlertDialog.Builder(this)
                .setMessage("是否允许4G网络下，下载该视频？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDownloadDialog();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Queues every album row that is neither downloaded nor already in the download queue,
     * matching by vid. Example: five rows, two downloaded and one queued, leave two rows to
     * enqueue and report. The progress dialog is only a 600 ms pause shown while this runs.
     */
    private void downloadAlbum() {
        final ProgressDialog progressDialog = ProgressDialog.show(
                this, null, "稍后...", false, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(600L);
                    progressDialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        List<CachedMedia> allMedias = GreenDaoManager.getInstance()
                .getMediasByAlbum(mediaPub.getAlbumId());
        ConcurrentLinkedQueue<DownloadTask> downloadingTasks = downloadManager.getQueue();

        // Inside this loop the variable named downloaded shadows the boolean field of the same
        // name.
        for (CachedMedia downloaded : GreenDaoManager.getInstance().getDownloadedMedias()) {
            for (Iterator<CachedMedia> iter = allMedias.iterator(); iter.hasNext(); ) {
                CachedMedia media = iter.next();
                if (downloaded.getVid().equals(media.getVid())) {
                    iter.remove();
                }
            }
        }
        for (DownloadTask task : downloadingTasks) {
            for (Iterator<CachedMedia> iter = allMedias.iterator(); iter.hasNext(); ) {
                CachedMedia media = iter.next();
                if (task.getVid().equals(media.getVid())) {
                    iter.remove();
                }
            }
        }
        // Each queued MediaPub carries only the vid as its dataPath, which is all enqueueDownload
        // reads to build the task.
        for (CachedMedia media : allMedias) {
            MediaPub pub = new MediaPub();
            pub.setDataPath(media.getVid());
            enqueueDownload(pub);
        }

        // For each queued row the statistics report describes the launching mediaPub, while the
        // behaviour report uses the row's own name, version and yearMonth.
        for (CachedMedia media : allMedias) {
            if (media == null) continue;
            AlbumEntity album = GreenDaoManager.getInstance()
                    .getAlbumById(mediaPub.getAlbumId());
            StatisticsReporter.getInstance().reportDownload(
                    mediaPub.getType(),
                    mediaPub.getYearMonth(),
                    mediaPub.getName(),
                    mediaPub.getId() + "",
                    mediaPub.getAlbumId() > AppContext.localIdOffset ? "1" : "0",
                    album.getName(),
                    mediaPub.getAlbumId() > AppContext.localIdOffset
                            ? (mediaPub.getAlbumId() - AppContext.localIdOffset) + ""
                            : mediaPub.getAlbumId() + "",
                    "");
            MediaPub pub = new MediaPub();
            pub.setName(media.getName());
            pub.setVersion(media.getAlbumVersion());
            pub.setYearMonth(media.getAlbumYearMonth());
            BehaviorReporter.reportDownload(pub);
        }
    }

    /**
     * Builds a task for pub's dataPath with definition "FD", format "m3u8" and task type 1, adds
     * it to the shared DownloadManager, and records pub in AppContext's media list.
     */
    public void enqueueDownload(MediaPub pub) {
        DownloadTask task = new DownloadTask();
        task.setDefinition("FD");
        task.setVid(pub.getDataPath());
        task.setTaskType(1);
        task.setFormat("m3u8");
        downloadManager.addTask(task, 0);
        AppContext.getInstance().getMediaList().add(pub);
    }

    /**
     * Mode 0 fetches the album from the server through albumCallback; any other mode builds it
     * from the local database at once.
     */
    private void loadAlbum(int albumId) {
        if (AppContext.getInstance().getMode() == 0) {
            ApiClient.getAlbumMedias(albumId, albumCallback);
        } else {
            loadAlbumPlaylist();
        }
    }

    /**
     * Keeps only items of type 1, walking backwards so removals skip nothing. Types [1, 2, 2, 1]
     * become [1, 1].
     */
    private void removeNonAudioItems() {
        for (int i = playlist.size() - 1; i >= 0; i--) {
            if (playlist.get(i).getType() != 1) {
                playlist.remove(i);
            }
        }
    }

    /**
     * Builds a VidAuth from the vid and the stored playAuth and prepares the shared player;
     * onPrepared starts it. playAuth must already be set, which playSourceCallback does just
     * before calling this.
     */
    private void prepareVidAuth(String dataPath) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(dataPath);
        if (downloaded) {
            vidAuth.setQuality("HQ", false);
        } else {
            vidAuth.setQuality("SQ", false);
        }
        vidAuth.setPlayAuth(playAuth);
        MediaPlayManager.getInstance(getApplicationContext())
                .getPlayer().setDataSource(vidAuth);
        MediaPlayManager.getInstance(getApplicationContext())
                .getPlayer().prepare();
    }

    /**
     * Acts only on a 401 whose parsed error description contains "expired"; any other failure, or
     * a body that does not parse, is dropped. Retry type 0 comes from tokenCallback, so the login
     * screen opens instead of refreshing again.
     */
    public void handleError(int statusCode, String errorBody, int retryType) {
        ErrorMessage error = JsonUtil.parseObject(errorBody, ErrorMessage.class);
        if (error != null) {
            if (statusCode == 401 && error.getError_description().contains("expired")) {
                if (retryType == 0) {
                    LoginNavigator.startLoginActivity(this);
                } else {
                    // Only one pending retry is kept; a second expiry before the refresh answers
                    // overwrites it.
                    pendingRetryType = retryType;
                    ApiClient.refreshTokenWithCallback(tokenCallback);
                }
            }
        }
    }

    /**
     * Replays the request that met the expired token, keyed by the code given to handleError: 1
     * album, 2 collect, 3 uncollect, 5 play info with playback, 6 play info only. Any other value
     * does nothing. Collection ids are reduced by localIdOffset as toggleCollection does.
     */
    private void retryAfterAuth(int retryType) {
        switch (retryType) {
            case 1:
                ApiClient.getAlbumMedias(mediaPub.getAlbumId(), albumCallback);
                break;
            case 2:
                ApiClient.addToCollection(mediaPub.getMedPubId() > AppContext.localIdOffset
                        ? mediaPub.getMedPubId() - AppContext.localIdOffset
                        : mediaPub.getMedPubId(), collectCallback);
                break;
            case 3:
                ApiClient.removeFromCollection(mediaPub.getMedPubId() > AppContext.localIdOffset
                        ? mediaPub.getMedPubId() - AppContext.localIdOffset
                        : mediaPub.getMedPubId(), uncollectCallback);
                break;
            case 5:
                ApiClient.getMediaPlayInfo(dataPath, playSourceCallback);
                break;
            case 6:
                ApiClient.getMediaPlayInfo(dataPath, playAuthRetryCallback);
                break;
            default:
                break;
        }
    }

    /**
     * If the shared player is in state IPlayer.started, it keeps running and AppContext records background
     * playback. Otherwise pending time is reported and the player is stopped and released. The
     * "action.Audio" broadcast is sent in both cases.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        if (downloadManager != null && downloadListener != null) {
            downloadManager.removeListener(downloadListener);
        }
        // AppContext receives the last dataPath and item whether or not playback continues.
        AppContext.getInstance().setPendingUrl(dataPath);
        AppContext.getInstance().setCurrentMedia(mediaPub);
        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            AppContext.getInstance().setBackgroundPlaying(true);
        } else {
            AppContext.getInstance().setBackgroundPlaying(false);
            if (playedSeconds > 0) {
                TrackInfo trackInfo = MediaPlayManager.getInstance(this).getTrackInfo();
                AlbumEntity album = GreenDaoManager.getInstance()
                        .getAlbumById(mediaPub.getAlbumId());
                StatisticsReporter.getInstance().reportPlayTime("audio-play-time",
                        mediaPub,
                        mediaPub.getAlbumId() > AppContext.localIdOffset ? "1" : "0",
                        album.getName(),
                        mediaPub.getAlbumId() > AppContext.localIdOffset
                                ? (mediaPub.getAlbumId() - AppContext.localIdOffset) + ""
                                : mediaPub.getAlbumId() + "",
                        trackInfo.getVodDefinition(),
                        playedSeconds);
                ApiClient.statisticWatchVideos(this, mediaPub, playedSeconds, statisticsCallback);
            }
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().stop();
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().release();
            MediaPlayManager.getInstance(getApplicationContext()).setCurrentPosition(0L);
        }
        if (headsetReceiverEnabled) {
            unregisterReceiver(headsetReceiver);
        }
        sendBroadcast(new Intent("action.Audio"));
    }

    /**
     * Stops and reports the outgoing item under the old mediaPub before playIndex moves, then
     * loads the tapped item. Tapping the row that is playing reloads it from the start.
     */
    @Override
    public void onItemClick(int index) {
        BehaviorReporter.reportEnjoy(mediaPub, label);
        switching = false;
        MediaPlayManager.getInstance(getApplicationContext()).setState(4);
        stopAndReport();
        playIndex = index;
        loadCurrentTrack();
    }

    /**
     * True when pub's dataPath matches a finished download row or any task in the
     * DownloadManager's task list. The first check uses TextUtils.equals, which also counts two
     * null values as equal.
     */
    private boolean isAlreadyDownloaded(MediaPub pub) {
        for (CachedMedia media : GreenDaoManager.getInstance().getDownloadedMedias()) {
            if (TextUtils.equals(pub.getDataPath(), media.getVid())) {
                return true;
            }
        }
        for (DownloadTask task : downloadManager.getTasks()) {
            if (pub.getDataPath().equals(task.getVid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The background-playing flag reflects IPlayer.started at each pause, as onDestroy does.
     */
    @Override
    protected void onPause() {
        // Page timing ends before super.onPause runs.
        PageTracker.trackPageEnd(this, "音频播放");
        super.onPause();
        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            AppContext.getInstance().setBackgroundPlaying(true);
        } else {
            AppContext.getInstance().setBackgroundPlaying(false);
        }
    }

    /**
     * Defaults to IPlayer.stopped when no player exists, so the enjoy timer starts. The timer is skipped
     * only when the shared player is already in state IPlayer.started.
     */
    private void clearStaleCache() {
        Context ctx = getApplicationContext();
        int state = IPlayer.stopped;
        if (ctx != null) {
            MediaPlayManager manager = MediaPlayManager.getInstance(ctx);
            if (manager != null && manager.getPlayer() != null) {
                state = manager.getState();
            }
        }
        if (state != IPlayer.started) {
            BehaviorReporter.startEnjoyTimer();
        }
    }

    @Override
    public void onTrackChanged(TrackInfo trackInfo) {}

    @Override
    public void onTrackChangeFailed(TrackInfo trackInfo, ErrorInfo errorInfo) {}

    @Override
    public void onBufferingUpdate(int progress) {}

    /**
     * The three-argument a override stores the play auth and label without preparing playback; the
     * four-argument override is empty.
     */
    private x playAuthCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            AiyunPlay aiyunPlay = JsonUtil.parseObject(responseBody, AiyunPlay.class);
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
            label = aiyunPlay.getLabel();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {}
    };

    /**
     * The four-argument a override passes the status and body to handleError with retry type 1.
     */
    private x albumCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {
            handleError(statusCode, responseBody, 1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            // Fills the album header and picks the tag art by gift: 0 uses the goods images, any
            // other value the added images. Then playlist is replaced by the album's own list,
            // saved with the launching item's yearMonth and version, filtered to audio, and
            // searched for the current item's index.
            album = JsonUtil.parseObject(responseBody, AlbumSer.class);
            if (album != null) {
                subtitleView.setText(album.getName());
                albumTitleView.setText(album.getName());
                dateView.setText(TimeUtil.formatYearMonth(album.getYearsMonth()));
                albumDateView.setText(TimeUtil.formatYearMonth(album.getYearsMonth()));
                if (album.getGift() == 0) {
                    tagView.setBackgroundResource(R.drawable.icon_audioplayer_goods_white);
                    albumTagView.setBackgroundResource(R.drawable.icon_media_goods);
                } else {
                    tagView.setBackgroundResource(R.drawable.icon_audioplayer_added_white);
                    albumTagView.setBackgroundResource(R.drawable.icon_media_added);
                }
                playlist = album.getMedias();
                GreenDaoManager.getInstance().saveMediaPubs(playlist, yearMonth, version);
                removeNonAudioItems();
                int count = playlist.size();
                for (int i = 0; i < count; i++) {
                    // If dataPath is not in the filtered list, playIndex keeps its previous value.
                    if (playlist.get(i).getDataPath().equals(dataPath)) {
                        playIndex = i;
                        break;
                    }
                }
                playlistAdapter = new PlaylistAdapter(AudioActivity.this, playlist, dataPath, AudioActivity.this);
                recyclerView.setAdapter(playlistAdapter);
            } else {
                // A body that does not parse hides the subtitle and album title and leaves the
                // playlist as it was.
                subtitleView.setVisibility(View.GONE);
                albumTitleView.setVisibility(View.GONE);
            }
        }
    };

    private x collectCallback = new x() {
        // The four-argument a override passes the status and body to handleError with retry type 2
        // and shows a toast.
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {
            handleError(statusCode, responseBody, 2);
            ToastUtil.showToast(AudioActivity.this, "收藏失败");
        }

        // Adds both the reduced id (when above localIdOffset) and the raw medPubId to the in-memory
        // list, and marks both rows. With localIdOffset 10000, medPubId 10012 adds 12 and 10012.
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            collectionButton.setImageResource(R.drawable.icon_music_collection_yes);
            ToastUtil.showToast(AudioActivity.this, "收藏成功");
            int collectId = mediaPub.getMedPubId();
            if (collectId > AppContext.localIdOffset) {
                collectId = collectId - AppContext.localIdOffset;
                AppContext.getInstance().getCollectedMedPubIds().add(collectId);
                GreenDaoManager.getInstance().markCollected(collectId);
            }
            AppContext.getInstance().getCollectedMedPubIds().add(mediaPub.getMedPubId());
            GreenDaoManager.getInstance().markCollected(mediaPub.getMedPubId());
            AppContext.getInstance().setMediaChanged(true);
            StatisticsReporter.getInstance().reportCollectionCount(mediaPub);
            BehaviorReporter.reportCollect(mediaPub);
        }
    };

    private x uncollectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {
            handleError(statusCode, responseBody, 3);
            ToastUtil.showToast(AudioActivity.this, "取消收藏失败");
        }

        // Removes the first occurrence of the raw medPubId from the in-memory list and clears the
        // database mark for the raw id and, when it is above localIdOffset, the reduced id too.
        // With localIdOffset 10000, medPubId 10012 unmarks 12 and 10012.
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            collectionButton.setImageResource(R.drawable.icon_music_collection_no);
            ToastUtil.showToast(AudioActivity.this, "取消收藏成功");
            List<Integer> collected = AppContext.getInstance().getCollectedMedPubIds();
            for (int i = 0; i < collected.size(); i++) {
                if (collected.get(i) == mediaPub.getMedPubId()) {
                    collected.remove(i);
                    break;
                }
            }
            int medId = mediaPub.getMedPubId();
            if (medId > AppContext.localIdOffset) {
                medId = medId - AppContext.localIdOffset;
                GreenDaoManager.getInstance().unmarkCollected(medId);
            }
            GreenDaoManager.getInstance().unmarkCollected(mediaPub.getMedPubId());
            AppContext.getInstance().setMediaChanged(true);
        }
    };

    /**
     * Refreshes playAuth and label only; unlike playSourceCallback it does not prepare the player.
     * Its four-argument override uses retry type 6, so a refreshed token repeats this same
     * request.
     */
    private x playAuthRetryCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {
            handleError(statusCode, responseBody, 6);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            AiyunPlay aiyunPlay = JsonUtil.parseObject(responseBody, AiyunPlay.class);
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
            label = aiyunPlay.getLabel();
        }
    };

    /**
     * Retry type 5 in the four-argument override repeats this request after a token refresh.
     */
    private x playSourceCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {
            handleError(statusCode, responseBody, 5);
        }

        // Stores the auth and label, prepares the current dataPath, and loads the album only while
        // playlist is still empty, which is the first time through.
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            AiyunPlay aiyunPlay = JsonUtil.parseObject(responseBody, AiyunPlay.class);
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
            label = aiyunPlay.getLabel();
            prepareVidAuth(dataPath);
            if (playlist.size() == 0) {
                loadAlbum(mediaPub.getAlbumId());
            }
        }
    };

    /**
     * The four-argument override calls handleError with type 0, which opens the login screen
     * rather than refreshing again.
     */
    protected x tokenCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {
            handleError(statusCode, responseBody, 0);
        }

        // Stores the new access token from the response and replays the request saved in
        // pendingRetryType.
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            Object token = JsonUtil.parseJsonObject(responseBody).get("access_token");
            AppContext.getInstance().setAccessToken(token.toString());
            retryAfterAuth(pendingRetryType);
        }
    };

    /**
     * For status 401 or 429 the four-argument override leaves the stored "statistics" list in
     * place; any other status there resets it to "[]".
     */
    private x statisticsCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody,
                      Throwable error) {
            if (statusCode == 401 || statusCode == 429) {
                SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
            } else {
                SharedPrefsUtil.putValue(AudioActivity.this, "statistics", "[]");
            }
        }

        // Drops the first ten entries of the stored list. With 25 entries the last 15 remain; with
        // fewer than 10 the value becomes "[]", and with exactly 10 an empty list is written. An
        // empty stored list is left alone.
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            String rawList = SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
            List list = JsonUtil.parseList(rawList);
            if (list.size() != 0) {
                if (list.size() < 10) {
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
                } else {
                    SharedPrefsUtil.putValue(getApplicationContext(), "statistics",
                            JsonUtil.toJsonString(list.subList(10, list.size())));
                }
            }
        }
    };

    /**
     * Starts the disc from angle zero: any old animator is stopped and replaced, and the saved
     * play time is cleared. One turn from 0 to 359 degrees takes 10 seconds at constant speed and
     * repeats without end.
     */
    private void startRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator.end();
            rotationAnimator = null;
        }
        rotationAnimator = ObjectAnimator.ofFloat(discBackground, View.ROTATION, 0.0F, 359.0F);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(10000L);
        rotationAnimator.start();
        rotationTime = 0L;
    }

    /**
     * Animator play time in milliseconds to resume from; pauseRotationKeepTime saves it, while
     * pauseRotation and startRotation zero it.
     */
    long rotationTime = 0L;

    /**
     * Starts the animator, creating one when none exists, then jumps to rotationTime. Example:
     * paused at 4,200 ms, the disc resumes at 4,200 / 10,000 × 359 ≈ 150.8 degrees.
     */
    private void resumeRotation() {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(discBackground, View.ROTATION, 0.0F, 359.0F);
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setDuration(10000L);
            rotationTime = 0L;
            rotationAnimator.start();
        } else {
            rotationAnimator.start();
        }
        rotationAnimator.setCurrentPlayTime(rotationTime);
    }

    /**
     * Used on track changes: zeroing rotationTime makes the next resume start from angle zero, and
     * end jumps the animator to its final value before it is paused.
     */
    private void pauseRotation() {
        if (rotationAnimator == null) return;
        rotationTime = 0L;
        rotationAnimator.end();
        rotationAnimator.pause();
    }

    /**
     * Pausing first means the play time cannot move after it is read.
     */
    private void pauseRotationKeepTime() {
        if (rotationAnimator == null) return;
        rotationAnimator.pause();
        rotationTime = rotationAnimator.getCurrentPlayTime();
    }

    /**
     * Builds the playlist from every database row of the album, not just downloads, minus rows of
     * type 0, finds the current item's index and installs a new adapter. It runs at once, in place
     * of the server fetch, when the app mode is not 0.
     */
    private void loadAlbumPlaylist() {
        playlist.clear();
        AlbumEntity albumEntity = GreenDaoManager.getInstance()
                .getAlbumById(mediaPub.getAlbumId());
        subtitleView.setText(albumEntity.getName());
        albumTitleView.setText(albumEntity.getName());
        if (albumEntity.getYearsMonth().equals("")) {
            dateView.setText("");
            albumDateView.setText("");
        } else {
            dateView.setText(TimeUtil.formatYearMonth(albumEntity.getYearsMonth()));
            albumDateView.setText(TimeUtil.formatYearMonth(albumEntity.getYearsMonth()));
        }

        dbList = GreenDaoManager.getInstance().getMediasByAlbum(mediaPub.getAlbumId());
        for (int i = dbList.size() - 1; i >= 0; i--) {
            if (dbList.get(i).getType() == 0) {
                dbList.remove(i);
            }
        }
        for (CachedMedia item : dbList) {
            MediaPub pub = new MediaPub();
            pub.setId(item.getMediaId());
            pub.setName(item.getName());
            pub.setType(item.getType());
            pub.setPictureUrl(item.getPictureUrl());
            pub.setDataPath(item.getVid());
            pub.setTimeUpdated(item.getTimeUpdated());
            pub.setTimeUpdated(item.getTimeUpdated());
            pub.setDescription(item.getDescription());
            pub.setAlbumId(item.getAlbumId());
            pub.setCopyright(item.getCopyright());
            pub.setMedPubId(item.getMedPubId());
            pub.setYearMonth(item.getAlbumYearMonth());
            pub.setVersion(item.getAlbumVersion());
            pub.setDuration(item.getDuration());
            playlist.add(pub);
        }
        int count = playlist.size();
        for (int i = 0; i < count; i++) {
            if (playlist.get(i).getDataPath().equals(dataPath)) {
                playIndex = i;
                break;
            }
        }
        album = new AlbumSer();
        album.setMedias(playlist);
        album.setName(albumEntity.getName());
        album.setYearsMonth(albumEntity.getYearsMonth());
        playlistAdapter = new PlaylistAdapter(this, playlist, dataPath, this);
        recyclerView.setAdapter(playlistAdapter);
    }
}
