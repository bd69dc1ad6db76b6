/*
 * Shows a titled download choice with cancel, cache-all and cache-current actions. Cancel
 * dismisses the dialog. The two cache actions only call the DownloadListener; closing the dialog
 * is left to the listener or the caller. The caller must supply arguments, optionally with a
 * "title" string, and register the listener through setOnDialogItemClickListener before a cache
 * action is tapped.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

public class AudioActivityDownloadDialog extends DialogFragment {

    private TextView titleView;
    /**
     * Stored as given. The cache click handlers call it without a null check.
     */
    private DownloadListener listener;

    @Override
    public void onStart() {
        super.onStart();
        android.view.Window window = getDialog().getWindow();
        // A rounded-corner drawable replaces the default window background, and the window is then
        // sized to wrap the layout.
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_login_background));

        android.view.WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audio_download, container);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_cache_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCacheAll();
            }
        });
        rootView.findViewById(R.id.tv_cache_cur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCacheCurrent();
            }
        });

        // getArguments() must be non-null here. If there is no "title" entry, the view keeps the
        // text set in the layout.
        String title = getArguments().getString("title");
        titleView = (TextView) rootView.findViewById(R.id.tv_download_title);
        if (title != null)
            titleView.setText(title);
    }

    /**
     * Replaces any earlier listener, so only the latest one receives the cache clicks.
     */
    public void setOnDialogItemClickListener(DownloadListener listener) {
        this.listener = listener;
    }

    public interface DownloadListener {
        void onCacheAll();

        void onCacheCurrent();
    }
}
