/*
 * Shows a dialog where the user picks a download quality for one video, then caches either the
 * current item or all items at that quality. On creation it reads the video id, title and type,
 * binds the views and registers a download listener, then requests play info. The response's play
 * auth is wrapped with the video id in a VidAuth and handed to the shared DownloadManager to
 * prepare. When the manager reports prepared tasks, each quality it offers becomes a visible
 * option tagged with its task. Tapping an option only records a quality code; the cache buttons
 * pass that code to the host activity and dismiss.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.VidAuth;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;

import java.util.ArrayList;
import java.util.List;

public class BottomDialogFragment extends DialogFragment implements View.OnClickListener{
    private String videoId;
    private String type;
    private TextView cancelTv;
    private TextView hdTv,ldTv,sdTv,odTv,erkTv,sikTv,flTv;
    private TextView titleTv, cacheAllTv, cacheCurTv ;

    private CacheActionListener listener;

    private LinearLayout clarityLayout;
    private ArrayList<DownloadTask> items = new ArrayList<>();
    private DownloadManager downloadManager;

    /**
     * Only onPrepared reacts; every other callback is empty, so this dialog ignores progress and
     * state changes of downloads.
     */
    DownloadListener downloadListener = new DownloadListener() {


        @Override
        public void onAdd(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task, int index) {

        }

        @Override
        public void onStart(DownloadTask task) {

        }

        @Override
        public void onStop(DownloadTask task) {

        }

        @Override
        public void onCompletion(DownloadTask task) {

        }

        @Override
        public void onWait(DownloadTask task) {

        }

        @Override
        public void onDelete(DownloadTask task) {

        }

        @Override
        public void onFileProgress(DownloadTask task) {

        }

        @Override
        public void onError(DownloadTask task, ErrorCode code, String msg, String videoId) {

        }

        @Override
        public void onPrepared(List<DownloadTask> tasks) {
            // Reached while the listener is registered, that is, between onCreateDialog and
            // dismissal.
            showClarityOptions(tasks);
        }
    };



    @Override
    public void onStart() {
        super.onStart();
        // Each time the dialog starts, it gets the rounded background drawable and a window sized
        // to its content.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_login_background));
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_bottom);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadListener != null) {
                    // Unregisters from the shared manager when the dialog goes away, so a later
                    // onPrepared no longer updates this dialog's views.
                    DownloadManager.getInstance(getContext()).removeDownloadListener(downloadListener);
                }
            }
        });

        // getArguments() must be non-null. A null title is skipped below, and a null type keeps
        // the quality row visible.
        videoId = getArguments().getString("vid");
        String title = getArguments().getString("title");
        type = getArguments().getString("type");
        // The host activity is the CacheActionListener that receives the chosen quality.
        listener = (CacheActionListener) getActivity();
        // bindViews has to run after type is read, because it hides the quality row for music. It
        // also has to run before the title is set, because titleTv is only assigned there.
        bindViews(dialog);
        downloadManager = DownloadManager.getInstance(getContext());
        // The listener is added before loadPlayAuth starts the request chain that eventually
        // produces onPrepared.
        downloadManager.addDownloadListener(downloadListener);
        if (title != null) {
            titleTv.setText(title);
        }
            loadPlayAuth();
        return dialog;
    }

    /**
     * A null list shows a long toast and stops, and an empty list leaves every option as the
     * layout set it. Each task's quality string selects one TextView, which is made visible and
     * tagged with that task. Unknown qualities are skipped, and a second task with the same
     * quality replaces the earlier tag. Example: tasks with LD and HD reveal only ldTv and hdTv.
     */
    private void showClarityOptions(List<DownloadTask> tasks) {
        if (tasks == null) {
            Toast.makeText(getContext(), "无权限下载", Toast.LENGTH_LONG).show();
            return;
        }

        if (tasks.size() > 0) {
            for (DownloadTask task : tasks) {

                if (task.getQuality().equals("LD")) {
                    ldTv.setVisibility(View.VISIBLE);
                    ldTv.setTag(task);
                } else if (task.getQuality().equals("FD")) {
                    flTv.setVisibility(View.VISIBLE);
                    flTv.setTag(task);
                } else if (task.getQuality().equals("HD")) {
                    hdTv.setVisibility(View.VISIBLE);
                    hdTv.setTag(task);
                } else if (task.getQuality().equals("4K")) {
                    sikTv.setVisibility(View.VISIBLE);
                    sikTv.setTag(task);
                } else if (task.getQuality().equals("SD")) {
                    sdTv.setVisibility(View.VISIBLE);
                    sdTv.setTag(task);
                } else if (task.getQuality().equals("OD")) {
                    odTv.setVisibility(View.VISIBLE);
                    odTv.setTag(task);
                } else if (task.getQuality().equals("2K")) {
                    erkTv.setVisibility(View.VISIBLE);
                    erkTv.setTag(task);
                }

            }


        }
    }


    /**
     * Starts the chain: the play-info response sets playAuth and calls prepareDownload, and the
     * manager then answers through downloadListener.onPrepared.
     */
    private void loadPlayAuth() {
        ApiClient.getMediaPlayInfo(videoId, playAuthCallback);
    }

    private String playAuth;
    /**
     * The overload with a Throwable hands the status and body to handleAuthError with retry 1, so
     * an expired token leads to a refresh. The three-argument overload parses the body as
     * AiyunPlay.
     */
    private x playAuthCallback = new x() {

        @Override
        public void a(int statusCode, e_2[] headers, String response, Throwable throwable) {
            handleAuthError(statusCode, response, 1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            AiyunPlay result = JsonUtil.fromJson(responseBody, AiyunPlay.class);
            // playAuth must be assigned before prepareDownload, which reads the field rather than taking
            // a parameter.
            playAuth = result.getPlayAuth().getPlayAuth();
            prepareDownload();
        }
    };

    /**
     * This only prepares a download. The prepared tasks are not returned here;
     * they arrive later in downloadListener.onPrepared.
     */
    private void prepareDownload() {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        downloadManager.prepareDownload(vidAuth);
    }
    /**
     * Used only by the refresh path of handleAuthError. A failed refresh calls handleAuthError
     * with retry 0, which opens login instead of refreshing again, so at most one refresh happens
     * per chain. A successful refresh stores the new access_token in AppContext and requests play
     * info again with playAuthCallback.
     */
    protected x tokenCallback = new x() {

        @Override
        public void a(int statusCode, e_2[] headers, String response,
                                  Throwable throwable) {
            handleAuthError(statusCode, response,0);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {

            String access_token = JsonUtil.toMap(responseBody).get("access_token").toString();
            AppContext.getInstance().setAccessToken(access_token);
            ApiClient.getMediaPlayInfo(videoId, playAuthCallback);
        }
    };
    /**
     * Acts only on a 401 whose error_description contains "expired"; any other status, or a body
     * that JsonUtil turns into null, is ignored without telling the user. retry 1 refreshes the
     * token, and retry 0 starts the login activity. Example: an expired 401 on play info triggers
     * one refresh, and if that refresh also fails with an expired 401, login opens.
     */
    public void handleAuthError(int statusCode, String error_info,int retry) {
        ErrorMessage errorMessage = JsonUtil.fromJson(error_info, ErrorMessage.class);
        if (errorMessage == null) {
            return;
        }

        if (statusCode == 401 && errorMessage.getError_description().contains("expired")) {
            if (retry == 0) {
                LoginNavigator.startLoginActivity(getActivity());
            } else {
                ApiClient.refreshTokenWithCallback((com.c.a.a.c_2) tokenCallback);
            }
        }
    }


    /**
     * Every quality option gets this fragment as its click listener, while its visibility starts
     * as the layout gives it. showClarityOptions later reveals the offered options.
     */
    private void bindViews(Dialog dialog) {
        cancelTv = (TextView) dialog.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(this);

        cacheCurTv = (TextView) dialog.findViewById(R.id.cache_cur_tv);
        cacheCurTv.setOnClickListener(this);

        cacheAllTv = (TextView) dialog.findViewById(R.id.cache_all);
        cacheAllTv.setOnClickListener(this);

        titleTv = (TextView) dialog.findViewById(R.id.download_title);

        flTv = (TextView) dialog.findViewById(R.id.fl_tv);
        flTv.setOnClickListener(this);
        hdTv = (TextView) dialog.findViewById(R.id.hd_tv);
        hdTv.setOnClickListener(this);
        ldTv = (TextView) dialog.findViewById(R.id.ld_tv);
        ldTv.setOnClickListener(this);
        sdTv = (TextView) dialog.findViewById(R.id.sd_tv);
        sdTv.setOnClickListener(this);
        odTv = (TextView) dialog.findViewById(R.id.od_tv);
        odTv.setOnClickListener(this);
        erkTv = (TextView) dialog.findViewById(R.id.erk_tv);
        erkTv.setOnClickListener(this);
        sikTv = (TextView) dialog.findViewById(R.id.sik_tv);
        sikTv.setOnClickListener(this);

        clarityLayout = (LinearLayout) dialog.findViewById(R.id.ll_clarity_select);

        // Comparing against the literal keeps a null type from throwing, and a null type shows the
        // quality row.
        if ("music".equals(type)) {
            clarityLayout.setVisibility(View.GONE);
        } else {
            clarityLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Quality taps only store a code in clarity and leave the dialog open; nothing is cached
        // until a cache button passes the code on. The codes are the same strings compared in
        // showClarityOptions.
        switch (v.getId()) {
            case R.id.cache_cur_tv:
                cacheCurrent();
                break;
            case R.id.cache_all:
                cacheAll();
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
            case R.id.fl_tv:
                clarity = "FD";
                break;
            case R.id.hd_tv:
                clarity = "HD";
                break;
            case R.id.ld_tv:
                clarity = "LD";
                break;
            case R.id.sd_tv:
                clarity = "SD";
                break;
            case R.id.erk_tv:
                clarity = "2K";
                break;
            case R.id.sik_tv:
                clarity = "4K";
                break;
            case R.id.od_tv:
                clarity = "OD";
                break;
        }

    }

    /**
     * Stays FD until the user taps another quality, so caching without a choice sends FD. The same
     * happens for music, where the quality row is hidden.
     */
    String clarity = "FD";

    /**
     * The host activity receives the code before the dismiss, and the dismiss also unregisters
     * downloadListener.
     */
    private void cacheCurrent() {
        listener.onCacheCurrent(clarity);
        dismiss();
    }

    private void cacheAll() {
        listener.onCacheAll(clarity);
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // downloadManager is null-checked because it is only assigned in onCreateDialog.
        if (downloadManager != null && downloadListener != null) {
            downloadManager.removeDownloadListener(downloadListener);
        }
    }





    /**
     * Both methods receive the current clarity code: FD, HD, LD, SD, 2K, 4K or OD.
     */
    public interface CacheActionListener {
        void onCacheCurrent(String clarity);

        void onCacheAll(String clarity);
    }
}
