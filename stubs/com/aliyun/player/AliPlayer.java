// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

/**
 * A player device without picture or sound: it takes a source, prepares it, and plays it by the
 * clock, reporting its state, position (every 500 ms while playing), seeks, completion and errors
 * to the listeners on the main looper, after the call that caused them has returned.
 * <p>
 * A VidAuth's play auth is Base64 of UTF-8 JSON {"vid", "url": the media file's URL, "duration":
 * seconds}; a UrlSource is a file path (or file:// or http(s) URL) whose duration is read from the
 * file's metadata (0, and so no completion, when it has none).
 */
public class AliPlayer implements IPlayer {
    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private VidAuth vidAuth;
    private UrlSource urlSource;
    private CacheConfig cacheConfig;
    private SurfaceHolder display;
    private float volume = 1f;

    private int state = idle;
    private MediaInfo mediaInfo;
    private String url;
    private long duration;
    /** The position when playback last started or was moved, and the clock time then. */
    private long position;
    private long positionAt;

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnTrackChangedListener onTrackChangedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnStateChangedListener onStateChangedListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = currentPosition();
            if (duration > 0 && now >= duration) {
                position = duration;
                report(InfoCode.CurrentPosition, duration);
                changeState(completion);
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
                return;
            }
            report(InfoCode.CurrentPosition, now);
            report(InfoCode.BufferedPosition, duration);
            handler.postDelayed(this, TICK_MS);
        }
    };

    AliPlayer(Context context) {
        this.context = context;
    }

    public void setCacheConfig(CacheConfig config) {
        this.cacheConfig = config;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.display = holder;
    }

    public void surfaceChanged() {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setDataSource(VidAuth source) {
        vidAuth = source;
        urlSource = null;
        setSource();
    }

    public void setDataSource(UrlSource source) {
        urlSource = source;
        vidAuth = null;
        setSource();
    }

    private void setSource() {
        handler.removeCallbacks(tick);
        mediaInfo = null;
        duration = 0;
        position = 0;
        changeState(initialized);
    }

    /** Opens the source; OnPreparedListener (or OnErrorListener) answers. */
    public void prepare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String failure = open();
                if (failure != null) {
                    changeState(error);
                    if (onErrorListener != null) {
                        onErrorListener.onError(new ErrorInfo(failure));
                    }
                    return;
                }
                changeState(prepared);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                report(InfoCode.BufferedPosition, duration);
            }
        });
    }

    /** Reads the media's URL and duration from the source; returns why it can't, or null. */
    private String open() {
        String definition = "";
        if (vidAuth != null) {
            try {
                String json = new String(Base64.decode(vidAuth.getPlayAuth(), Base64.DEFAULT), "UTF-8");
                JSONObject auth = new JSONObject(json);
                url = auth.getString("url");
                duration = (long) (auth.getDouble("duration") * 1000);
            } catch (Exception e) {
                return "invalid play auth for vid " + vidAuth.getVid() + ": " + e;
            }
            if (vidAuth.getQuality() != null) {
                definition = vidAuth.getQuality();
            }
        } else if (urlSource != null && urlSource.getUri() != null) {
            url = urlSource.getUri();
            boolean remote = url.startsWith("http://") || url.startsWith("https://");
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            if (!remote && !new File(path).exists()) {
                return "file not found: " + url;
            }
            duration = readDuration(remote ? url : path, remote);
        } else {
            return "no data source";
        }
        mediaInfo = new MediaInfo(Collections.singletonList(new TrackInfo(definition)));
        return null;
    }

    private static long readDuration(String source, boolean remote) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            if (remote) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Long.parseLong(value);
            retriever.release();
        } catch (Exception e) {
            // no readable metadata: the length stays unknown (0)
        }
        return duration;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** The media's length in ms; 0 until prepared. */
    public long getDuration() {
        return duration;
    }

    public void start() {
        if (state != prepared && state != paused && state != completion) {
            return;
        }
        positionAt = SystemClock.uptimeMillis();
        changeState(started);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void pause() {
        if (state != started) {
            return;
        }
        position = currentPosition();
        handler.removeCallbacks(tick);
        changeState(paused);
    }

    public void seekTo(long positionMs) {
        if (state != prepared && state != started && state != paused && state != completion) {
            return;
        }
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        positionAt = SystemClock.uptimeMillis();
        final long target = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(InfoCode.CurrentPosition, target);
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    /** Stops playing; the source must be prepared again to play. */
    public void stop() {
        handler.removeCallbacks(tick);
        position = 0;
        if (state != idle && state != stopped) {
            changeState(stopped);
        }
    }

    /** Ends this player: nothing more is reported, and pending reports are dropped. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = idle;
        onPreparedListener = null;
        onErrorListener = null;
        onCompletionListener = null;
        onInfoListener = null;
        onTrackChangedListener = null;
        onSeekCompleteListener = null;
        onStateChangedListener = null;
    }

    private long currentPosition() {
        return state == started ? position + SystemClock.uptimeMillis() - positionAt : position;
    }

    private void changeState(final int newState) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStateChanged(newState);
                }
            }
        });
    }

    private void report(InfoCode code, long value) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(new InfoBean(code, value));
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** The stand-in has one track per media, so no track change is ever reported. */
    public void setOnTrackChangedListener(OnTrackChangedListener listener) {
        onTrackChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }
}
