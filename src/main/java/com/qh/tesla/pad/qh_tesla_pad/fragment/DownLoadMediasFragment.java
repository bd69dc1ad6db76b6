/*
 * Shows the downloaded media of one album, named by the "title" and "albumId" fragment arguments.
 * From this list the user can play an item, delete it, or select several items and delete them
 * together. The user can also queue every media of the album that is neither downloaded nor
 * already queued, at a chosen quality. onCreateView binds the views and then calls onRefresh,
 * which loads the lists from GreenDaoManager and builds the adapter. Adapter checkbox callbacks
 * and the select-all box fill selectedMedias, which removeSelected consumes and clears. Each
 * deletion removes the file, resets the stored download state, drops download tasks with the same
 * vid and sends an "action.Delete" or "action.Delete.All" broadcast.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.VidAuth;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.DownLoadMediaAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;

public class DownLoadMediasFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, DownLoadMediaAdapter.CheckBoxChangedListener {
    private TextView rightTextView;
    private CheckBox allCheckBox;
    private TextView deleteView;
    private TextView titleView;
    private TextView cacheAllView;
    private RelativeLayout selectAllLayout;
    private RecyclerView recyclerView;
    private DownLoadMediaAdapter adapter;
    private String title;
    private int albumId;
    /**
     * True while the list shows checkboxes; flipped by toggleEditMode and set back to false by
     * deleteSelected when items remain.
     */
    private boolean editMode;
    /**
     * Downloaded media of this album that back the adapter; replaced in onRefresh and in onResume,
     * and shrunk by removeSelected.
     */
    private List<CachedMedia> mediaList = new ArrayList<>();
    private List<CachedMedia> albumMedias = new ArrayList<>();
    /**
     * Items ticked in edit mode; onCheckChanged skips items already present, and the select-all
     * box clears the list before copying mediaList into it.
     */
    private List<CachedMedia> selectedMedias = new ArrayList<>();
    /**
     * Static, so the last play auth stored by playAuthCallback is shared by every instance of this
     * fragment.
     */
    private static String playAuth = "";
    private String currentVid;
    /**
     * Album media not yet downloaded or queued, computed by cacheRemainingMedias; vidAuthCallback
     * reads its first element.
     */
    private List<CachedMedia> pendingMedias;
    private com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager downloadManager;
    private PopupWindow popupWindow;
    private View popupView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_download_medias, container, false);
        // onViewReady must run before onRefresh, because onRefresh writes to titleView and
        // recyclerView.
        onViewReady(view);
        onRefresh();
        return view;
    }

    @Override
    public void onViewReady(View view) {
        super.onViewReady(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.download_recyclerView);
        rightTextView = (TextView) view.findViewById(R.id.download_media_right_txt);
        // Clicks on the edit text, the delete button and the cache-all text all go to onClick,
        // which switches on the view id.
        rightTextView.setOnClickListener(this);
        allCheckBox = (CheckBox) view.findViewById(R.id.download_media_all);
        allCheckBox.setOnCheckedChangeListener(this);
        deleteView = (TextView) view.findViewById(R.id.download_media_delete);
        deleteView.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.download_media_title);
        cacheAllView = (TextView) view.findViewById(R.id.tv_cache_all);
        cacheAllView.setOnClickListener(this);
        selectAllLayout = (RelativeLayout) view.findViewById(R.id.rl_select_all);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // downloadListener is registered here and removed in onDestroyView, and also when the user
        // confirms caching in the popup.
        downloadManager = DownloadManager.getInstance(getContext());
        downloadManager.addDownloadListener(downloadListener);
        // getArguments is dereferenced directly, so the fragment must be given arguments holding
        // "title" and "albumId" before it is shown.
        title = getArguments().getString("title");
        albumId = getArguments().getInt("albumId");
        titleView.setText(title);
        // mediaList holds only this album's downloaded items, while albumMedias holds every media
        // of the album.
        mediaList = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(albumId);
        albumMedias = GreenDaoManager.getInstance().getMediasByAlbum(albumId);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        adapter = new DownLoadMediaAdapter(getActivity(), mediaList, new DownLoadMediaAdapter.MediaActionListener() {
            @Override
            public void onItemClick(CachedMedia media) {
                // Copies the cached record into a MediaPub for the player; the vid serves as both
                // data path and origin URL. setMediaPub must come before playVideo.
                MediaPub mediaPub = new MediaPub();
                mediaPub.setId(media.getMediaId());
                mediaPub.setMedPubId(media.getMedPubId());
                mediaPub.setDataPath(media.getVid());
                mediaPub.setCopyright(media.getCopyright());
                mediaPub.setName(media.getName());
                mediaPub.setDescription(media.getDescription());
                mediaPub.setAlbumId(media.getAlbumId());
                mediaPub.setType(media.getType());
                mediaPub.setPictureUrl(media.getPictureUrl());
                mediaPub.setTimeUpdated(media.getTimeUpdated());
                mediaPub.setOriginUrl(media.getVid());
                mediaPub.setYearMonth(media.getAlbumYearMonth());
                mediaPub.setVersion(media.getAlbumVersion());
                MediaPlayManager.getInstance(getActivity()).setMediaPub(mediaPub);
                MediaPlayManager.getInstance(getActivity()).playVideo();

            }

            @Override
            public void onItemDelete(CachedMedia media) {
                // Removes the file first and then resets the stored state by medPubId. Any queued
                // task whose vid matches is deleted, so the item is not downloaded again.
                FileUtils.deleteFile(new File(media.getDownloadPath()));
                GreenDaoManager.getInstance().resetDownloadState(media.getMedPubId());
                DownloadManager manager = DownloadManager.getInstance(mContext);
                for (DownloadTask task : manager.getDownloadTasks()) {
                    if (media.getVid().equals(task.getVid())) {
                        manager.deleteTask(task);
                    }
                }
                // The parent fragment must be a CacheFragment, or this cast throws
                // ClassCastException.
                CacheFragment cacheFragment = (CacheFragment) getParentFragment();
                cacheFragment.refreshMemoryInfo();
                Intent intent = new Intent("action.Delete");
                getActivity().sendBroadcast(intent);
            }
        });
        adapter.setOnCheckBoxChangedListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // confirmDeleteSelected asks for delete confirmation and cacheRemainingMedias opens
        // the quality popup for caching the whole album.
        switch (v.getId()) {
            case R.id.download_media_delete:
                confirmDeleteSelected();
                break;
            case R.id.download_media_right_txt:
                toggleEditMode();
                break;
            case R.id.tv_cache_all:
                cacheRemainingMedias();
                break;
        }
    }

    /**
     * Needs a network connection; without one it shows a toast and queues nothing.
     */
    private void cacheRemainingMedias() {
        if (!DeviceUtil.isNetworkAvailable()) {
            ToastUtil.showToast(getContext(), getResources().getString(R.string.no_net_tag));
            return;
        }
        // The album is taken from the albumId argument.
        pendingMedias = GreenDaoManager.getInstance().getMediasByAlbum(albumId);
        ConcurrentLinkedQueue<DownloadTask> downloadTasks = downloadManager.getDownloadTasks();
        // This list covers every album, but matching is done by vid, so only this album's pending
        // media are affected.
        List<CachedMedia> cachedMedias = GreenDaoManager.getInstance().getDownloadedMedias();
        for (int i = 0; i < cachedMedias.size(); i++) {
            for (int j = 0; j < pendingMedias.size(); j++) {
                if (cachedMedias.get(i).getVid().equals(pendingMedias.get(j).getVid())) {
                    pendingMedias.remove(j);
                }
            }
        }
        // Media with a task already in the download queue are removed as well. For example, with
        // 10 album media, 4 downloaded and 2 queued, about 4 remain pending.
        for (DownloadTask task : downloadTasks) {
            for (int i = 0; i < pendingMedias.size(); i++) {
                if (task.getVid().equals(pendingMedias.get(i).getVid())) {
                    pendingMedias.remove(i);
                }
            }
        }
        // An empty result means every media of the album is downloaded or queued, so no popup is
        // shown.
        if (pendingMedias.size() == 0) {
            Toast.makeText(getContext(), "当前正在缓存全集", Toast.LENGTH_SHORT).show();
            return;
        }
        // The popup fills the screen and shows the album title. A background drawable is set
        // together with setOutsideTouchable(true) so that a touch outside the popup can dismiss
        // it.
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.pop_select_clarity, null);
        popupWindow = new PopupWindow(getContext());
        popupView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ((TextView) popupView.findViewById(R.id.tv_title)).setText(title);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = getView();
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        final TextView fdView = (TextView) popupView.findViewById(R.id.tv_fd);
        fdView.setSelected(true);
        // A one-element array lets the anonymous listeners change the chosen quality; it starts as
        // "FD" to match fdView, which is marked selected just above.
        final String[] quality = {"FD"};
        final TextView ldView = (TextView) popupView.findViewById(R.id.tv_ld);
        final TextView sdView = (TextView) popupView.findViewById(R.id.tv_sd);
        // The three quality buttons act as a radio group: each click selects its own view, clears
        // the other two, and stores "FD", "LD" or "SD".
        fdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fdView.setSelected(true);
                ldView.setSelected(false);
                sdView.setSelected(false);
                quality[0] = "FD";
            }
        });
        ldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fdView.setSelected(false);
                ldView.setSelected(true);
                sdView.setSelected(false);
                quality[0] = "LD";
            }
        });
        sdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fdView.setSelected(false);
                ldView.setSelected(false);
                sdView.setSelected(true);
                quality[0] = "SD";
            }
        });
        // Queues pendingMedias at the current quality, then unregisters downloadListener from the
        // singleton before closing the popup.
        popupView.findViewById(R.id.tv_cache_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheMedias(quality[0], pendingMedias);
                DownloadManager manager = DownloadManager.getInstance(getContext());
                manager.removeDownloadListener(downloadListener);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog and a second thread dismisses it after 600 ms. Each
     * media is queued and also appended to AppContext's media list as a MediaPub holding only vid
     * and medPubId. The "cache_all" broadcast goes out at once, while the statistics thread is
     * still running.
     */
    private void cacheMedias(String defnition, List<CachedMedia> mediaList) {        //缓存专辑下载中和未下载的视频
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), null, "稍后...", false, false);
        Thread loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(600l);
                    progressDialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        loadingThread.start();
        for (CachedMedia media : mediaList) {
            cacheMedia(media, defnition);
            MediaPub mediaPub = new MediaPub();
            mediaPub.setDataPath(media.getVid());
            mediaPub.setMedPubId(media.getMedPubId());
            AppContext.getInstance().getMediaList().add(mediaPub);
        }
        final List<CachedMedia> finalPendingMedias = mediaList;
        final String finalDefnition = defnition;
        // Sends one download report per media. The thread sleeps 1000 ms before each report, so
        // three media are reported at about 1, 2 and 3 seconds.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (CachedMedia media : finalPendingMedias) {
                    try {
                        Thread.currentThread().sleep(1000l);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AlbumEntity albumEntity = GreenDaoManager.getInstance().getAlbumById(media.getAlbumId());
                    // The report uses media.getId() as the video id, not the vid.
                    int category = media.getType();
                    String date = media.getAlbumYearMonth();
                    String videoName = media.getName();
                    String videoId = media.getId() + "";
                    String categoryType = "";
                    // Album ids above AppContext.localIdOffset are reported as type "1" with the
                    // offset removed. If localIdOffset were 1000, album 1005 would be sent as type
                    // "1", id "5". Album 1000 would be sent as type "0", id "1000".
                    if (media.getAlbumId() > AppContext.localIdOffset) {
                        categoryType = "1";
                    } else {
                        categoryType = "0";
                    }
                    // getAlbumById must return an album for every queued media, or getName throws.
                    String categoryName = albumEntity.getName();
                    String categoryId = "";
                    if (media.getAlbumId() > AppContext.localIdOffset) {
                        categoryId = (media.getAlbumId() - AppContext.localIdOffset) + "";
                    } else {
                        categoryId = media.getAlbumId() + "";
                    }
                    String downloadQuality = finalDefnition;
                    StatisticsReporter.getInstance().reportDownload(category, date, videoName, videoId, categoryType, categoryName, categoryId, downloadQuality);
                }
            }
        });
        thread.start();
        Intent intent = new Intent();
        intent.setAction("cache_all");
        getContext().sendBroadcast(intent);

    }

    /**
     * Builds an m3u8 task with source type 1 for the media's vid and adds it with 0 as the second
     * argument. currentVid ends up holding the vid of the last media queued.
     */
    private void cacheMedia(CachedMedia media, String definition) {  //缓存视频
        currentVid = media.getVid();
        DownloadTask task = new DownloadTask();
        task.setQuality(definition);//清晰度：FD、LD、SD
        task.setSourceType(1);
        task.setVid(media.getVid());//文件的URL或VID
        task.setFormat("m3u8");
        downloadManager.addTask(task, 0);

    }

    /**
     * Nothing happens without a selection beyond a toast. The count shown is taken after a HashSet
     * drops duplicates, using CachedMedia's equals and hashCode. Deletion runs only when the
     * positive button is pressed.
     */
    private void confirmDeleteSelected() {
        if (selectedMedias.size() == 0) {
            Toast.makeText(getContext(), "请选择要删除的条目", Toast.LENGTH_SHORT).show();
            return;
        }
        List<CachedMedia> list = new ArrayList<CachedMedia>(new HashSet<CachedMedia>(selectedMedias));
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("已选中" + list.size() + "个文件确定删除？");
        builder.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        }).create().show();
    }

    /**
     * The list and files are removed first, and AppContext is marked paused. The selection bar and
     * delete button are then hidden.
     */
    private void deleteSelected() {
        removeSelected();
        AppContext.getInstance().setPaused(true);
        selectAllLayout.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
        // If items remain, the edit label is restored, edit mode is left, and the parent's memory
        // info is refreshed. If the album is now empty, the edit button is hidden and
        // "action.Delete.All" is broadcast instead.
        if (adapter.getItemCount() > 0) {
            rightTextView.setText("编辑");
            editMode = false;
            CacheFragment cacheFragment = (CacheFragment) getParentFragment();
            cacheFragment.refreshMemoryInfo();
            Intent intent = new Intent("action.Delete");
            getActivity().sendBroadcast(intent);
        } else {
            rightTextView.setVisibility(View.GONE);
            Intent intent = new Intent("action.Delete.All");
            getActivity().sendBroadcast(intent);

        }
    }


    /**
     * The adapter is updated and taken out of edit mode before any files are touched. Each
     * selected item then has its file deleted, its state reset by medPubId, and its matching tasks
     * deleted by vid.
     */
    private void removeSelected() {
        mediaList.removeAll(selectedMedias);
        adapter.setMediaList(mediaList);
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
        for (int i = 0; i < selectedMedias.size(); i++) {
            FileUtils.deleteFile(new File(selectedMedias.get(i).getDownloadPath()));
            GreenDaoManager.getInstance().resetDownloadState(selectedMedias.get(i).getMedPubId());
            DownloadManager downloadMgr = DownloadManager.getInstance(getContext());
            for (DownloadTask task : downloadMgr.getDownloadTasks()) {
                if (selectedMedias.get(i).getVid().equals(task.getVid())) {
                    downloadMgr.deleteTask(task);
                }
            }
        }
        // Clearing here makes the next selection start empty.
        selectedMedias.clear();
    }

    /**
     * Leaving edit mode hides the selection controls, clears every check, and shows cache-all only
     * when some album media are not downloaded. For example, an album of 10 with 10 downloaded
     * hides it, and 7 downloaded shows it. Entering edit mode shows the controls, hides cache-all
     * and refreshes the adapter.
     */
    private void toggleEditMode() {
        if (editMode) {
            selectAllLayout.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            rightTextView.setText("编辑");
            adapter.exitEditMode();
            // If the box was checked, this fires onCheckedChanged, which clears selectedMedias and
            // deselects the adapter.
            allCheckBox.setChecked(false);
            allCheckBox.setBackgroundResource(R.drawable.ic_checkbox_no);
            adapter.deselectAll();
            if (GreenDaoManager.getInstance().getMediasByAlbum(albumId).size() == mediaList.size()) {
                cacheAllView.setVisibility(View.GONE);
            } else {
                cacheAllView.setVisibility(View.VISIBLE);
            }
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            rightTextView.setText("取消");
            cacheAllView.setVisibility(View.GONE);
            adapter.refresh();
        }
        // The flag is flipped only after the branch, so the branch tests the old mode; the adapter
        // then gets the new mode.
        editMode = !editMode;
        adapter.setEditMode(editMode);
    }

    /**
     * Select-all box: checked replaces the selection with a copy of all of mediaList, and
     * unchecked empties it. The adapter is told to match in both cases.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectedMedias.clear();
            selectedMedias.addAll(mediaList);
            allCheckBox.setBackgroundResource(R.drawable.ic_checkbox_yes);
            adapter.selectAll();
        } else {
            selectedMedias.clear();
            allCheckBox.setBackgroundResource(R.drawable.ic_checkbox_no);
            adapter.deselectAll();
        }
    }

    /**
     * A checked item is added only if selectedMedias does not already contain it, by equals. An
     * unchecked item is removed by matching its vid.
     */
    @Override
    public void onCheckChanged(int position, boolean isChecked, CachedMedia cachedMedia) {
        if (isChecked) {
            if (selectedMedias.contains(cachedMedia)) {
                return;
            } else {
                selectedMedias.add(cachedMedia);
            }
        } else {
            for (int i = 0; i < selectedMedias.size(); i++) {
                if (selectedMedias.get(i).getVid().equals(cachedMedia.getVid())) {
                    selectedMedias.remove(i);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes cache-all visibility when the fragment returns, by comparing the album size
        // with the downloaded count.
        if (GreenDaoManager.getInstance().getMediasByAlbum(albumId).size() == mediaList.size()) {
            cacheAllView.setVisibility(View.GONE);
        } else {
            cacheAllView.setVisibility(View.VISIBLE);
        }
        // When AppContext reports that downloads changed, the list is reloaded and shown outside
        // edit mode. If no downloads remain, the cache-all, edit and title texts are hidden or
        // blanked.
        if(AppContext.getInstance().isDownloadsChanged()){
            mediaList = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(albumId);
            adapter.setMediaList(mediaList);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            if(mediaList.size() == 0) {
                cacheAllView.setVisibility(View.GONE);
                rightTextView.setVisibility(View.GONE);
                titleView.setText("");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view destroyed before onRefresh assigned downloadManager.
        if (downloadManager != null) {
            downloadManager.removeDownloadListener(downloadListener);
        }
    }

    /*
    * 下载回调监听
    * */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onAdd(DownloadTask task) {
        }

        @Override
        public void onStart(DownloadTask task) {

        }

        @Override
        public void onStop(DownloadTask downloadTask) {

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
        public void onRemove(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task, int progress) {

        }

        // Unregisters this listener and registers it again on the download manager: the first call
        // goes through getInstance and the second through the downloadManager field.
        @Override
        public void onError(DownloadTask task, ErrorCode e, String msg, String requestId) {
            DownloadManager manager = DownloadManager.getInstance(getContext());
            manager.removeDownloadListener(downloadListener);
            downloadManager.addDownloadListener(downloadListener);
        }

        @Override
        public void onPrepared(List<DownloadTask> tasks) {
            if (popupView == null) {
                return;
            }
        }
    };

    /**
     * On success, parses the response as AiyunPlay and stores its nested play auth in the static
     * playAuth; on failure, passes 8 to handleRequestError.
     */
    private x playAuthCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String result) {
            com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay aiyunPlay = JsonUtil.fromJson(result, com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay.class);
            playAuth = aiyunPlay.getPlayAuth().getPlayAuth();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String result, Throwable e) {
            handleRequestError(statusCode, result, 8);
        }
    };
    /**
     * Pairs the returned play auth with the vid of the first pending media and hands the VidAuth
     * to downloadManager. pendingMedias must be set and non-empty, or this throws.
     */
    private x vidAuthCallback = new x() {      //得到PlayAuth信息的回调处理
        @Override
        public void a(int statusCode, e_2[] headers, String result) {
            com.qh.tesla.pad.qh_tesla_pad.bean.AiyunPlay aiyunPlay = JsonUtil.fromJson(result, AiyunPlay.class);
            VidAuth vidAuth = new VidAuth();
            vidAuth.setVid(pendingMedias.get(0).getVid());
            vidAuth.setPlayAuth(aiyunPlay.getPlayAuth().getPlayAuth());
            downloadManager.setVidAuth(vidAuth);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String result, Throwable e) {

        }
    };
}
