/*
 * Lists unfinished downloads from the shared DownloadManager and lets the user start or stop all
 * of them, or enter an edit mode to select and delete tasks. Each onRefresh reloads the tasks,
 * restarts every one, rebuilds the adapter and registers downloadListener. Most listener callbacks
 * funnel into refreshTask, which updates matching rows in place and drops completed ones. The
 * stopped flag set by stopAll makes late progress events only mark tasks stopped. The
 * start/stop-all choice is stored under start_or_stop_all and read back when edit mode ends, and
 * emptying the list broadcasts action.cache.clear to hide the header.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.source.VidAuth;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.DownLoadAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadListener;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.RecyclerViewNoBugLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CachingFragment extends BaseFragment implements DownLoadAdapter.CheckBoxClickListener {


    private HashMap<DownloadTask, VidAuth> authCache;
    private RelativeLayout headLayout;
    private LinearLayout startAllLayout;
    private LinearLayout stopAllLayout;
    private LinearLayout selectAllLayout;
    private TextView editText;
    private TextView deleteText;
    private DownLoadAdapter adapter;
    private RecyclerView recyclerView;
    private CheckBox selectAllBox;// 全选按钮

    /**
     * The adapter's backing list. onCheckChanged indexes it by adapter position, so its order must
     * match the rows shown.
     */
    private List<DownloadTask> items = new ArrayList<>();
    private boolean loadingFlag = false;

    private DownloadManager downloadManager;
    /**
     * Set to true by stopAll and back to false by onRefresh, startAll or any item action;
     * onProgress checks it.
     */
    private boolean stopped = false;
    /**
     * Lets onResume skip the first resume, because onCreateView has just called onRefresh.
     */
    private boolean firstResume = true;


    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            // Later resumes reload the list and restart every task through onRefresh.
            onRefresh();
        }
        firstResume = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the receiver outlives each view.
        // This fragment also receives its own broadcast from deleteSelectedTasks.
        IntentFilter intentFilter = new IntentFilter("action.cache.clear");
        getActivity().registerReceiver(clearReceiver, intentFilter);
    }

    private boolean editMode = false; // 是否编辑状态
    private boolean allSelected = false; // 是否全选

    private List<DownloadTask> selectedItems = new ArrayList<>();// 选中的项


    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.cache.clear")) {
                // Hides headLayout, as deleteSelectedTasks and refreshTask also do when items
                // becomes empty.
                headLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // A new view is inflated on every call. onViewReady must bind it before onRefresh, which
        // uses the bound views.
        View rootView = inflater.inflate(R.layout.fragment_caching, parent, false);
        onViewReady(rootView);
        onRefresh();
        return rootView;
    }

    @Override
    public void onViewReady(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.caching_recyclerview);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Change animations are off, so the frequent progress updates rebind rows without a
        // cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);

        selectAllLayout = (LinearLayout)  rootView.findViewById(R.id.ll_select_all);
        selectAllLayout.setOnClickListener(this);
        startAllLayout = (LinearLayout)  rootView.findViewById(R.id.ll_start_download_all);
        startAllLayout.setOnClickListener(this);
        stopAllLayout = (LinearLayout)  rootView.findViewById(R.id.ll_stop_download_all);
        stopAllLayout.setOnClickListener(this);

        editText = (TextView) rootView.findViewById(R.id.tv_edit);
        editText.setOnClickListener(this);
        headLayout = (RelativeLayout)  rootView.findViewById(R.id.rl_cache_top_head);
        selectAllBox=(CheckBox)  rootView.findViewById(R.id.cb_select_all);

        deleteText = (TextView) rootView.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);

    }

    @Override
    public void onRefresh() {
        downloadManager = DownloadManager.getInstance(getActivity());
        // The listener is added on every refresh, and the matching removal is in onDestroyView.
        downloadManager.addDownloadListener(downloadListener);

        items.clear();
        items.addAll(downloadManager.getDownloadTasks());
        stopped = false;
        // Each task is stopped and then started with 0, so opening or returning to the page
        // restarts all downloads whatever start_or_stop_all holds.
        for (DownloadTask task : downloadManager.getDownloadTasks()) {
            downloadManager.stopDownload(task);
            downloadManager.startDownload(task, 0);
        }

        if (items.size() > 0) {
            headLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
        }

        // A fresh adapter is built on each refresh. Both item actions clear stopped, so progress
        // events refresh rows again.
        adapter = new DownLoadAdapter(getActivity(), items, new DownLoadAdapter.ItemActionListener() {
            @Override
            public void onItemClick(Media media) {
                stopped = false;
            }

            @Override
            public void onTaskAction(DownloadTask task) {
                stopped = false;
            }
        }, downloadManager, authCache);

        recyclerView.setAdapter(adapter);

        adapter.setOnCheckBoxClickListener(this);
        // The controls are reset to the running state, matching the restart above: stop-all
        // visible, start-all and edit hidden.
        editText.setVisibility(View.GONE);
        stopAllLayout.setVisibility(View.VISIBLE);
        startAllLayout.setVisibility(View.GONE);
    }




    /**
     * Applies one event's task to the list. A Complete task removes every item with the same vid;
     * for any other status the matching item is updated in place with progress, size, status and
     * save path. The scan runs from the end, so with several matches find ends at the lowest
     * index. Example: with items [A vid 1, B vid 2], a Complete for vid 1 leaves [B], and a Start
     * for vid 2 copies its fields onto B.
     */
    private void refreshTask(DownloadTask task) {
        DownloadTask find = null;
        if (task.getStatus().equals(DownloadTask.DownloadStatus.Complete)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getVid().equals(task.getVid())) {
                    items.remove(i);
                }
            }
        } else {
            for (int i = items.size() - 1; i >= 0; i--) {

                if (items.get(i).getVid().equals(task.getVid())) {
                    find = items.get(i);
                }
            }
        }

        if (find != null) {
            find.setProgress(task.getProgress());
            find.setSize(task.getSize());
            find.setStatus(task.getStatus());
            find.setSavePath(task.getSavePath());
        }


        // Called even when no item matched the event's vid.
        adapter.setItems(items);

        if(items.size()==0){
            headLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Registered in onRefresh and removed in onDestroyView; onPrepared, onAdd, onDelete and
     * onFileProgress do nothing here.
     */
    private DownloadListener downloadListener = new DownloadListener() {


        @Override
        public void onPrepared(List<DownloadTask> tasks) {

        }

        @Override
        public void onAdd(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task, int index) {
            // while everything is stopped, late progress events only mark the task as stopped
            if (stopped) {
                // The status is set on the event's task object, not looked up in items, and no row
                // is refreshed.
                task.setStatus(DownloadTask.DownloadStatus.Stop);
                return;
            }
            refreshTask(task);
        }

        @Override
        public void onStart(DownloadTask task) {
            refreshTask(task);
        }

        @Override
        public void onStop(DownloadTask task) {
            refreshTask(task);
        }

        @Override
        public void onCompletion(DownloadTask task) {
            // The downloaded state is recorded through GreenDaoManager and flagged in AppContext
            // before refreshTask removes the completed row.
            GreenDaoManager.getInstance().markMediaDownloaded(task);
            AppContext.getInstance().setDownloadUpdated(true);
            refreshTask(task);
        }

        @Override
        public void onWait(DownloadTask task) {
            refreshTask(task);
        }

        @Override
        public void onDelete(DownloadTask task) {

        }

        @Override
        public void onFileProgress(DownloadTask task) {

        }

        @Override
        public void onError(DownloadTask task, ErrorCode code, String msg, String videoId) {
            // Errors only refresh the row with whatever status the task carries; no message is
            // shown.
            refreshTask(task);
        }


    };



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadManager != null && downloadListener != null) {
            downloadManager.removeDownloadListener(downloadListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs the activity the receiver was registered on, so it is skipped when
        // the fragment has none.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(clearReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_select_all:// 全选/全选取消
                toggleSelectAll();
                break;
            case R.id.tv_edit:// 编辑/取消
                toggleEditMode();
                break;
            case R.id.ll_start_download_all:// 开始所有下载
                // Start-all hides the edit button and stop-all shows it, so edit mode can only be
                // entered while downloads are stopped.
                editText.setVisibility(View.GONE);
                startAll();
                break;
            case R.id.ll_stop_download_all:// 停止所有下载
                editText.setVisibility(View.VISIBLE);
                stopAll();
                break;
            case R.id.tv_delete:// 删除
                confirmDeleteSelected();
                break;
            default:
                break;
        }
    }


    /**
     * 删除任务
     */
    private void deleteSelectedTasks() {

        for (DownloadTask task : selectedItems) {

            // Running tasks are stopped before they are deleted; tasks in other states go straight
            // to deleteDownload.
            if (task.getStatus() == DownloadTask.DownloadStatus.Start) {
                downloadManager.stopDownload(task);
            }
            downloadManager.deleteDownload(task);

        }
        // removeAll matches by equals, as does the duplicate removal in confirmDeleteSelected.
        items.removeAll(selectedItems);
        selectedItems.clear();
        adapter.notifyDataSetChanged();
        // Both checks read the list after removal. An empty list hides the header and the delete
        // button, then sends the clear broadcast.
        if (items.size() == 0) {
            headLayout.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        }
        if (items.size() == 0) {
            Intent broadcastIntent = new Intent("action.cache.clear");
            getContext().sendBroadcast(broadcastIntent);
        }
    }

    /**
     * 删除已选任务
     */
    private void confirmDeleteSelected() {

        // 去除重复数据
        for (int x = 0; x < selectedItems.size() - 1; x++) {

            // For each x, later copies are removed scanning from the end, so the first occurrence
            // is kept. Example: [A, B, A, C, B] loses the A at index 2 when x is 0 and the B at
            // index 3 when x is 1, leaving [A, B, C].
            for (int y = selectedItems.size() - 1; y > x; y--) {

                if (selectedItems.get(y).equals(selectedItems.get(x))) {
                    selectedItems.remove(y);
                }
            }
        }

        // num is counted after deduplication and is the number the confirmation text reports.
        int num = selectedItems.size();
        if (num == 0) {// 没有选有删除项

            Toast.makeText(getContext(), "请选择要删除的数据", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(String.format("已选中%d个文件，确定删除？", num));
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button deletes; the negative handler is empty and the dialog
                // just closes.
                deleteSelectedTasks();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 开始下载所有任务
     */
    private void startAll() {
        // Clearing stopped lets progress events refresh rows again. Storing true makes leaving
        // edit mode show stop-all.
        stopped = false;
        startAllLayout.setVisibility(View.GONE);
        stopAllLayout.setVisibility(View.VISIBLE);
        SharedPrefsUtil.putValue(getContext(), "start_or_stop_all", true);
        for (DownloadTask task : items) {
            // Each listed task is started with 0, the same call onRefresh uses.
            downloadManager.startDownload(task, 0);
        }
    }

    /**
     * 停止下载所有任务
     */
    private void stopAll() {

        stopped = true;
        startAllLayout.setVisibility(View.VISIBLE);
        stopAllLayout.setVisibility(View.GONE);
        SharedPrefsUtil.putValue(getContext(), "start_or_stop_all", false);
        // The manager gets a ConcurrentLinkedQueue copy of items rather than items itself. Each
        // task is then marked Stop locally, so rows show stopped before any manager callback
        // arrives.
        downloadManager.stopDownloads(new ConcurrentLinkedQueue<DownloadTask>(items));
        for (DownloadTask task : items) {
            task.setStatus(DownloadTask.DownloadStatus.Stop);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * 切换 编辑模式
     */
    private void toggleEditMode(){

        if(editMode) { //原状态是编辑状态，转化为普通模式。

            editMode =false;
            // Entering edit mode stores false, so leaving it normally shows start-all; the default
            // of true applies only when nothing is stored yet.
            if(SharedPrefsUtil.getBoolean2(getContext(),"start_or_stop_all",true)){
                stopAllLayout.setVisibility(View.VISIBLE);
                startAllLayout.setVisibility(View.GONE);
            }else{
                stopAllLayout.setVisibility(View.GONE);
                startAllLayout.setVisibility(View.VISIBLE);
            }

            selectAllLayout.setVisibility(View.GONE);
            editText.setText("编辑");
            adapter.setShowCheckBox(false); // 切换CheckBox显示
            adapter.setAllChecked(false); // 重置CheckBox
            selectAllBox.setChecked(false);
            allSelected = false;
            deleteText.setVisibility(View.GONE);
            // Downloads are stopped both on entering and on leaving edit mode, but the stopped
            // flag is left unchanged.
            downloadManager.stopDownloads(new ConcurrentLinkedQueue<DownloadTask>(items));
            selectedItems.clear(); // 清除选择项

        }else{// 进入编辑模式
            // The selection is cleared on entry as well as on exit, so checks from an earlier
            // session never carry over.
            selectedItems.clear(); // 清除记录

            editMode =true;

            startAllLayout.setVisibility(View.GONE);
            stopAllLayout.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.VISIBLE);
            editText.setText("取消");
            adapter.setShowCheckBox(true); // 切换CheckBox显示
            deleteText.setVisibility(View.VISIBLE);
            downloadManager.stopDownloads(new ConcurrentLinkedQueue<DownloadTask>(items));
            SharedPrefsUtil.putValue(getContext(), "start_or_stop_all", false);
        }



    }

    /**
     * 全选、或全不选
     */
    private void toggleSelectAll(){

        // allSelected and selectAllBox track the header checkbox, and setAllChecked updates the
        // row boxes. Deselecting clears the whole selection, including items checked one by one.
        if (allSelected) { // 要执行全不选

            allSelected=false;
            selectAllBox.setChecked(false);
            adapter.setAllChecked(false); // 重置CheckBox
            selectedItems.clear(); // 清除选择项
        } else { // allSelected == false 要执行全选

            allSelected = true;
            selectAllBox.setChecked(true);
            adapter.setAllChecked(true);
            // This can add items that are already selected; confirmDeleteSelected removes the duplicates
            // before deleting.
            selectedItems.addAll(items); // 添加全部数据
        }

    }





    /**
     * position indexes items, so the adapter's rows must be in items order. Checking appends the
     * item even if it is already selected. Unchecking scans backwards, so removing one entry does
     * not skip the entry after it.
     */
    @Override
    public void onCheckChanged(int position, boolean isChecked) {
        Log.i("CachingFragment", "checkBoxClickListener: " + position + isChecked);

        Log.i("CachingFragment", "checkBoxClickListener: " + selectedItems.size());
        if (isChecked) { // 添加到选择项
            selectedItems.add(items.get(position));
        } else { // 移出
            for (int x = selectedItems.size() - 1; x >= 0; x--) {
                if (items.get(position).getVid() == selectedItems.get(x).getVid()) {
                    selectedItems.remove(x);
                }
            }
        }


    }


}
