/*
 * Plays one advertisement video full screen through the shared MediaPlayManager player and closes
 * when it ends. initData sets up the player, reads the MediaPub extra and asks ApiClient for play
 * info. The response gives a play auth that startPlayback combines with the data path into a
 * VidAuth source; onPrepared then starts playback and drives a once-per-second countdown. Vertical
 * drags change volume on the right half of the screen and brightness on the left, and a single tap
 * opens the origin URL. The player pauses in onStop, resumes in onResume and is stopped in
 * onDestroy.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidAuth;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;

public class ADPlayActivity extends BaseActivity implements MediaPlayManager.PlayerCallback {
    private SurfaceView surfaceView;
    private ImageView finishButton;
    private MediaPub mediaPub;
    /**
     * Video id taken from the MediaPub extra; it is both the key sent to getMediaPlayInfo and the
     * vid given to VidAuth.
     */
    private String dataPath;
    /**
     * Token from the play info response; startPlayback pairs it with dataPath.
     */
    private String playAuth;
    /**
     * Total length in milliseconds, read from the player in onPrepared; it stays 0 until then.
     */
    private int durationMs;

    private TextView countdownText;

    /**
     * 视频亮度区域
     */
    private View brightnessBox;
    /** 视频音量区域 */
    private View volumeBox;
    private TextView brightnessText;
    private TextView volumeText;
    private ImageView volumeIcon;

    /** 当前屏幕宽度 */
    private int screenWidth;
    /**
     * Last state read from the player by resumeIfPlaying or pauseIfPlaying.
     */
    private int playerState;
    private long pendingSeek = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad;
    }

    @Override
    public void initViews() {
        brightnessBox = findViewById(R.id.app_video_brightness_box);
        brightnessText = (TextView) findViewById(R.id.app_video_brightness);
        volumeBox = findViewById(R.id.app_video_volume_box);
        volumeText = (TextView) findViewById(R.id.app_video_volume);
        volumeIcon = (ImageView) findViewById(R.id.app_video_volume_icon);
        surfaceView = (SurfaceView) findViewById(R.id.ad_surfaceView);
        finishButton = (ImageView) findViewById(R.id.ad_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        countdownText = (TextView) findViewById(R.id.ad_countdown);

        // The shared player draws into this surface: it is attached when the surface is created
        // and told about size changes; nothing happens when the surface is destroyed.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                MediaPlayManager
                        .getInstance(getApplicationContext())
                        .getPlayer()
                        .surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        surfaceView.setFocusable(true);
        surfaceView.setClickable(true);
        surfaceView.setLongClickable(true);
        // Gestures go through PlayerGestureListener first; the code below only sees events the
        // detector does not consume.
        final GestureDetector detector = new GestureDetector(this, new PlayerGestureListener());
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Events the detector consumes, such as taps handled by onSingleTapUp, return here
                // and never reach the ACTION_UP branch.
                if (detector.onTouchEvent(event)) {
                    return true;
                }
                // 处理手势结束
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // End of a drag: the cached volume and brightness are reset so the next
                        // drag starts from current values, and the overlays hide after 500 ms.
                        showOverlayThenHide();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The audio manager and maximum volume are set in initData. The volume and brightness fields
     * below hold -1 until captured at the first adjustment of a drag.
     */
    private AudioManager mAudioManager;
    /** 最大音量 */
    private int mMaxVolume;
    /** 当前音量 */
    private int mVolume = -1;
    /** 当前亮度 */
    private float mBrightness = -1f;
    /**
     * 手势监听类
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {


        /** 是否是按下的标识，默认为其它动作，true为按下标识，false为其它动作 */
        private boolean firstScroll;
        /**
         * 标识scroll手势是操作音量或亮度还是进度条<br>
         * true表示水平左右滑动 ,屏蔽 <br>
         * false表示垂直上下滑动
         */
        private boolean horizontalScroll;
        /** 标识滑动时候是右半边屏幕 */
        private boolean scrollOnRightHalf;

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks a new gesture, so the next onScroll fixes its direction and screen half again.
            firstScroll = true;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Positions come from the down event e1 and the current event e2, so each call
            // measures the whole drag so far, not just the step since the last call.
            float mOldX = e1.getX(), mOldY = e1.getY();
            float newY = e2.getY();
            float newX = e2.getX();
            if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
                // The direction is fixed by the first scroll step only. If |dx| >= |dy| the drag
                // counts as horizontal, and a horizontal drag adjusts nothing.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                // Right half means the down point lies past half the screen width, for example x >
                // 640 on a 1280-pixel screen.
                scrollOnRightHalf = mOldX > screenWidth * 0.5f;
                firstScroll = false;
            }
            // 垂直滑动时，右半屏调节音量，左半屏调节亮度
            if (!horizontalScroll) {
                // Upward drags give a positive fraction of the surface height: dragging up 250
                // pixels on a 1000-pixel surface gives 0.25.
                float dt =  (mOldY - newY)/surfaceView.getHeight();
                if (scrollOnRightHalf) {
                    adjustVolume(dt);
                } else {
                    adjustBrightness(dt);
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        @Override public boolean onSingleTapUp(MotionEvent e) {

            // A tap with no MediaPub or no origin URL does nothing but is still reported as
            // handled.
            if(mediaPub != null && mediaPub.getOriginUrl() != null){
                Uri uri = Uri.parse(mediaPub.getOriginUrl());

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                // The origin URL is handed to whichever activity can view it.
                startActivity(intent);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are consumed, so they trigger nothing.
            return true;
        }
    }
    /**
     * 声音调节
     */
    private void adjustVolume(float percent) {
        // The stream volume is captured once per drag. Because percent covers the whole drag, each
        // call sets that starting volume plus the drag's share, not a running sum.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0) {
                mVolume = 0;
            }
        }
        // Example: maximum 15, start 6 and percent 0.25 give a change of 3 (3.75 truncated) and a
        // volume of 9. The result is clamped to the range 0 to the maximum.
        int change = (int) (percent * mMaxVolume);
        int volume = mVolume + change;
        if (volume > mMaxVolume) {
            volume = mMaxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        // 变更声音，不显示系统UI
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Shown as a whole percentage of the maximum: 9 of 15 is 60%. A result of 0 shows "off"
        // with the muted icon.
        int roundVolume = (int) (volume * 1.0 / mMaxVolume * 100);
        String mText = roundVolume + "%";
        if (roundVolume == 0) {
            mText = "off";
        }
        // 变更音量图标
        if (roundVolume == 0) {
            volumeIcon.setImageResource(R.drawable.simple_player_volume_off_white_36dp);
        } else {
            volumeIcon.setImageResource(R.drawable.simple_player_volume_up_white_36dp);
        }
        brightnessBox.setVisibility(View.GONE);
        volumeBox.setVisibility(View.VISIBLE);
        volumeText.setText(mText);
        volumeText.setVisibility(View.VISIBLE);
    }

    private void adjustBrightness(float percent) {
        // The window's brightness is captured once per drag as the base for the whole gesture.
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            // A window value of 0 or less, including the -1 used when the window does not override
            // brightness, starts from 0.5. A positive value below 0.01 is raised to 0.01.
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            } else if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }
        }
        brightnessBox.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // The new value is the base plus the drag's share, clamped to the range 0.01 to 1.0. Base
        // 0.5 plus 0.3 gives 0.8, shown as 80%.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        brightnessText.setText(((int) (lpa.screenBrightness * 100)) + "%");
        getWindow().setAttributes(lpa);
    }

    @Override
    protected void onAudioChanged() {
    }

    @Override
    public void onPrepared() {
        // Playback starts as soon as the source is prepared. The duration is read afterwards, and
        // the first countdown tick runs immediately.
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
        durationMs = (int) MediaPlayManager.getInstance(getApplicationContext()).getPlayer().getDuration();
        updateCountdown();
    }

    @Override
    public void onCompletion() {
        // The ad closes itself when the video ends.
        finish();
    }

    @Override
    public void onBufferingUpdate(int i) {

    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Stops the countdown ticks; the text keeps its last value.
        cancelCountdown();
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onTrackChanged(TrackInfo trackInfo) {

    }

    @Override
    public void onTrackChangeFailed(TrackInfo trackInfo, ErrorInfo errorInfo) {

    }

    @Override
    protected void onRetry(int state) {

    }

    @Override
    public void initData() {
        // The volume range and screen width read here are used by adjustVolume and by the
        // right-half test in onScroll.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The shared player is set up, and this activity is made its callback, before play info is
        // requested, so onPrepared and onCompletion reach this screen.
        MediaPlayManager.getInstance(getApplicationContext()).initPlayer();
        MediaPlayManager.getInstance(getApplicationContext()).setCallback(this);
        MediaPlayManager.getInstance(getApplicationContext()).setListeners();
        Intent intent = getIntent();
        // Without a MediaPub extra, nothing is requested and no playback starts.
        mediaPub = (MediaPub) intent.getSerializableExtra("MediaPub");
        if (mediaPub != null) {
            dataPath = mediaPub.getDataPath();
            ApiClient.getMediaPlayInfo(dataPath, playAuthCallback);
        }
    }

    /**
     * Reached only from the play info response, after playAuth is set. prepare leads to
     * onPrepared, which starts playback.
     */
    private void startPlayback() {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(dataPath);
        vidAuth.setQuality("FD", false);
        vidAuth.setPlayAuth(playAuth);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().setDataSource(vidAuth);
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().prepare();
    }

    private x playAuthCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody, Throwable throwable) {
            handleError(statusCode, responseBody, 5);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            AiyunPlay aiyunPlay = JsonUtil.parseObject(responseBody, AiyunPlay.class);
            // The token sits two levels deep in the parsed response: the play auth object, then
            // its play auth string.
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
            startPlayback();
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * Every message, whatever its code, runs one countdown tick; the ticks are sent with code 0.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateCountdown();
        }
    };

    /**
     * Shows the remaining whole seconds; for example, duration 30000 ms at position 12400 ms shows
     * 17. It re-arms every second until the remaining time reaches 0 or less.
     */
    private void updateCountdown() {
        int currentMs = (int) MediaPlayManager.getInstance(getApplicationContext()).getCurrentPosition();
        countdownText.setText(((durationMs - currentMs) / 1000) + "");
        if ((durationMs - currentMs) <= 0) {
            cancelCountdown();
        } else {
            scheduleCountdown();
        }
    }

    private void scheduleCountdown() {
        // Pending ticks are removed first, so at most one tick is ever queued and calls from
        // onPrepared and from the handler do not stack.
        countdownHandler.removeMessages(0);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void cancelCountdown() {
        countdownHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A paused player starts again when the screen returns; a started player, or one in any
        // other state, is left alone.
        resumeIfPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a started player is paused once the activity is no longer visible.
        pauseIfPlaying();
    }

    private void resumeIfPlaying() {
        playerState = MediaPlayManager.getInstance(getApplicationContext()).getState();
        switch (playerState) {
            case IPlayer.paused:
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().start();
                break;
            case IPlayer.started:
                break;
        }
    }

    private void pauseIfPlaying() {
        playerState = MediaPlayManager.getInstance(getApplicationContext()).getState();
        switch (playerState) {
            case IPlayer.started:
                MediaPlayManager.getInstance(getApplicationContext()).getPlayer().pause();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countdownHandler.removeCallbacksAndMessages(null);
        // After pending ticks are removed, the shared player is stopped and the callback cleared,
        // so later player events no longer reach this activity.
        MediaPlayManager.getInstance(getApplicationContext()).getPlayer().stop();
        MediaPlayManager.getInstance(getApplicationContext()).setCallback(null);
    }

    /**
     * Runs on the main looper; code 4 hides both the volume and the brightness overlays.
     */
    private Handler hideOverlayHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 4:
                    volumeBox.setVisibility(View.GONE);
                    brightnessBox.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void showOverlayThenHide() {
        mVolume = -1;
        mBrightness = -1f;

        // Dropping any pending hide restarts the 500 ms delay, so the overlays stay visible until
        // half a second after the last finger lift.
        hideOverlayHandler.removeMessages(4);

        /** 隐藏亮度view 停留0.5s */
        hideOverlayHandler.sendEmptyMessageDelayed(4, 500);
    }
}
