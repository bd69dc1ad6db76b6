// Stand-in for the Aliyun player SDK (com.aliyun.player), which no public Maven registry serves.
// Only the members the app calls, written from its callers; no real decoding or rendering.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.TrackInfo;

/** The player's states (as reported to OnStateChangedListener) and its listeners. */
public interface IPlayer {
    int idle = 0;
    int initialized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    /** Position (InfoCode.CurrentPosition) and buffered position (InfoCode.BufferedPosition), in ms. */
    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnTrackChangedListener {
        void onChangedSuccess(TrackInfo trackInfo);

        void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }
}
