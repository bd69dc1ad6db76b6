package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * Covers a list while it has nothing to show: loading, a network error (tap to retry) or no data.
 */
public class EmptyLayout extends FrameLayout {
    /** The request failed; a tap on the layout reaches the click listener. */
    public static final int NETWORK_ERROR = 1;
    /** A request is running. */
    public static final int NETWORK_LOADING = 2;
    /** The answer held nothing. */
    public static final int NODATA = 3;
    /** The content is shown; the layout is hidden. */
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar progressBar;
    private final TextView messageView;
    private OnClickListener layoutClickListener;
    private int errorType;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorType == NETWORK_ERROR && layoutClickListener != null) {
                    layoutClickListener.onClick(v);
                }
            }
        });
        messageView.setVisibility(GONE);
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        layoutClickListener = listener;
    }

    public void setErrorType(int type) {
        errorType = type;
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        progressBar.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        messageView.setVisibility(type == NETWORK_ERROR || type == NODATA ? VISIBLE : GONE);
        if (type == NETWORK_ERROR) {
            messageView.setText(R.string.widget_empty_network_error);
        } else if (type == NODATA) {
            messageView.setText(R.string.widget_empty_no_data);
        }
    }
}
