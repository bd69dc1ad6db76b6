/*
 * Keeps one process-wide wrapper around an Aliyun AliPlayer and copies into fields the state,
 * playback position, buffered position and first track that the player reports. playVideo and
 * playAudio start an activity for the current media item and pass it as the "MediaPub" extra;
 * playVideo first releases and rebuilds the player. initPlayer gives each player a per-user disk
 * cache. setListeners must run on the current player to mirror its events into these fields and to
 * forward them to the single registered PlayerCallback. Every player state change is also pushed
 * to AppContext.
 */
package com.qh.tesla.pad.qh_tesla_pad.d;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.ui.AudioActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MediaPlayActivity;

public class MediaPlayManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile MediaPlayManager instance;
    /**
     * Mirrors the player's last reported state through the state listener; starts as idle.
     */
    private int state = IPlayer.idle;
    private long currentPosition = 0;
    private TrackInfo trackInfo;
    /**
     * Used to create players and to start activities, which is why each Intent adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    /**
     * Null until initPlayer runs; replaced on every playVideo.
     */
    private AliPlayer player;

    private PlayerCallback callback;
    private MediaPub mediaPub;

    //缓冲进度
    private int bufferedPosition;

    private MediaPlayManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static MediaPlayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaPlayManager.class) {
                if (instance == null) {
                    instance = new MediaPlayManager(context);
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getBufferedPosition() {
        return bufferedPosition;
    }

    /**
     * Creates a new player and overwrites the field; resetPlayer releases the previous one before
     * calling this. The cache lives under files/watchcache/<userId> and is capped at 60*60 = 3600
     * seconds and 500 MB.
     */
    public void initPlayer() {
        player = AliPlayerFactory.createAliPlayer(context);
        String cacheDir = context.getFilesDir() + "/watchcache/" + AppContext.getInstance().getUserId();
        CacheConfig config = new CacheConfig();
        config.mDir = cacheDir;
        config.mEnable = true;
        config.mMaxDurationS = 60 * 60;
        config.mMaxSizeMB = 500;
        player.setCacheConfig(config);
    }

    /**
     * setMediaPub must be called first. Type 0 opens the video screen and type 1 the audio screen;
     * any other type only rebuilds the player. The rebuilt player has no listeners until
     * setListeners runs again.
     */
    public void playVideo() {
        resetPlayer();
        if (mediaPub.getType() == 0) {
            Intent intent = new Intent(context, MediaPlayActivity.class);
            // The activity gets the item's dataPath as its originUrl.
            mediaPub.setOriginUrl(mediaPub.getDataPath());
            intent.putExtra("MediaPub", mediaPub);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (mediaPub.getType() == 1) {
            Intent intent = new Intent(context, AudioActivity.class);
            mediaPub.setOriginUrl(mediaPub.getDataPath());
            intent.putExtra("MediaPub", mediaPub);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void playAudio() {
        // Unlike playVideo, takes the item from AppContext, keeps the existing player and does not
        // check the type.
        mediaPub = AppContext.getInstance().getCurrentMedia();
        Intent intent = new Intent(context, AudioActivity.class);
        mediaPub.setOriginUrl(mediaPub.getDataPath());
        intent.putExtra("MediaPub", mediaPub);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The old player is released before initPlayer replaces the reference. State and position go
     * back to the start only when the last reported state is IPlayer.started.
     */
    private void resetPlayer(){
        if (player != null) {
            player.release();
            if (state == IPlayer.started) {
                state = IPlayer.idle;
                setCurrentPosition(0);
            }
        }
        initPlayer();
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Listeners belong to the player object, so call this after initPlayer or getPlayer and again
     * after every rebuild; player must not be null.
     */
    public void setListeners() {
        player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Keeps the first track of the prepared media for getTrackInfo.
                trackInfo = player.getMediaInfo().getTrackInfos().get(0);
                if (callback != null) {
                    callback.onPrepared();
                }
            }
        });

        player.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        });

        player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                state = IPlayer.completion;
                if (callback != null) {
                    callback.onCompletion();
                }
            }
        });

        player.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Buffered positions are stored and forwarded to the callback, current positions
                // are only stored, and AutoPlayStart and all other codes are ignored.
                if (infoBean.getCode() == InfoCode.BufferedPosition) {
                    bufferedPosition = (int) infoBean.getExtraValue();
                    if (callback != null) {
                        callback.onBufferingUpdate((int) infoBean.getExtraValue());
                    }
                    Log.e("MediaPlayManager", "onInfo: bufferingPosition=" + bufferedPosition);
                } else if (infoBean.getCode() == InfoCode.CurrentPosition)  {
                    currentPosition = infoBean.getExtraValue();
                    Log.e("MediaPlayManager", "onInfo: currentPosition=" + currentPosition);
                }
                else if(infoBean.getCode()== InfoCode.AutoPlayStart)
                {
                }
            }
        });

        player.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {
                if (callback != null) {
                    callback.onTrackChanged(trackInfo);
                }
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onTrackChangeFailed(trackInfo, errorInfo);
                }
            }
        });

        player.setOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (callback != null) {
                    callback.onSeekComplete();
                }
            }
        });

        player.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                // Updates the local state and notifies AppContext whether or not a callback is
                // set.
                state = newState;
                AppContext.getInstance().onPlayerStateChanged(newState);
            }
        });

    }

    public AliPlayer getPlayer() {
        // Creates a player on first use so callers never get null, but it has no listeners until
        // setListeners runs.
        if (player == null) {
            player = null;
            initPlayer();
        }
        return player;
    }

    /**
     * Does nothing when no player exists; otherwise seeks to 0 and restarts the current source.
     */
    public void replay() {
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    public void setMediaPub(MediaPub pub) {
        mediaPub = pub;
    }

    /**
     * Receives the forwarded player events; only the most recent setCallback registration gets
     * them.
     */
    public interface PlayerCallback {
        void onPrepared();

        void onError(ErrorInfo errorInfo);

        void onBufferingUpdate(int position);

        void onCompletion();

        void onTrackChanged(TrackInfo trackInfo);

        void onTrackChangeFailed(TrackInfo trackInfo, ErrorInfo errorInfo);

        void onSeekComplete();
    }
}
