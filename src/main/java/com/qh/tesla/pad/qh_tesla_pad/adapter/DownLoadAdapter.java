/*
 * Shows download tasks as RecyclerView rows. bindHolder sets each row's status text, icon and
 * progress from the task's status, and takes the title and cover from the GreenDaoManager record
 * for the task's vid. Tapping the status icon starts or stops the task through DownloadManager, or
 * for Error and Prepare asks ApiClient for play info. retryCallback then stores the returned
 * playAuth and restartDownload re-adds a fresh task. The click handlers write vid and lastTask
 * before the request is sent, because the callbacks and handleError read that shared state later.
 * handleError refreshes the token or logs out on an expired 401, and on 429 it re-requests the
 * play URL after 800 ms.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.source.VidAuth;
import com.bumptech.glide.Glide;
import com.c.a.a.x;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;
import com.qh.tesla.pad.qh_tesla_pad.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qhtesla.th.greeandao.CachedMedia;

public class DownLoadAdapter extends RecyclerView.Adapter<DownLoadAdapter.SimpleViewHolder>{
    private Context context;
    private List<DownloadTask> items;
    /**
     * retryCallback restarts and removes the first entry of this list before it falls back to
     * lastTask.
     */
    private List<DownloadTask> pendingTasks = new ArrayList<>();
    private boolean editMode;
    private ItemActionListener actionListener;
    private CheckBoxClickListener checkBoxListener;
    private DownloadManager downloadManager;
    /**
     * Seeded with false for each index of the initial list in the constructor.
     */
    private HashMap<Integer, Boolean> checkStates = new HashMap<>();
    private HashMap<DownloadTask, VidAuth> authMap;
    private boolean loaded = false;
    /**
     * Each distinct swipe layout met while binding, added once even when a holder is bound many
     * times.
     */
    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();
    /**
     * Rounded-corner transform with radius 10, used only for the Glide placeholder when no cached
     * record exists.
     */
    private RoundTransform cornerTransform;
    /**
     * The task whose status icon was tapped last. retryCallback restarts it when pendingTasks is
     * empty. It starts as an empty DownloadTask.
     */
    private DownloadTask lastTask = new DownloadTask();
    /**
     * vid of the last Error or Prepare tap. tokenCallback and the 429 retry in handleError read
     * it.
     */
    private String vid;
    /**
     * Written by the three-argument override of both playAuthCallback and retryCallback, and read
     * by restartDownload when it builds the VidAuth.
     */
    private String playAuth;

    private boolean showCheckBox = false;
    private boolean allChecked = false;

    /**
     * Maps each bound position to holder.getPosition() at the moment it was bound.
     */
    HashMap<Integer, Integer> positionMap = new HashMap<>();

    /**
     * Every holder createHolder has made. setItems walks this list to rebind only the rows whose
     * menu is closed.
     */
    ArrayList<SimpleViewHolder> holders = new ArrayList<>();
    int holderCount = 0;
    /**
     * Starts at -1, so the first setItems call always takes the full notifyDataSetChanged path.
     */
    private int shownCount = -1;

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, final int position) {
        bindHolder(viewHolder, position);
    }

    @Override
    public DownLoadAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * 自定义接口，用于回调按钮点击事件
     */
    public interface ItemActionListener{
        void onItemClick(Media media);
        void onTaskAction(DownloadTask task);
    }

    public interface CheckBoxClickListener {
        void onCheckChanged(int position, boolean isChecked);
    }

    /**
     * The list is held by reference: deleting a row removes it from the caller's list too.
     */
    public DownLoadAdapter(Context context, List<DownloadTask> items, ItemActionListener actionListener, 
                           DownloadManager downloadManager, HashMap<DownloadTask, VidAuth> authMap) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
        this.downloadManager = downloadManager;
        this.authMap = authMap;
        initCheckStates();
        cornerTransform = new RoundTransform(context, 10);
    }

    private void initCheckStates() {
        for (int i = 0; i < items.size(); i++) {
            checkStates.put(i, false);
        }
    }

    public SimpleViewHolder createHolder(ViewGroup viewGroup, int i) {
        holderCount++;
        SimpleViewHolder holder = new SimpleViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.download_item, viewGroup, false));
        holders.add(holder);
        return holder;
    }

    /**
     * The position is stored as the itemView tag, and the checkbox listener in SimpleViewHolder
     * reads it back from there.
     */
    public void bindHolder(final SimpleViewHolder holder, final int position){
        positionMap.put(position, holder.getPosition());

        holder.itemView.setTag(position);

        SwipeItemLayout swipeItemLayout = holder.swipeLayout;
        if (!swipeLayouts.contains(swipeItemLayout)) {
            swipeLayouts.add(swipeItemLayout);
        }
        swipeItemLayout.setEdit(editMode);

        // Each branch sets only some views, and Idle sets none; any view a branch leaves alone
        // keeps what an earlier bind of this recycled holder gave it.
        final DownloadTask task = items.get(position);
        holder.titleText.setText(task.getTitle());
        if (task.getStatus() == DownloadTask.DownloadStatus.Wait ||
                task.getStatus() == DownloadTask.DownloadStatus.Prepare) {
            holder.statusText.setText("等待中");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.btn_cache_download);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (task.getStatus() == DownloadTask.DownloadStatus.Stop) {
            holder.statusText.setText("暂停中");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.btn_cache_download);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (task.getStatus() == DownloadTask.DownloadStatus.Error) {
            holder.statusText.setText("网络出错");
            holder.statusText.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.btn_cache_restart);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else if (task.getStatus() == DownloadTask.DownloadStatus.Start) {
            holder.statusText.setVisibility(View.GONE);
            holder.statusIcon.setImageResource(R.drawable.btn_cache_pause);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            // Progress is a percentage scaled by 0.01: a size of 1000 at progress 40 passes 400.0
            // and 1000 to FileUtils.formatSize, giving "formatted 400 / formatted 1000".
            holder.sizeText.setText(FileUtils.formatSize(task.getSize() * (task.getProgress() * 0.01)) + "/" + FileUtils.formatSize(task.getSize()));
            holder.progressBar.setProgress(task.getProgress());
        } else if (task.getStatus() == DownloadTask.DownloadStatus.Complete) {
            holder.infoLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.sizeText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("完成");
            holder.statusIcon.setVisibility(View.GONE);
        } else if (task.getStatus() == DownloadTask.DownloadStatus.Idle) {

        }

        // When a cached record exists, its name replaces the task title set above.
        CachedMedia cachedMedia = GreenDaoManager.getInstance().getMediaByVid(task.getVid());
        if (cachedMedia != null) {
            holder.titleText.setText(cachedMedia.getName());
            Uri uri = Uri.parse(cachedMedia.getPictureUrl());
            // The Uri kept in the view tag lets a rebind skip reloading when the same picture is
            // already shown, so refreshes during download don't restart the image.
            if (!holder.coverImage.getHierarchy().hasImage() || !uri.equals(holder.coverImage.getTag())) {
                holder.coverImage.setTag(uri);
                holder.coverImage.setImageURI(uri);
                com.facebook.drawee.controller.AbstractDraweeController controller =
                        com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
                holder.coverImage.setController(controller);
                ImageViewHelper.applyRounding(holder.coverImage);
            }
        } else {
            // Without a cached record the cover shows only the loading drawable, rounded by
            // cornerTransform.
            Glide.with(context).load(R.drawable.medialoading).transform(cornerTransform).placeholder(R.drawable.medialoading).into(holder.coverImage);
        }

        // Type 0 shows the video icon; any other type, or no record at all, shows the music icon.
        if (cachedMedia != null && cachedMedia.getType() == 0 ) {
            holder.typeIcon.setImageResource(R.drawable.icon_media_video);
        } else {
            holder.typeIcon.setImageResource(R.drawable.icon_media_music);
        }

        if (showCheckBox) {
            holder.deleteCheck.setVisibility(View.VISIBLE);
        } else {
            holder.deleteCheck.setVisibility(View.GONE);
        }
        // Every bound row follows allChecked. A setChecked that changes the box fires
        // checkBoxListener with this row's tagged position.
        if (allChecked) {
            holder.deleteCheck.setChecked(true);
        } else {
            holder.deleteCheck.setChecked(false);
        }

        // All click and touch handlers are attached only when an action listener was given.
        if(actionListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    Media media = new Media();
                    actionListener.onItemClick(media);
                }
            });
            // In edit mode, down, up and move events are consumed so the row cannot be swiped;
            // otherwise returning false leaves the gesture to the layout.
            swipeItemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_MOVE:
                            if (editMode == true) {
                                return true;
                            }
                    }
                    return false;
                }
            });
            // The listener is told first and lastTask is recorded before dispatching, so
            // retryCallback restarts this task when its reply arrives.
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onTaskAction(task);
                    lastTask = task;
                    if (task.getStatus() == DownloadTask.DownloadStatus.Wait) {
                        downloadManager.startDownload(task);
                    } else if (task.getStatus() == DownloadTask.DownloadStatus.Stop) {
                        downloadManager.startDownload(task);
                    } else if (task.getStatus() == DownloadTask.DownloadStatus.Error) {
                        // Like Prepare: a fresh play auth for this task first, which
                        // retryCallback stores before it restarts the task.
                        vid = task.getVid();
                        ApiClient.getMediaPlayInfo(task.getVid(), retryCallback);
                    } else if (task.getStatus() == DownloadTask.DownloadStatus.Start) {
                        downloadManager.stopDownload(task);
                    } else if (task.getStatus() == DownloadTask.DownloadStatus.Prepare) {
                        vid = task.getVid();
                        ApiClient.getMediaPlayInfo(task.getVid(), retryCallback);
                    }
                }
            });
            // A running task is stopped before it is removed. The position comes from
            // getAdapterPosition at click time, because earlier removals may have shifted this row
            // since it was bound.
            holder.rightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (task.getStatus() == DownloadTask.DownloadStatus.Start) {
                        downloadManager.stopDownload(task);
                    }
                    downloadManager.removeDownload(task);
                    int position = holder.getAdapterPosition();
                    items.remove(position);
                    notifyItemRemoved(position);
                    // Rows after the removed one are rebound so that their tags and captured
                    // positions move down by one. Example: removing index 1 of 4 leaves 3, so rows
                    // 1 and 2 are refreshed. Removing the last row skips this step.
                    if (position != items.size()) {
                        notifyItemRangeChanged(position, items.size() - position);
                    }
                    // An emptied list is announced with the "action.cache.clear" broadcast.
                    if (items.size() == 0) {
                        Intent intent = new Intent("action.cache.clear");
                        context.sendBroadcast(intent);
                    }
                    holder.swipeLayout.close();
                }
            });
        }
    }

    /**
     * For each listed task that shares the given task's vid, the given task is removed from the
     * manager. A new task is then built from its quality, vid, format and cover. playAuth must
     * already hold the value stored by retryCallback.
     */
    private void restartDownload(DownloadTask downloadTask) {
        //移除task
        List<DownloadTask> taskList = downloadManager.getDownloadList();
        for (DownloadTask t : taskList) {
            if (t.getVid().equals(downloadTask.getVid())) {
                downloadManager.removeDownload(downloadTask);
            }
        }

        DownloadTask newTask = new DownloadTask();
        newTask.setQuality(downloadTask.getQuality());
        newTask.setVid(downloadTask.getVid());
        newTask.setFormat(downloadTask.getFormat());
        newTask.setCoverUrl(downloadTask.getCoverUrl());
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(downloadTask.getVid());
        // The playAuth that retryCallback has just stored from this task's play info.
        vidAuth.setPlayAuth(playAuth);
        newTask.setVidAuth(vidAuth);

        enqueueDownload(newTask);
    }

    private void enqueueDownload(DownloadTask task) {
        // Hands the task to DownloadManager.addDownload with 0 as its second argument.
        downloadManager.addDownload(task, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only rows whose swipe menu is closed are rebound, at their holders' positions, so an open
     * menu stays open. A list of another length rebinds every row.
     */
    public void setItems(List<DownloadTask> items) {
        this.loaded = true;
        this.items = items;
        // Example: with 5 rows shown, a new list of 5 refreshes only the closed rows; a list of 4
        // sets shownCount to 4 and rebinds everything.
        if (items.size() != shownCount) {
            shownCount = items.size();
            notifyDataSetChanged();
            return;
        }
        for (SimpleViewHolder holder : holders) {
            // Holders not attached to a position report NO_POSITION and are skipped.
            if (holder.swipeLayout.isOpen() == false && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                notifyItemChanged(holder.getAdapterPosition());
            }
        }
    }

    /**
     * Rebinds every row so that each checkbox picks up the new visibility.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so that each checkbox is set to the new flag.
     */
    public void setAllChecked(boolean isAllChecked) {
        this.allChecked = isAllChecked;
        notifyDataSetChanged();
    }

    public void setOnCheckBoxClickListener(CheckBoxClickListener checkBoxClickListener) {
        this.checkBoxListener = checkBoxClickListener;
    }
    public class SimpleViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        SimpleDraweeView coverImage;
        TextView sizeText;
        SeekBar progressBar;
        RelativeLayout infoLayout;
        TextView statusText;
        ImageView statusIcon;
        ImageView typeIcon;
        SwipeItemLayout swipeLayout;
        View rightMenu;
        CheckBox deleteCheck;

        /**
         * The checkbox listener reads its row position from the itemView tag, which is set in
         * bindHolder. checkBoxListener must be set before any box changes, including changes made
         * during binding.
         */
        SimpleViewHolder(final View v){
            super(v);
            swipeLayout = (SwipeItemLayout) v.findViewById(R.id.edit_layout);
            titleText = (TextView) v.findViewById(R.id.item_download_tv);
            coverImage = (SimpleDraweeView) v.findViewById(R.id.item_download_img);
            sizeText = (TextView) v.findViewById(R.id.download_media_size);
            progressBar = (SeekBar) v.findViewById(R.id.download_media_pb);
            infoLayout = (RelativeLayout) v.findViewById(R.id.download_media_file_info);
            statusText = (TextView) v.findViewById(R.id.download_media_status);
            statusIcon = (ImageView) v.findViewById(R.id.download_media_status_iv);
            typeIcon = (ImageView) v.findViewById(R.id.iv_media_type);
            rightMenu = v.findViewById(R.id.right_menu);
            deleteCheck = (CheckBox) v.findViewById(R.id.cb_edit_delete);
            deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkBoxListener.onCheckChanged((Integer) v.getTag(), isChecked);
                }
            });
        }
    }

    /**
     * The four-argument override sends the status and body to handleError with retryType 8. The
     * three-argument override parses AiyunPlay and only stores playAuth; nothing is restarted.
     */
    private x playAuthCallback = new x(){
        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString, Throwable throwable) {
            handleError(statusCode, responseString, 8);
        }

        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString) {
            AiyunPlay playInfo = JsonUtil.fromJson(responseString, AiyunPlay.class);
            playAuth = playInfo.getPlayAuth().getPlayAuth();
        }
    };

    /**
     * The four-argument override uses retryType 9. The three-argument override stores playAuth and
     * then restarts the first pending task, or lastTask when none is pending.
     */
    private x retryCallback = new x(){
        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString, Throwable throwable) {
            handleError(statusCode, responseString, 9);
        }

        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString) {
            AiyunPlay playInfo = JsonUtil.fromJson(responseString, AiyunPlay.class);
            playAuth = playInfo.getPlayAuth().getPlayAuth();
            if (pendingTasks.size() > 0) {
                restartDownload(pendingTasks.get(0));
                pendingTasks.remove(0);
            } else {
                restartDownload(lastTask);
            }
        }
    };

    /**
     * Its four-argument override uses retryType 0, so an expired 401 during a token refresh logs
     * out instead of refreshing again. The three-argument override saves the new access_token in
     * AppContext and re-requests the play URL for vid.
     */
    protected x tokenCallback = new x(){
        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString, Throwable throwable) {
            handleError(statusCode, responseString, 0);
        }

        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseString) {
            HashMap<String, Object> tokenMap = JsonUtil.toMap(responseString);
            String accessToken = tokenMap.get("access_token").toString();
            AppContext.getInstance().setAccessToken(accessToken);
            ApiClient.getMediaPlayUrl(vid, playAuthCallback);
        }
    };

    /**
     * A 401 whose description contains "expired" logs out and opens login when retryType is 0, and
     * refreshes the token otherwise. The 429 check runs whether or not the body parsed. It always
     * retries the play URL for the current vid through playAuthCallback, whatever the retryType.
     */
    public void handleError(int statusCode, String res, int retryType) {
        ErrorMessage errorMessage = JsonUtil.fromJson(res, ErrorMessage.class);
        if (errorMessage != null) {
            if (statusCode == 401 && errorMessage.getError_description().contains("expired")) {
                if (retryType == 0) {
                    AppContext.getInstance().logout();
                    LoginNavigator.startLoginActivity(context);
                } else {
                    ApiClient.refreshToken(tokenCallback);
                }
            }
        }
        if (statusCode == 429) {
            // Handler() with no argument is bound to the calling thread's Looper, so the retry
            // runs 800 ms later on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getMediaPlayUrl(vid, playAuthCallback);
                }
            }, 800);
        }
    }
}
