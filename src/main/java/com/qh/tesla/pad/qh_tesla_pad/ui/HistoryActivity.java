/*
 * Runs the playback-history screen. It loads history records from GreenDaoManager into a list that
 * it shares with a HistoryAdapter, and it plays an item when that item is tapped. It also lets the
 * user toggle an edit mode in which items are checked one at a time or all at once. Checked
 * records build up in selectedList through the adapter's check callback and the select-all box. A
 * confirmation dialog then deletes them from the database and from the shown list. After each load
 * or delete, the count label is rebuilt from a fresh database query.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.HistoryAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import qhtesla.th.greeandao.HistoryRecord;

/**
 * Also serves as the adapter's per-item check listener and as the click listener for the back,
 * delete and edit-toggle views.
 */
public class HistoryActivity extends BaseActivity implements HistoryAdapter.OnHistoryItemCheckedListener{

    private RecyclerView recyclerView;

    private HistoryAdapter historyAdapter;

    private CheckBox allCheckBox;

    private TextView deleteButton;

    private TextView backButton;

    private TextView rightText;

    private TextView numberText;

    /**
     * Starts false; it is flipped only by the edit-toggle view and copied into the adapter after
     * each change.
     */
    private boolean editMode;

    /**
     * The same list instance is handed to the adapter, so it is reloaded in place rather than
     * replaced.
     */
    private List<HistoryRecord> historyList = new ArrayList<>();

    private boolean reserved = false;

    /**
     * May hold the same record more than once, so removal and counting must allow for repeats.
     */
    private List<HistoryRecord> selectedList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.history_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        historyAdapter = new HistoryAdapter(this, historyList, new HistoryAdapter.OnHistoryActionListener() {
            @Override
            public void onMediaPubClick(MediaPub mediaPub) {
                // Raising this flag makes onResume reload the list when the user returns from
                // playback.
                AppContext.getInstance().setHistoryRefreshNeeded(true);
                MediaPlayManager.getInstance(HistoryActivity.this).setMediaPub(mediaPub);
                MediaPlayManager.getInstance(HistoryActivity.this).playVideo();
            }

            @Override
            public void onItemsDeleted(List<HistoryRecord> historyRecordList) {
                // Deletes each record by its media id and then asks the database again for the
                // count, rather than counting the adapter's list.
                for (int i = 0; i < historyRecordList.size(); i++) {
                    GreenDaoManager.getInstance().deleteMediaPubHistory(historyRecordList.get(i).getMediaPubId());
                }

                List<HistoryRecord> tempHistoryList = GreenDaoManager.getInstance().getMediaPubHistory();
                if (tempHistoryList.size() > 0) {
                    // With 3 stored records the label reads "历史记录(3)"; with none it shows the
                    // empty-history text.
                    numberText.setText("历史记录(" + tempHistoryList.size() + ")");
                } else {
                    numberText.setText("还未有历史记录");
                }
            }
        });
        historyAdapter.setOnHistoryItemCheckedListener(this);

        recyclerView.setAdapter(historyAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        allCheckBox = (CheckBox) findViewById(R.id.history_all);
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    historyAdapter.selectAll();
                    allCheckBox.setText("反选");
                    // Appends the whole list without clearing first, so entries that were already
                    // checked one by one end up in selectedList twice; confirmDeleteSelected collapses the
                    // repeats.
                    selectedList.addAll(historyList);
                } else {
                    historyAdapter.cancelSelectAll();
                    allCheckBox.setText("全选");
                    selectedList.clear();
                }
            }
        });

        deleteButton = (TextView) findViewById(R.id.history_delete);
        deleteButton.setOnClickListener(this);

        backButton = (TextView) findViewById(R.id.history_back_btn);
        backButton.setOnClickListener(this);

        rightText = (TextView) findViewById(R.id.history_right_txt);
        rightText.setOnClickListener(this);

        numberText = (TextView) findViewById(R.id.tv_history_number);
    }

    @Override
    public void initData() {
        // Clearing and refilling, instead of assigning a new list, keeps the adapter and this
        // activity looking at one shared list.
        historyList.clear();
        List<HistoryRecord> tempHistoryList = GreenDaoManager.getInstance().getMediaPubHistory();
        historyList.addAll(tempHistoryList);
        if (tempHistoryList.size() > 0) {
            numberText.setText("历史记录(" + tempHistoryList.size() + ")");
        } else {
            numberText.setText("还未有历史记录");
        }
        historyAdapter.updateItems(historyList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the list once after playback was started from the history.
        if(AppContext.getInstance().isHistoryRefreshNeeded()){
            // Runs once per flag raise, because the flag is cleared right after the reload.
            initData();
            AppContext.getInstance().setHistoryRefreshNeeded(false);
        }
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()) {
            case R.id.history_back_btn:
                finish();
                break;

            case R.id.history_delete:
                confirmDeleteSelected();
                break;

            case R.id.history_right_txt:
                // Leaving edit mode: the checkbox, selection and adapter state are all reset, and
                // the back button is shown again.
                if (editMode) {
                    // Unchecking fires the checkbox listener, which also clears the adapter's
                    // selection and selectedList.
                    allCheckBox.setChecked(false);
                    allCheckBox.setText("全选");
                    allCheckBox.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    rightText.setText("编辑");
                    selectedList.clear();
                    historyAdapter.clearEditMode();
                    historyAdapter.cancelSelectAll();
                } else {
                    allCheckBox.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    rightText.setText("取消");
                    historyAdapter.refresh();
                }
                // The flag flips only after the views are updated, so the branch above tests the
                // mode being left.
                editMode = !editMode;
                historyAdapter.setEditMode(editMode);
                break;
        }
    }

    private void confirmDeleteSelected() {
        // The HashSet collapses repeats by HistoryRecord's own equality. For example, one item
        // checked by hand and then a select-all over 2 items gives 3 entries, which become 2, so
        // the dialog reports 2.
        List<HistoryRecord> list = new ArrayList<>(new HashSet<>(selectedList));
        if (list.size() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage("已选中"+ list.size() + "个文件，确定删除?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The deletion happens only on the positive button; the negative
                            // button just closes the dialog.
                            onDeleteFinished();
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            Toast.makeText(this, "请选择要删除的媒体", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the deletion and then puts the screen back into its non-edit layout.
     */
    private void onDeleteFinished() {
        removeSelected();
        allCheckBox.setChecked(false);
        allCheckBox.setText("全选");
        allCheckBox.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        historyAdapter.clearEditMode();
        // When nothing is left, the edit toggle is hidden instead of being reset to its edit
        // label.
        if (historyAdapter.getItemCount() == 0) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setText("编辑");
            editMode = false;
            historyAdapter.setEditMode(editMode);
        }
        // The label is rebuilt from the database, so it reflects what was actually stored after
        // the deletes.
        List<HistoryRecord> tempHistoryList = GreenDaoManager.getInstance().getMediaPubHistory();
        if (tempHistoryList.size() > 0) {
            numberText.setText("历史记录(" + tempHistoryList.size() + ")");
        } else {
            numberText.setText("还未有历史记录");
        }
    }

    private void removeSelected() {
        // Any repeated entries are deleted by the same media id more than once.
        for (HistoryRecord id : selectedList) {
            GreenDaoManager.getInstance().deleteMediaPubHistory(id.getMediaPubId());
        }
        // removeAll drops every list element equal to any selected entry, so repeats in
        // selectedList do no harm here.
        historyList.removeAll(selectedList);
        historyAdapter.resetItems(historyList);
        selectedList.clear();
    }

    /**
     * Called by the adapter whenever a single item's checkbox changes.
     */
    @Override
    public void onItemChecked(HistoryRecord item, boolean checked) {
        if (checked) {
            selectedList.add(item);
        } else {
            // Loops until nothing is removed, so every copy goes, including ones added by a
            // select-all after a manual check.
            while (selectedList.remove(item)) {
            }
        }
    }

    /**
     * There is no retry or audio-change handling on this screen.
     */
    @Override
    protected void onRetry(int code) {
    }

    @Override
    protected void onAudioChanged() {
    }
}
