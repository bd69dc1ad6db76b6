/*
 * Shows a dialog where the user picks a stream quality for one video and asks to cache it or the
 * whole set. onCreateDialog reads the "vid", "type" and "title" arguments, binds the views,
 * registers downloadListener with the shared DownloadManager and requests media play info. The
 * play-info response supplies a playAuth, startPlayWithAuth wraps it with the vid in a VidAuth for
 * prepareDownload, and onPrepared then stores the returned tasks and reveals one row per known
 * quality. The cache buttons pass the chosen quality string to the DownloadCallback and dismiss,
 * so setCallback must be called before the user can press them.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class CenterDownloadDialogFragment extends DialogFragment implements View.OnClickListener {
    private LinearLayout fdLayout;
    private LinearLayout hdLayout;
    private LinearLayout ldLayout;
    private LinearLayout sdLayout;
    private LinearLayout odLayout;
    private LinearLayout twoKLayout;
    private LinearLayout fourKLayout;
    private TextView fdText;
    private TextView hdText;
    private TextView ldText;
    private TextView sdText;
    private TextView odText;
    private TextView twoKText;
    private TextView fourKText;
    private TextView cacheCurrentText;
    private TextView cacheAllText;
    private TextView titleText;
    private ImageView cancelView;
    private String videoId;
    /**
     * Task whose quality the cache buttons report; addItems sets it to the first prepared task and
     * a quality row click replaces it.
     */
    private DownloadTask selectedItem;
    /**
     * Taken from the "type" argument; the value "music" makes both cache buttons ignore the user's
     * quality choice.
     */
    private String streamType;
    private DialogInterface.OnDismissListener dismissListener;
    private String videoTitle;
    private DownloadManager downloadManager;
    /**
     * Grows with each onPrepared call and is never cleared, so tasks from repeated preparations
     * accumulate here.
     */
    private ArrayList<DownloadTask> downloadItems = new ArrayList<>();

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.fragment_dialog_download);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismiss(dialog);
                if (downloadListener != null){
                    DownloadManager.getInstance(getContext()).removeDownloadListener(downloadListener);
                }
            }
        });
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // All three arguments are read before bindViews, because bindViews puts videoTitle into
        // the title view.
        videoId = getArguments().getString("vid");
        streamType = getArguments().getString("type");
        videoTitle = getArguments().getString("title");
        bindViews(mDialog);
        downloadManager = DownloadManager.getInstance(getContext());
        // The listener is registered before the play info request, so onPrepared cannot fire
        // before anyone is listening. It is removed again in the fragment's onDismiss below.
        downloadManager.addDownloadListener(downloadListener);
        // Starts the chain playAuthCallback → startPlayWithAuth → prepareDownload → onPrepared,
        // which fills the quality rows.
        ApiClient.getMediaPlayInfo(videoId, playAuthCallback);
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (downloadManager != null) {
            downloadManager.removeDownloadListener(downloadListener);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Only onPrepared acts; progress, state and error events for tasks are received but ignored,
     * since the dialog only chooses a quality.
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onPrepared(List<DownloadTask> downloadTasks) {
            addItems(downloadTasks);
            // Runs after addItems so the rows are built from the list that now includes the new
            // tasks.
            updateStreamVisibility();
        }

        @Override
        public void onError(DownloadTask downloadTask, ErrorCode errorCode, String message, String status) {

        }

        @Override
        public void onStart(DownloadTask downloadTask) {

        }

        @Override
        public void onProgress(DownloadTask downloadTask, int progress) {

        }

        @Override
        public void onStop(DownloadTask downloadTask) {

        }

        @Override
        public void onCompletion(DownloadTask downloadTask) {

        }

        @Override
        public void onWait(DownloadTask downloadTask) {

        }

        @Override
        public void onDelete(DownloadTask downloadTask) {

        }

        @Override
        public void onUpdate(DownloadTask downloadTask) {

        }

        @Override
        public void onCancel(DownloadTask downloadTask) {

        }
    };

    /**
     * The parameter is the prepared task list, not the manager field. A null list shows a long
     * toast and returns, leaving selectedItem and downloadItems as they were; otherwise every task
     * is appended and the first one becomes the default selection.
     */
    private void addItems(List<DownloadTask> downloadManager) {
        if (downloadManager == null) {
            Toast.makeText(getContext(), "无权限下载", Toast.LENGTH_LONG).show();
            return;
        }
        for (DownloadTask task : downloadManager) {
            downloadItems.add(task);
        }
        selectedItem = downloadManager.get(0);
    }

    /**
     * 获取playAuth后准备下载
     */
    private x playAuthCallback = new x() {
        // Overload taking a Throwable: it only hands the status and body to handleError with flag
        // 0, so an expired token leads to the login screen.
        @Override
        public void a(int statusCode, e_2[] headerEntries, String responseString, Throwable error) {
            handleError(statusCode, responseString, 0);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // The response string is parsed into AiyunPlay and the nested playAuth is passed on to
            // start preparation.
            AiyunPlay aiyunPlay = JsonUtil.parseObject(responseString, AiyunPlay.class);
            String playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
            startPlayWithAuth(playAuth);
        }
    };

    /**
     * 刷新access_token的回调
     */
    protected x accessTokenCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headerEntries, String responseString, Throwable error) {
            handleError(statusCode, responseString, 0);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String body) {
            String token = JsonUtil.parseMap(body).get("access_token").toString();
            AppContext.getInstance().setAccessToken(token);
            ApiClient.getMediaPlayInfo(videoId, playAuthCallback);
        }
    };


    /**
     * The VidAuth pairs the vid from the arguments with the playAuth just received; the prepared
     * tasks come back through downloadListener.onPrepared.
     */
    private void startPlayWithAuth(String playAuth) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        //准备下载
        downloadManager.prepareDownload(vidAuth);
    }

    /**
     * flag 0 401则跳转登录页面
     * flag 1 401则重新刷新token
     *
     * @param code
     * @param body
     * @param flag
     */
    public void handleError(int code, String body, int flag) {
        // Nothing happens unless the body parses, the code is 401 and the error description
        // contains "expired". For example code 401 with "token expired" and flag 0 opens the login
        // screen, while a 500 or a 401 with another description is ignored. The calls in this
        // class pass flag 0.
        ErrorMessage errorMessage = JsonUtil.parseObject(body, ErrorMessage.class);
        if (errorMessage != null && code == 401 && errorMessage.getError_description().contains("expired")) {
//            token过期
            if (flag == 0) {
                LoginNavigator.startLoginActivity(getActivity());
            } else {
                ApiClient.refreshTokenWithCallback(accessTokenCallback);
            }
        }
    }

    /**
     * Each quality text view, the cancel icon and both cache buttons route clicks to onClick; the
     * row layouts are kept so their visibility and background can change.
     */
    private void bindViews(Dialog mDialog) {
        fdLayout = (LinearLayout) mDialog.findViewById(R.id.fl_ll);
        hdLayout = (LinearLayout) mDialog.findViewById(R.id.hd_ll);
        ldLayout = (LinearLayout) mDialog.findViewById(R.id.ld_ll);
        sdLayout = (LinearLayout) mDialog.findViewById(R.id.sd_ll);
        odLayout = (LinearLayout) mDialog.findViewById(R.id.od_ll);
        twoKLayout = (LinearLayout) mDialog.findViewById(R.id.erk_ll);
        fourKLayout = (LinearLayout) mDialog.findViewById(R.id.sik_ll);
        fdText = (TextView) mDialog.findViewById(R.id.fl_tv);
        fdText.setOnClickListener(this);
        hdText = (TextView) mDialog.findViewById(R.id.hd_tv);
        hdText.setOnClickListener(this);
        ldText = (TextView) mDialog.findViewById(R.id.ld_tv);
        ldText.setOnClickListener(this);
        sdText = (TextView) mDialog.findViewById(R.id.sd_tv);
        sdText.setOnClickListener(this);
        odText = (TextView) mDialog.findViewById(R.id.od_tv);
        odText.setOnClickListener(this);
        twoKText = (TextView) mDialog.findViewById(R.id.erk_tv);
        twoKText.setOnClickListener(this);
        fourKText = (TextView) mDialog.findViewById(R.id.sik_tv);
        fourKText.setOnClickListener(this);
        cancelView = (ImageView) mDialog.findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(this);
        cacheCurrentText = (TextView) mDialog.findViewById(R.id.cache_cur_tv);
        cacheCurrentText.setOnClickListener(this);
        cacheAllText = (TextView) mDialog.findViewById(R.id.cach_all_tv);
        cacheAllText.setOnClickListener(this);
        titleText = (TextView) mDialog.findViewById(R.id.tv_title);
        titleText.setText(videoTitle);
    }

    /**
     * Receives the quality string chosen in the dialog: onDownloadSelected for the current item,
     * onDownloadAll for the whole set.
     */
    public interface DownloadCallback {
        public void onDownloadSelected(String type);

        public void onDownloadAll(String type);
    }

    private DownloadCallback callback;

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }


    /**
     * Each task's quality string ("LD", "FD", "HD", "4K", "SD", "OD", "2K") picks which row is
     * made visible and which text view gets the task as its tag. Unknown qualities are skipped,
     * and if two tasks share a quality the later one overwrites the tag.
     */
    private void updateStreamVisibility() {
        if (downloadItems.size() > 0) {
            for (DownloadTask item : downloadItems
                    ) {
                if (item.getQuality().equals("LD")) {
                    ldLayout.setVisibility(View.VISIBLE);
                    ldText.setTag(item);
                }else if (item.getQuality().equals("FD")) {
                    fdLayout.setVisibility(View.VISIBLE);
                    fdText.setTag(item);
                }else if (item.getQuality().equals("HD")) {
                    hdLayout.setVisibility(View.VISIBLE);
                    hdText.setTag(item);
                }else if (item.getQuality().equals("4K")) {
                    fourKLayout.setVisibility(View.VISIBLE);
                    fourKText.setTag(item);
                }else if (item.getQuality().equals("SD")) {
                    sdLayout.setVisibility(View.VISIBLE);
                    sdText.setTag(item);
                }else if (item.getQuality().equals("OD")) {
                    odLayout.setVisibility(View.VISIBLE);
                    odText.setTag(item);
                }else if (item.getQuality().equals("2K")) {
                    twoKLayout.setVisibility(View.VISIBLE);
                    twoKText.setTag(item);
                }
            }
        }


    }


    @Override
    public void onClick(View v) {
        // This switch handles the cancel and cache buttons; the second switch handles the quality
        // rows. The ids differ, so a click matches at most one case across both.
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;
            case R.id.cache_cur_tv:
                downloadCurrent();
                break;
            case R.id.cach_all_tv:
                downloadAll();
                break;

        }
        switch (v.getId()) {
            case R.id.fl_tv:
                // selectStream resets every row background first, so the highlight set on the next
                // line survives; doing it in the other order would clear the row just chosen. The
                // tag is the task stored by updateStreamVisibility.
                selectStream((DownloadTask) fdText.getTag(),fdText.getText().toString());
                fdLayout.setBackgroundResource(R.drawable.stream_bg);
                break;
            case R.id.hd_tv:
                selectStream((DownloadTask) hdText.getTag(),hdText.getText().toString());
                hdLayout.setBackgroundResource(R.drawable.stream_bg);
                break;
            case R.id.ld_tv:
                selectStream((DownloadTask) ldText.getTag(),ldText.getText().toString());
                ldLayout.setBackgroundResource(R.drawable.stream_bg);
                break;
            case R.id.sd_tv:
                selectStream((DownloadTask) sdText.getTag(),sdText.getText().toString());
                sdLayout.setBackgroundResource(R.drawable.stream_bg);
                break;
            case R.id.od_tv:
                selectStream((DownloadTask) odText.getTag(),odText.getText().toString());
                odLayout.setBackgroundResource(R.drawable.stream_bg);
                break;
            case R.id.erk_tv:
                selectStream((DownloadTask) twoKText.getTag(),twoKText.getText().toString());
                twoKLayout.setBackgroundResource(R.drawable.stream_bg);
                break;
            case R.id.sik_tv:
                selectStream((DownloadTask) fourKText.getTag(),fourKText.getText().toString());
                fourKLayout.setBackgroundResource(R.drawable.stream_bg);
                break;
        }
    }

    /**
     * Returns all seven rows to the plain background so only one row looks selected at a time.
     */
    private void resetStreamBackgrounds() {
        fdLayout.setBackgroundResource(R.color.white_ee);
        hdLayout.setBackgroundResource(R.color.white_ee);
        ldLayout.setBackgroundResource(R.color.white_ee);
        sdLayout.setBackgroundResource(R.color.white_ee);
        odLayout.setBackgroundResource(R.color.white_ee);
        twoKLayout.setBackgroundResource(R.color.white_ee);
        fourKLayout.setBackgroundResource(R.color.white_ee);
    }

    /**
     * streamName is accepted but only the task is used; it becomes the item the cache buttons
     * report.
     */
    private void selectStream(DownloadTask stream, String streamName) {
        selectedItem = stream;
        resetStreamBackgrounds();
    }


    /**
     * For "music" the first prepared task's quality is used regardless of the selection, and with
     * no prepared tasks the click does nothing and the dialog stays open. Otherwise the selected
     * task's quality is sent, or "FD" from createDefaultItem when no task was selected yet.
     */
    private void downloadCurrent() {

        if (streamType.equals("music")) {
            if (downloadItems.size() > 0) {
                callback.onDownloadSelected(downloadItems.get(0).getQuality());
                dismiss();
            }
        } else {
            if (selectedItem == null) {
                // selectedItem is only null here when no non-empty task list has arrived, so the
                // dialog falls back to a default quality instead of waiting.
                DownloadTask downloadTask = createDefaultItem();
                callback.onDownloadSelected(downloadTask.getQuality());
                dismiss();
            } else {
                callback.onDownloadSelected(selectedItem.getQuality());
                dismiss();
            }
        }
    }

    /**
     * Builds an "FD" m3u8 task for the current vid with flag 1; downloadCurrent reads only its
     * quality.
     */
    private DownloadTask createDefaultItem() {
        DownloadTask item =new DownloadTask();
        item.setQuality("FD");
        item.setFlag(1);
        item.setVid(videoId);
        item.setFormat("m3u8");
        return item;
    }

    /**
     * Unlike downloadCurrent, "music" always reports "FD", and so does any other type until a task
     * has been selected or prepared.
     */
    private void downloadAll() {
        if (streamType.equals("music")) {
            callback.onDownloadAll("FD");
            dismiss();
        } else {
            if (selectedItem == null) {
                callback.onDownloadAll("FD");
                dismiss();
            } else {
                callback.onDownloadAll(selectedItem.getQuality());
                dismiss();
            }
        }
    }
}
