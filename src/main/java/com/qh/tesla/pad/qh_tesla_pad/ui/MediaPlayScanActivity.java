/*
 * Plays a QR-scanned album's video full screen through the shared MediaPlayManager player and
 * reports viewing statistics. When the user is logged in, loadVideo reads the album from the
 * "video" intent extra and requests play info. The response's playAuth feeds a VidAuth source, and
 * the player's onPrepared callback starts playback. A one-second Handler loop keeps the seek bar
 * and time labels current while progressUpdating is true. Swipes on the surface seek, change
 * volume or change brightness, and seekHandler applies the seek and hides the overlays on release.
 * A 401 "expired" error triggers a token refresh, and for the play-info request a resend.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.DownloadRecorder;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.bean.ScanAlbumBean;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.StageLabels;
import com.qh.tesla.pad.qh_tesla_pad.util.TimeUtil;
import qhtesla.th.greeandao.AlbumEntity;

public class MediaPlayScanActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout bottomBar;
    private ImageView playButton;
    private TextView currentPositionView;
    private SeekBar progressBar;
    private TextView totalDurationView;
    private boolean seeking;
    private ImageView backButton;
    private ImageView replayButton;
    /**
     * 10 makes a token refresh re-send the play-info request; retryAuthRequest knows no other
     * code. A pending 10 stays set until one refresh has re-sent the request.
     */
    private int retryRequestCode = 0;
    /**
     * Lets a drag to exactly the end restart the progress ticks once per prepare; onPrepared sets
     * it back to true.
     */
    private boolean autoAdvance = true;
    /**
     * Gate for the one-second refresh loop; it is cleared while a seek-bar seek runs so the thumb
     * is not pulled back to the old position.
     */
    private boolean progressUpdating = true;
    /**
     * True after completion: touches on the surface are then ignored and onDestroy skips the quit
     * statistic; onPrepared clears it.
     */
    private boolean stoppedByUser =false;
    private ScanAlbumBean album;
    /**
     * -1 means no swipe seek is pending; seekBySlide sets a target in milliseconds and message 3
     * of seekHandler consumes it.
     */
    private long seekTargetMs = -1;

    private int videoDuration;
    private int playerState;

    private String dataPath;
    private String albumName;
    private String qrNumber;
    private String playAuth;
    private String label;
    /**
     * Start and end, in seconds, of the watched segment that reportPlayProgress sends;
     * reportStartSec begins at 0 and moves to each swipe-seek target.
     */
    private int reportStartSec = 0;
    private int reportEndSec = 0;

    private SurfaceView surfaceView;
    private AudioManager audioManager;
    private TextView brightnessView, volumeView, fastForwardView, fastForwardTargetView, fastForwardAllView;
    /**
     * startVolume and startBrightness use -1 as "no baseline yet"; the first move of a swipe reads
     * the baseline and onTouchRelease resets it.
     */
    private int maxVolume, screenWidth, startVolume = -1;
    private float startBrightness = -1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout is built without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_media_play_scan);
        // Used by onScroll to split the screen: swipes starting right of the middle change volume,
        // left of it brightness.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Without a login only LoginActivity is started; player, views and loading are all
        // skipped, so album stays null, which onDestroy checks before touching the player.
        if (AppContext.getInstance().isLoggedIn()) {
            initPlayer();
            initViews();
            loadVideo();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void initPlayer() {
        // The watch timer starts before the player is set up, so the time it measures includes
        // loading and preparing.
        BehaviorReporter.startScanWatchTimer();
        MediaPlayManager.getInstance(getApplicationContext()).initPlayer();
        // Routes the shared player's prepare, completion, buffering and seek events to
        // playerListener for as long as this screen exists; onDestroy sets the callback back to
        // null.
        MediaPlayManager.getInstance(getApplicationContext()).setCallback(playerListener);
        MediaPlayManager.getInstance(getApplicationContext()).setListeners();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The maximum music-stream index scales swipe percentages in slideVolume.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private void initViews() {
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        playButton = (ImageView) findViewById(R.id.play);
        backButton=(ImageView)findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        currentPositionView = (TextView) findViewById(R.id.currentPosition);
        progressBar = (SeekBar) findViewById(R.id.progress);
        totalDurationView = (TextView) findViewById(R.id.totalDuration);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        replayButton = (ImageView) findViewById(R.id.app_replay);
        // Hidden until onCompletion shows it in place of the play button.
        replayButton.setVisibility(View.GONE);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaying goes through loadVideo again, so play info is requested anew and the
                // belong-to-version statistic is sent again before the player is re-prepared.
                loadVideo();
                replayButton.setVisibility(View.GONE);
            }
        });

        //增加屏幕滑动
        brightnessView = (TextView) findViewById(R.id.app_video_brightness);
        volumeView = (TextView) findViewById(R.id.app_video_volume);
        fastForwardView = (TextView) findViewById(R.id.app_video_fastForward);
        fastForwardTargetView = (TextView) findViewById(R.id.app_video_fastForward_target);
        fastForwardAllView = (TextView) findViewById(R.id.app_video_fastForward_all);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player can only render once the surface exists, so the display is attached
                // here rather than in initViews.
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
        surfaceView.setFocusable(true);
        surfaceView.setClickable(true);

        //手势监听
        final GestureDetector gestureDetector = new GestureDetector(this, new PlayerGestureListener());
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After completion the surface takes no gestures; returning false leaves the event
                // unconsumed.
                if (stoppedByUser) return false;
                // Events the detector consumes skip the release handling below.
                if (gestureDetector.onTouchEvent(event))
                    return true;

                // 处理手势结束
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                // Finger up finishes a swipe: onTouchRelease applies any pending seek and
                // schedules the overlays to hide.
                case MotionEvent.ACTION_UP:
                    onTouchRelease();
                    break;
            }
            return false;
            }
        });


        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar.getId() == R.id.progress) {
                    Log.i("MediaPlayScanActivity", "onProgressChanged: " + progress);
                    if (fromUser) {
                        // The bar's max equals the duration (set in refreshProgress), so this
                        // branch is a drag to the very end.
                        if (progress == (int) MediaPlayManager.getInstance(getApplicationContext()).getPlayer()
                                .getDuration()) {
                            if (autoAdvance) {
                                scheduleProgressUpdate();
                                progressUpdating = true;
                                autoAdvance = false;
                            }
                        } else if (progress >= 0 && progress <= 4000) {
                            MediaPlayManager.getInstance(getApplicationContext()).replay();
                            scheduleProgressUpdate();
                            progressUpdating = true;
                        } else {
                            // Ticks stop while the seek runs; onSeekComplete or the one-second
                            // thread below turns them back on, whichever comes first.
                            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().seekTo(progress);
                            progressUpdating = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        progressUpdating=true;
                                        scheduleProgressUpdate();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekBar.getId() == R.id.progress) {
                    seeking = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getId() == R.id.progress) {
                    seeking = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play) {
            togglePlay();
        } else if (v.getId() == R.id.iv_back) {
            // The pending QR number is cleared before leaving; onPrepared, onCompletion and the
            // back key do the same.
            if (!TextUtils.isEmpty(AppContext.getInstance().pendingQrNumber)){
                AppContext.getInstance().pendingQrNumber = "";
            }
            finish();
        }
    }

    private void loadVideo() {
        // The album always comes from the launching intent, so a replay reloads the same item.
        album = (ScanAlbumBean) getIntent().getSerializableExtra("video");
        dataPath = album.dataPath;
        albumName = album.name;
        qrNumber = album.qrNumber;

        ApiClient.getMediaPlayInfo(dataPath, authCallback);
        boolean status = false;
        // status becomes true when at least one category id has a locally stored AlbumEntity; with
        // two categories of which one is stored, it is true.
        for (ScanAlbumBean.AlbumXCategoryListBean bean : album.albumXCategoryList){
            AlbumEntity entity = GreenDaoManager.getInstance().getAlbumById(bean.id);
            if (entity != null){
                status = true;
            }
        }
        ApiClient.statisticBelongToThisVersion(qrNumber, albumName, album.id + "", status, reportCallback);
    }

    public void togglePlay() {
        // Only started and paused switch the player; in any other state the button is shown and
        // nothing else changes.
        playButton.setVisibility(View.VISIBLE);
        // 状态 IPlayer.started 为播放中，IPlayer.paused 为已暂停
        if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.started) {
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().pause();
            playButton.setImageResource(R.drawable.btn_video_play_scan);
        } else if (MediaPlayManager.getInstance(getApplicationContext()).getState() == IPlayer.paused) {
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
            playButton.setImageResource(R.drawable.btn_video_pause_scan);
        }
    }


    private void setBufferProgress(int progress) {
        if (MediaPlayManager.getInstance(getApplicationContext()).getPlayer() == null) {
            return;
        }
        // The value from onBufferingUpdate is written as-is to the secondary progress, which
        // shares the max set in refreshProgress.
        progressBar.setSecondaryProgress(progress);
    }

    private void refreshProgress() {
        int position = (int) MediaPlayManager.getInstance(getApplicationContext()).getCurrentPosition();
        if (progressUpdating) {
            currentPositionView.setText(TimeUtil.formatDuration(position));
            videoDuration = (int) MediaPlayManager.getInstance(getApplicationContext()).getPlayer().getDuration();
            int duration = (int) MediaPlayManager.getInstance(getApplicationContext()).getPlayer().getDuration();
            totalDurationView.setText(TimeUtil.formatDuration(duration));
            // The max is set before the progress so the position is not clamped against an older,
            // smaller max.
            progressBar.setMax(duration);
            progressBar.setProgress(position);
            // Each refresh schedules the next, so the loop runs about once a second until
            // progressUpdating is false.
            scheduleProgressUpdate();
        }
    }

    private void scheduleProgressUpdate() {

        // Dropping any queued tick first keeps at most one tick pending, however many places call
        // this.
        progressHandler.removeMessages(0);
        progressHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Created during construction without a looper argument, so it binds to the looper of the
     * thread that builds the activity.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (progressUpdating) {
                refreshProgress();
            }
        }
    };

    private void prepareAuthPlayer() {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(dataPath);
        // Asks for the HD stream; dataPath and playAuth must already be set from the play-info
        // response.
        vidAuth.setQuality("HD", false);
        vidAuth.setPlayAuth(playAuth);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().setDataSource(vidAuth);
        // Preparation completes through playerListener.onPrepared, which starts playback.
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().prepare();
    }

    // ++++++++++++++++++++  ##回调 Callbacks##  +++++++++++++++++++++++++ //
    MediaPlayManager.PlayerCallback playerListener = new MediaPlayManager.PlayerCallback() {
        @Override
        public void onPrepared() {
            if (!TextUtils.isEmpty(AppContext.getInstance().pendingQrNumber)){
                AppContext.getInstance().pendingQrNumber = "";
            }
            // Re-arms the single end-of-bar restart in the seek bar listener for this playback.
            autoAdvance = true;
            playButton.setVisibility(View.VISIBLE);
            replayButton.setVisibility(View.GONE);
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
            scheduleProgressUpdate();
            playButton.setImageResource(R.drawable.btn_video_pause_scan);
            stoppedByUser = false;
            // Sent on every prepare, so each replay counts as another play.
            ApiClient.statisticPlayNumber(qrNumber, albumName, album.id+"", reportCallback);
            MediaPlayManager.getInstance(MediaPlayScanActivity.this).getTrackInfo();
        }

        @Override
        public void onError(ErrorInfo errorCode) {
            Log.e("MediaPlayScanActivity", "onError: "+errorCode.getMsg() );
        }

        @Override
        public void onCompletion() {
            if (!TextUtils.isEmpty(AppContext.getInstance().pendingQrNumber)){
                AppContext.getInstance().pendingQrNumber = "";
            }
            replayButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            stoppedByUser = true;
            //播放完成统计
            ApiClient.statisticPlayFinish(qrNumber, albumName, album.id+"", reportCallback);
            // The watch report carries the label taken from the play-info response.
            BehaviorReporter.reportScanWatch(toMediaPub(album),label);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            setBufferProgress(percent);
        }

        @Override
        public void onSeekComplete() {
            // A finished seek resumes the progress ticks that the seek-bar branch or a swipe
            // paused.
            progressUpdating = true;
            scheduleProgressUpdate();
        }

        @Override
        public void onTrackChanged(TrackInfo trackInfo) {

        }

        @Override
        public void onTrackChangeFailed(TrackInfo trackInfo, ErrorInfo errorCode) {

        }

    };

    /**
     * Only the paused state (IPlayer.paused) is resumed; a playing player is left alone.
     */
    private void resumePlayer() {
        if (MediaPlayManager.getInstance(getApplicationContext()).getPlayer() == null) {
            return;
        }
        // The last state read is kept in playerState; pausePlayer overwrites it the same way.
        playerState = MediaPlayManager.getInstance(getApplicationContext()).getState();
        if (playerState == IPlayer.paused) {
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
        } else if (playerState == IPlayer.started) {

        }
    }

    private void pausePlayer() {
        playerState = MediaPlayManager.getInstance(getApplicationContext()).getState();
        // Only a playing player is paused, so a stop after a pause does nothing more.
        if (playerState == IPlayer.started) {
            MediaPlayManager.getInstance(getApplicationContext()).getPlayer().pause();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        resumePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayer();

    }

    private MediaPub toMediaPub(ScanAlbumBean baseEntity){
        MediaPub mediaPub = new MediaPub();
        mediaPub.setId(baseEntity.getId());
        mediaPub.setName(baseEntity.getName());
        mediaPub.setDescription(baseEntity.getDescription());
        mediaPub.setDuration(baseEntity.getDuration());
        mediaPub.setOriginUrl(baseEntity.getDataPath());
        // Album id and year-month come from the first category only; a null or empty list leaves
        // both unset.
        if (baseEntity.albumXCategoryList != null && baseEntity.albumXCategoryList.size() >0) mediaPub.setAlbumId(baseEntity.albumXCategoryList.get(0).id);
        mediaPub.setDataPath(baseEntity.getDataPath());
        mediaPub.setType(baseEntity.getType());
        mediaPub.setPictureUrl(baseEntity.getPictureUrl());
        if (baseEntity.albumXCategoryList != null&& baseEntity.albumXCategoryList.size() >0) mediaPub.setYearMonth(baseEntity.albumXCategoryList.get(0).yearsMonth);
        mediaPub.setCopyright(baseEntity.getCopyright());
        return mediaPub;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued ticks are removed first so none runs against the released player.
        progressHandler.removeCallbacksAndMessages(null);
        if (album == null) return;
        // Position and track info are read before stop and release, since both are needed for the
        // reports below.
        int currentPos = (int) MediaPlayManager.getInstance(getApplicationContext()).getCurrentPosition();
        TrackInfo trackInfo = MediaPlayManager.getInstance(getApplicationContext()).getTrackInfo();
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().stop();
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().release();
        MediaPlayManager.getInstance(getApplicationContext()).setCallback(null);
        //播放退出统计
        if (!stoppedByUser){
            ApiClient.statisticPlayQuit(qrNumber, albumName, album.id+"", currentPos / 1000, reportCallback);
        }

        String definition = (trackInfo == null ? "" : trackInfo.getVodDefinition());
        // Play time is sent in whole seconds with a fixed type "2" and source "扫码"; for example a
        // position of 95,400 ms is sent as 95.
        StatisticsReporter.getInstance().reportPlayTime("video-play-time",
                toMediaPub(album), "2", "扫码", album.qrNumber, definition,currentPos/1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.isEmpty(AppContext.getInstance().pendingQrNumber)){
                AppContext.getInstance().pendingQrNumber = "";
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The overload with a Throwable hands the status and body to handleRequestError with code 10,
     * which marks the play-info request for a resend after a token refresh.
     */
    private x authCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 10);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String rawJsonData) {
            // The body is parsed into AiyunPlay; its playAuth and label are stored before the
            // player is prepared.
            AiyunPlay aiyunPlay = JsonUtil.fromJson(rawJsonData,AiyunPlay.class);
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
            label = aiyunPlay.getLabel();
            prepareAuthPlayer();
        }
    };

    private x reportCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Code 1 lets an expired token trigger a refresh, but retryAuthRequest resends nothing
            // for it.
            handleRequestError(statusCode, responseString, 1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String rawJsonData) {

        }
    };

    private x logCallback = new x() {

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // These responses are only logged.
            Log.e("MediaPlayScanActivity", "onFailure: "+responseString );
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            Log.e("MediaPlayScanActivity", "onSuccess: "+responseString );
        }
    };

    /**
     * 刷新token回调
     */
    protected x tokenCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // Code 0 sends the user to login instead of refreshing again.
            handleRequestError(statusCode, responseString, 0);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String rawJsonData) {
            // The new token is stored before the retry so the resent request uses it.
            String access_token = JsonUtil.parseMap(rawJsonData).get("access_token").toString();
            AppContext.getInstance().setAccessToken(access_token);
            // The pending code is copied and cleared before the retry, so a failure of the retried
            // request can set it again.
            int code = retryRequestCode;
            retryRequestCode = 0;
            retryAuthRequest(code);
        }
    };

    public void handleRequestError(int statusCode, String response, int callbackCode) {
        // A body that does not parse into ErrorMessage ends handling with no retry.
        ErrorMessage errorMessage = JsonUtil.fromJson(response,ErrorMessage.class);
        if (errorMessage == null) return;
        // Only a 401 whose description contains "expired" is handled; any other error is dropped.
        if (statusCode == 401 && errorMessage.getError_description().contains("expired")) {
            if (callbackCode == 0) {
                LoginNavigator.startLoginActivity(this);
            } else {
                // A later failure with code 1 cannot overwrite a pending 10, though each failure
                // still starts its own refresh.
                if (retryRequestCode != 10) {
                    retryRequestCode = callbackCode;
                }
                ApiClient.refreshTokenWithCallback((com.c.a.a.c_2) tokenCallback);
            }
        }
    }

    private void retryAuthRequest(int requestCode) {
        if (requestCode == 10){
            // Resending play info leads back to authCallback and a new prepare.
            ApiClient.getMediaPlayInfo(dataPath, authCallback);
        }
    }

    ////////////////////// ### 上下调节音量，亮度，快进快退倒退 ### //////////////////////

    //增加手势控制，上下滑动音量 亮度
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**是否是按下的标识，默认为其他动作，true为按下标识，false为其他动作*/
        private boolean isDownTouch;
        /**是否声音控制,默认为亮度控制，true为声音控制，false为亮度控制*/
        private boolean isVolume;
        /**是否横向滑动，默认为纵向滑动,true为横向滑动，false为纵向滑动*/
        private boolean isLandslide;

        /**
         * 双击
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        /**
         * 按下
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.e("Touch", "onDown");
            // Flags the gesture start so the first onScroll picks the mode, and records the
            // playback position at touch-down as the end of the watched segment.
            isDownTouch = true;
            touchStartPosition = (int) MediaPlayManager.getInstance(getApplicationContext()).getCurrentPosition();
            return super.onDown(e);
        }

        /**
         * 滑动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e("MediaPlayScanActivity", "onScroll: " );
            // e1 is the down event, so the differences below are total travel since touch-down,
            // not the last step.
            float mOldX = e1.getX(), mOldY = e1.getY();
            float y = e2.getY();
            float x = e2.getX();
            // Positive when the finger moves up; absRight is positive when it moves left.
            float absLeft = mOldY - y;
            float absRight = mOldX - x;
            if (isDownTouch) {
                // The mode is fixed from the first scroll step only, comparing that step's
                // horizontal and vertical distance.
                isLandslide = (Math.abs(distanceX) >= Math.abs(distanceY));
                isVolume = mOldX > screenWidth * 0.5f;// 右侧改变声音，左侧改变亮度
                isDownTouch = false;
            }
                if (isLandslide) {
                    // Negating the horizontal travel makes a rightward drag positive; a 250 px
                    // drag right on a 1000 px wide surface gives 0.25.
                    seekBySlide(-absRight / surfaceView.getWidth());// 改变进度
                } else {
                    // Upward travel as a fraction of the surface height: 300 px up on 1000 px
                    // gives 0.3.
                    float percent = absLeft / surfaceView.getHeight();
                    if (isVolume) {
                        slideVolume(percent);// 改变声音
                    } else {
                        adjustBrightness(percent);// 改变亮度
                    }
                }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    /**
     * 触摸释放的操作方法
     */
    private void onTouchRelease() {
        // Clearing the baselines makes the next swipe read the current volume and brightness
        // again.
        startVolume = -1;
        startBrightness = -1f;
        // A pending swipe seek is applied at once on release.
        if (seekTargetMs >= 0) {
            seekHandler.removeMessages(3);
            seekHandler.sendEmptyMessage(3);
        }
        // The overlays stay visible for half a second after release, then message 4 hides them.
        seekHandler.removeMessages(4);
        seekHandler.sendEmptyMessageDelayed(4, 500);
    }

    private void slideVolume(float percent) {
        //调节音量
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
        }
        // Travel is added to the baseline, not to the current volume: with max 15, baseline 5 and
        // percent 0.4 the index is 6 + 5 = 11.
        int index = (int) (percent * maxVolume) + startVolume;
        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }
        boolean isEarVolume = SharedPrefsUtil.getBoolean2(this, AppConstants.earHealthPage, false);
        // With the ear-health setting on, any index above 5 is forced to 6 and the label reads a
        // fixed 30%.
        if (isEarVolume && index>5){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
            volumeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.simple_player_volume_up_white_36dp, 0, 0);
            volumeView.setText((30) + "%");
            volumeView.setVisibility(View.VISIBLE);
        }else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            // The label is the index share of the maximum, truncated: 11 of 15 shows 73%; 0 shows
            // "off" with the muted icon.
            int i = (int) (index * 1.0 / maxVolume * 100);
            String s = i + "%";
            if (i == 0) {
                s = "off";
            }
            // 显示
            if (i==0)volumeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.simple_player_volume_off_white_36dp, 0, 0);
            else volumeView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.simple_player_volume_up_white_36dp, 0, 0);

            brightnessView.setVisibility(View.GONE);
            volumeView.setText(s);
            volumeView.setVisibility(View.VISIBLE);
        }
    }

    private int touchStartPosition = 0;
    private void seekBySlide(float percent){
        Log.e("MediaPlayScanActivity", "onProgressSlide: "+"======进度："+percent );
        //让视频快进或者快退
        long current = MediaPlayManager.getInstance(getApplicationContext()).getCurrentPosition(), duration =  MediaPlayManager.getInstance(getApplicationContext()).getPlayer().getDuration();
        // The swipe spans at most 100,000 ms or the time left, whichever is smaller: at 60,000 of
        // 300,000 ms, 0.25 gives 25,000 ms, so the target is 85,000 and the label shows +25s and
        // 01:25/05:00.
        long position = (long) (Math.min(1000 * 100, duration - current) * percent);
        seekTargetMs = current + position;
        //处理快进快退超过进度条的进度
        if (seekTargetMs > duration) {
            seekTargetMs = duration;
        } else if (seekTargetMs <= 0) {
            seekTargetMs = 0;
            // When clamped to the start, the offset becomes minus the current position so the
            // label shows the full rewind.
            position = -current;
        }
        int showPosition = (int) position / 1000;
        // Moves under one second change the target but update no label.
        if (showPosition != 0) {
            String text = showPosition > 0 ? ("+" + showPosition) : "" + showPosition;
            fastForwardView.setText(text + "s");
            fastForwardTargetView.setText(formatTime(seekTargetMs) + "/");
            fastForwardAllView.setText(formatTime(duration));
            fastForwardView.setVisibility(View.VISIBLE);
            fastForwardTargetView.setVisibility(View.VISIBLE);
            fastForwardAllView.setVisibility(View.VISIBLE);
        }
    }

    private String formatTime(long time) {
        // 125,000 ms gives 02:05; hours appear only from an hour up, so 3,725,000 ms gives
        // 01:02:05.
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * 亮度控制
     *
     * @param percent
     */
    private void adjustBrightness(float percent) {
        if (startBrightness < 0) {
            // A window that sets no brightness of its own reports a negative value, which the next
            // check turns into a 0.5 baseline.
            startBrightness = getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f) {
                startBrightness = 0.50f;
            } else if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }
        }
        // 显示
        brightnessView.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // With a 0.5 baseline and an upward swipe of 0.3 the window brightness becomes 0.8 and the
        // label 80%; results stay within 0.01 and 1.0.
        lpa.screenBrightness = startBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        brightnessView.setText(((int) (lpa.screenBrightness * 100)) + "%");
        getWindow().setAttributes(lpa);

    }

    /**
     * 上报播放进度时间节点
     */
    private void reportPlayProgress(){
        // Segments of five seconds or less are not reported.
        if (reportEndSec - reportStartSec <= 5)return;
        MediaPub mediaPub = toMediaPub(album);
        // Without a locally stored album for the first category's id nothing is reported.
        AlbumEntity ent = GreenDaoManager.getInstance().getAlbumById(mediaPub.getAlbumId());
        if ( ent == null) return;
        // The current stage name picks between two statistics calls that take the same arguments.
        if (StageLabels.getCurrentStageName() == ""){
            ApiClient.statisticNonMemberPlayTimeNode(reportStartSec, reportEndSec,
                    mediaPub.getName(), mediaPub.getId()+"", mediaPub.getAlbumId()>AppContext.localIdOffset?"1":"0", ent.getId()+"", ent.getName(), logCallback);
        }else {
            ApiClient.statisticPlayTimeNode(reportStartSec, reportEndSec,
                    mediaPub.getName(), mediaPub.getId()+"", mediaPub.getAlbumId()>AppContext.localIdOffset?"1":"0", ent.getId()+"", ent.getName(), logCallback);
        }
        // Ids above AppContext.localIdOffset are flagged "1" and recorded with the offset taken
        // off; with an offset of 1000 an id of 1012 is recorded as "1" and "12".
        DownloadRecorder.recordPlayTime(reportStartSec, reportEndSec,
                mediaPub.getName(), mediaPub.getId()+"", mediaPub.getAlbumId()>AppContext.localIdOffset?"1":"0", mediaPub.getAlbumId()>AppContext.localIdOffset?(mediaPub.getAlbumId()-AppContext.localIdOffset+""):(mediaPub.getAlbumId()+""), ent.getName());
    }

    /**
     * Bound to the main looper because message 4 changes views.
     */
    private Handler seekHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (seekTargetMs >= 0) {
                        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().seekTo((int) seekTargetMs);
                        // The segment from the last seek target to the touch-down position is
                        // reported before the jump: starting at 0 and swiping at 40 s to 90 s
                        // reports 0 to 40, and the next segment starts at 90.
                        reportEndSec = touchStartPosition/1000;
                        reportPlayProgress();
                        reportStartSec = (int)seekTargetMs/1000;
                        seekTargetMs = -1;
                    }
                    break;
                case 4:
                    volumeView.setVisibility(View.GONE);
                    brightnessView.setVisibility(View.GONE);
                    fastForwardView.setVisibility(View.GONE);
                    fastForwardTargetView.setVisibility(View.GONE);
                    fastForwardAllView.setVisibility(View.GONE);
                    break;
            }
        }
    };
}
