/*
 * Shows the play history as a four-column grid and lets the user pick records, delete them after a
 * confirmation, or open one for playback. Records come from GreenDaoManager; unless the user type
 * is "E", records whose sub tag and page tag both equal the app's current tags are hidden. The
 * same filter and count label are applied on refresh, in the adapter's delete callback and after a
 * delete. onViewReady must run before onRefresh, since onRefresh writes to the count label and
 * adapter that it creates. The "Edit"/"Cancel" text toggles edit mode, which shows the select-all
 * row and delete button and hides the count.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.HistoryAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qhtesla.th.greeandao.HistoryRecord;

public class HistoryFragment extends BaseFragment implements HistoryAdapter.OnHistoryItemCheckedListener {

    private RecyclerView recyclerView;
    private TextView deleteButton;
    private HistoryAdapter adapter;
    /**
     * Handed to the adapter at construction and refilled in place by onRefresh, which then also
     * passes it to adapter.updateItems.
     */
    private List<HistoryRecord> historyItems = new ArrayList<>();
    private TextView rightTextView;
    private boolean isEditMode;
    private CheckBox allCheckBox;
    private boolean allChecked = false;
    /**
     * Filled by the select-all box and the adapter's delete callback; cleared when select-all is
     * unchecked or edit mode is left.
     */
    private List<HistoryRecord> selectedItems = new ArrayList<>();
    private TextView countTextView;
    private LinearLayout allLayout;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set when a history item is opened for playback, so coming back to this
        // screen reloads the list once, then the flag is cleared.
        if (AppContext.getInstance().isReloadHistoryOnResume()) {
            onRefresh();
            AppContext.getInstance().setReloadHistoryOnResume(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        //初始化
        onViewReady(rootView);

        //刷新数据
        onRefresh();

        return rootView;
    }

    @Override
    public void onViewReady(View view) {
        deleteButton = (TextView)view.findViewById(R.id.history_delete);
        deleteButton.setOnClickListener(this);

        recyclerView = (RecyclerView)view.findViewById(R.id.history_recyclerview);
        // Four columns per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),4, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);


        adapter = new HistoryAdapter(getContext(), historyItems, new HistoryAdapter.OnHistoryActionListener() {
            @Override
            public void onMediaPubClick(MediaPub mediaPub) {
                //播放视频
                AppContext.getInstance().setReloadHistoryOnResume(true);
                MediaPlayManager.getInstance(getContext()).setMediaPub(mediaPub);
                MediaPlayManager.getInstance(getContext()).playVideo();
            }

            @Override
            public void onItemsDeleted(List<HistoryRecord> selectedItems) {
                // Each record is removed from the database by its media id; only the database
                // changes here.
                for (int i = 0; i < selectedItems.size(); i++) {
                    GreenDaoManager.getInstance().deleteMediaPubHistory(selectedItems.get(i).getMediaPubId());
                }

                // The parameter shadows the field, so the field is reached through
                // HistoryFragment.this and replaced with the deleted records.
                HistoryFragment.this.selectedItems.clear();
                HistoryFragment.this.selectedItems.addAll(selectedItems);
                List<HistoryRecord> mediaPubHistories = GreenDaoManager.getInstance().getMediaPubHistory();
                // Same filter as in onRefresh, so the count shown matches the rows the list would
                // display.
                if (!AppContext.getInstance().userType.equals("E")){
                    Iterator<HistoryRecord> iter = mediaPubHistories.iterator();
                    while (iter.hasNext()) {
                        HistoryRecord historyRecord = iter.next();
                        if (AppContext.getInstance().subTag.equals(historyRecord.getSubTag()) && AppContext.getInstance().pageTag.equals(historyRecord.getPageTag())) {
                            iter.remove();
                        }
                    }
                }
                if (mediaPubHistories.size() > 0) {
                    countTextView.setText("历史记录(" + mediaPubHistories.size() + ")");
                }else {
                    countTextView.setText("还未有历史记录");
                }
            }
        });
        adapter.setOnHistoryItemCheckedListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        allCheckBox = (CheckBox)view.findViewById(R.id.history_all);

        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also runs when deleteSelected unchecks the box in code, which clears the
                // selection, but only if the box was checked, since the listener fires only on a
                // change.
                if (isChecked) {
                    //全选
                    adapter.selectAll();
                    selectedItems.addAll(historyItems);
                }else {
                    adapter.cancelSelectAll();
                    selectedItems.clear();
                }
            }
        });

        rightTextView = (TextView)view.findViewById(R.id.history_right_txt);
        rightTextView.setOnClickListener(this);

        countTextView = (TextView) view.findViewById(R.id.tv_history_number);

        allLayout = (LinearLayout) view.findViewById(R.id.ll_history_all);


    }

    @Override
    public void onRefresh() {
        // The list is cleared and refilled in place rather than reassigned, because the adapter
        // was built with this same list object.
        historyItems.clear();
        List<HistoryRecord> mediaPubHistories = GreenDaoManager.getInstance().getMediaPubHistory();
        historyItems.addAll(mediaPubHistories);
        // Only non-"E" users get the filter: a record is dropped when both its sub tag and page
        // tag equal the current ones in AppContext. Example: 5 stored records, 2 of them matching
        // both tags, gives "历史记录(3)".
        if (!AppContext.getInstance().userType.equals("E")){
            Iterator<HistoryRecord> iter = historyItems.iterator();
            while (iter.hasNext()) {
                HistoryRecord historyRecord = iter.next();
                if (AppContext.getInstance().subTag.equals(historyRecord.getSubTag()) && AppContext.getInstance().pageTag.equals(historyRecord.getPageTag())) {
                    iter.remove();
                }
            }
        }
        // With no records left, a "no history yet" text replaces the count.
        if (historyItems.size() > 0) {
            countTextView.setText("历史记录(" + historyItems.size() + ")");
        } else {
            countTextView.setText("还未有历史记录");
        }

        adapter.updateItems(historyItems);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_delete:
                confirmDeleteSelected();
                break;
            case R.id.history_right_txt:
                // Leaving edit mode: unchecking the select-all box also clears the adapter's
                // selection through its listener, if the box was checked; the explicit clear and
                // cancelSelectAll cover the case where it was not.
                if (isEditMode) {
                    allLayout.setVisibility(View.GONE);
                    deleteButton.setVisibility( View.GONE);
                    rightTextView.setText("编辑");
                    allCheckBox.setChecked(false);
                    selectedItems.clear();
                    adapter.cancelSelectAll();
                    countTextView.setVisibility(View.VISIBLE);
                } else {
                    allLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    rightTextView.setText("取消");
                    countTextView.setVisibility(View.GONE);
                }
                // The flag is flipped after the views are updated, so the branch above reads the
                // mode being left.
                isEditMode = !isEditMode;
                adapter.setEditMode(isEditMode);
                break;
        }
    }

    private void confirmDeleteSelected() {

        // The negative button has no listener, so "取消" only closes the dialog; deletion runs only
        // from the positive button.
        new AlertDialog.Builder(getContext())
                .setMessage("是否删除?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelected();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void deleteSelected() {
        // The adapter removes its own selected rows; the views below are then reset to the
        // non-edit layout.
        adapter.deleteSelected();

        allCheckBox.setChecked(false);
        allLayout.setVisibility(View.GONE);
        countTextView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        adapter.clearEditMode();
        // With no rows left the edit toggle is hidden entirely; otherwise it is reset to "编辑" and
        // the adapter is taken out of edit mode.
        if (adapter.getItemCount() == 0) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setText("编辑");
            isEditMode = false;
            adapter.setEditMode(isEditMode);
        }

        // The count is reread from the database rather than from the adapter, using the same tag
        // filter as onRefresh, so it reflects the stored records after deletion.
        List<HistoryRecord> mediaPubHistories = GreenDaoManager.getInstance().getMediaPubHistory();
        if (!AppContext.getInstance().userType.equals("E")){
            Iterator<HistoryRecord> iter = mediaPubHistories.iterator();
            while (iter.hasNext()) {
                HistoryRecord historyRecord = iter.next();
                if (AppContext.getInstance().subTag.equals(historyRecord.getSubTag()) && AppContext.getInstance().pageTag.equals(historyRecord.getPageTag())) {
                    iter.remove();
                }
            }
        }
        if (mediaPubHistories.size() > 0) {
            countTextView.setText("历史记录(" + mediaPubHistories.size() + ")");
        }else {
            countTextView.setText("还未有历史记录");
        }
    }

    @Override
    public void onItemChecked(HistoryRecord item, boolean checked) {
        // deleteSelected reads the adapter's own selection.
    }
}
