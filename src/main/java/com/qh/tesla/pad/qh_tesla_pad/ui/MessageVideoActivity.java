/*
 * Plays the video of the message passed as the "bean" extra full screen, with a MediaController,
 * and marks that message read through the same API and reporter calls the list screen uses. The
 * back button hides itself: ControlsHandler hides it DELAY ms after the last touch, and
 * dispatchTouchEvent shows it and reschedules the hide. The screen finishes when playback
 * completes or when back is tapped. Errors are only logged.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.MessageReporter;

import java.lang.ref.WeakReference;

public class MessageVideoActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private VideoView videoView;
    private View backButton;
    private ControlsHandler controlsHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because Window.requestFeature throws once content
        // has been set.
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_message_video);

        controlsHandler = new ControlsHandler(this);


        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first hide is scheduled here, so the back button disappears 3000 ms after opening
        // unless the screen is touched.
        Message message = Message.obtain();
        message.what = ControlsHandler.MSG_HIDE;
        controlsHandler.sendMessageDelayed(message, ControlsHandler.DELAY);

        videoView = (VideoView) findViewById(R.id.vv);
        videoView.setMediaController(new MediaController(this));

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        MessageBean messageData = getIntent().getParcelableExtra("bean");
        Uri uri = Uri.parse(messageData.getVideo());
        videoView.setVideoURI(uri);
        videoView.requestFocus();

        videoView.start();

        MessageApi.updateReadState(messageData);
        MessageReporter.reportMessageRead(messageData);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // DOWN and MOVE show the button and drop every pending message (a null token removes all
        // of them). UP schedules a new hide, so the button vanishes 3 s after the finger lifts.
        // Other actions change nothing.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            backButton.setVisibility(View.VISIBLE);
            controlsHandler.removeCallbacksAndMessages(null);

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            Message message = Message.obtain();
            message.what = ControlsHandler.MSG_HIDE;
            controlsHandler.sendMessageDelayed(message, ControlsHandler.DELAY);
        }

        // The event still goes to super, so the VideoView, its controller and the back button keep
        // receiving touches.
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Finishing returns to the caller, which for MessageActivity arrives as request code 291.
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.log("this is error","onError method is called!!");
        LogUtil.e("this is error","Media Error," + extra);

        // Returning false tells VideoView the error was not handled, so its default error handling
        // still runs.
        return false;
    }

    /**
     * Removes the title on all versions; on Lollipop and later it also paints an opaque black
     * status bar in place of a translucent one.
     */
    public static void setTransparentStatusBar(Activity activity) {
        activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the activity weakly, so delayed hide messages do not keep a finished activity alive;
     * once the activity has been collected, messages are ignored.
     */
    static class ControlsHandler extends Handler {
        static final int MSG_HIDE = 0x11;
        static final int MSG_SHOW = 0x22;
        static final int DELAY = 3000;

        private WeakReference<MessageVideoActivity> activityRef;

        public ControlsHandler(MessageVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MessageVideoActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            switch (msg.what) {
            case MSG_HIDE:
                activity.backButton.setVisibility(View.INVISIBLE);
                break;

            case MSG_SHOW:
                activity.backButton.setVisibility(View.VISIBLE);

            default:
                break;
            }
        }
    }

}
