/*
 * Shows viewing-history records with cover, name and type icon, plus an edit mode that keeps a
 * checked flag per position in checkedMap. In edit mode a tap flips the flag, updates the overlays
 * and notifies an optional OnHistoryItemCheckedListener. Outside edit mode a tap plays the record
 * when the network is up or its dataPath matches a downloaded media's vid, converting it to a
 * MediaPub for onMediaPubClick. deleteSelected removes checked rows and reports them, and each
 * list replacement rebuilds checkedMap with all positions unchecked.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;
import com.qh.tesla.pad.qh_tesla_pad.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qhtesla.th.greeandao.CachedMedia;
import qhtesla.th.greeandao.HistoryRecord;

public class HistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private boolean editMode;
    /**
     * Must be non-null from the constructor on, because initChecked and getItemCount call
     * items.size().
     */
    private List<HistoryRecord> items;
    /**
     * Only ever added to, so each onItemsDeleted call also carries records removed by earlier
     * calls.
     */
    private List<HistoryRecord> deletedItems = new ArrayList<>();
    private OnHistoryActionListener listener;
    private RoundTransform loader;
    private Map<Integer,Boolean> selectedMap = new HashMap<>();
    /**
     * Checked state by position. In edit mode bindHolder unboxes checkedMap.get(position), so
     * every bound position needs an entry.
     */
    private Map<Integer,Boolean> checkedMap = new HashMap<>();
    private List<SwipeItemLayout> openedLayouts = new ArrayList<>();
    private boolean pendingFlag = false;
    private boolean allSelected = false;

    public HistoryAdapter(Context context, List<HistoryRecord> items, OnHistoryActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        loader = new RoundTransform(this.context, 10);
        initChecked();
    }

    /**
     * Replaces the list and rebuilds checkedMap so every new position starts unchecked.
     */
    public void updateItems(List<HistoryRecord> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
        checkedMap.clear();
        initChecked();
    }

    /**
     * Writes false for positions 0..size-1 but leaves other keys in place; updateItems,
     * deleteSelected and resetItems clear the map first.
     */
    private void initChecked() {
        for(int i = 0; i<items.size(); i++) {
            checkedMap.put(i, false);
        }
    }

    /**
     * Row views; the cover size is fixed once, when the holder is created.
     */
    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        SimpleDraweeView coverView;
        ImageView typeIcon;
        RelativeLayout selectedLayout;
        RelativeLayout selectedBgLayout;

        SimpleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.item_history_tv);
            coverView = (SimpleDraweeView) view.findViewById(R.id.item_history_img);
            typeIcon = (ImageView) view.findViewById(R.id.item_history_type);
            selectedLayout = (RelativeLayout) view.findViewById(R.id.item_collection_selected);
            selectedBgLayout = (RelativeLayout) view.findViewById(R.id.item_collection_selected_bg);

            //自适应宽高
            resizeCover(coverView);
        }

        private void resizeCover(ImageView iv){
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            // Integer math: a getScreenWidth() of 1300 gives itemWidth 300 and a height of 300/16*9 =
            // 162 dp, since 300/16 truncates to 18 first.
            int itemWidth = (AppContext.getInstance().getScreenWidth()-100)/4;
            lp.height = DeviceUtil.dpToPx(itemWidth/16*9);
            lp.width = DeviceUtil.dpToPx(itemWidth);
            iv.setLayoutParams(lp);
        }
    }

    public SimpleViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Fills a row from the HistoryRecord at position. The cover reloads only when needed, and the
     * tap handler and overlays are set only when a listener exists.
     */
    public void bindHolder(final SimpleViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        HistoryRecord item = items.get(position);
        holder.titleView.setText(item.getName());
        // The cover request is built when no image is shown or the shown one came from another URI.
        Uri uri = Uri.parse(item.getPictureUrl());
        // The tag holds a Uri; on a holder with no tag the equals check fails, so that holder
        // loads the cover.
        if(!holder.coverView.getHierarchy().hasImage() || !uri.equals(holder.coverView.getTag())) {
            holder.coverView.setTag(uri);
            holder.coverView.setImageURI(uri);
            com.facebook.drawee.controller.AbstractDraweeController con = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            holder.coverView.setController(con);
            ImageViewHelper.setRoundCorners(holder.coverView, 5.0F);
        }
        // Type 0 gets the video icon; every other value gets the music icon.
        if (items.get(position).getType() == 0) {
            holder.typeIcon.setImageResource(R.drawable.icon_media_video);
        } else {
            holder.typeIcon.setImageResource(R.drawable.icon_media_music);
        }
        // The overlay update below also sits inside this check, so with no listener a bind sets
        // neither the tap handler nor the overlays.
        if(listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode the tap flips the flag and updates this holder's overlays
                    // directly, then reports the new state to checkedListener if one is set.
                    if(editMode) {
                        if(checkedMap.get(position)) {
                            checkedMap.put(position, false);
                            holder.selectedLayout.setVisibility(View.GONE);
                            holder.selectedBgLayout.setVisibility(View.VISIBLE);
                        } else {
                            checkedMap.put(position, true);
                            holder.selectedLayout.setVisibility(View.VISIBLE);
                            holder.selectedBgLayout.setVisibility(View.GONE);
                        }
                        if (checkedListener != null) {
                            checkedListener.onItemChecked(items.get(position), checkedMap.get(position));
                        }
                    } else {
                        // 播放
                        // 处理离线状况
                        HistoryRecord history = items.get(position);
                        // Any downloaded media whose vid equals the record's dataPath makes it
                        // playable; the loop checks every entry.
                        List<CachedMedia> cachedList = GreenDaoManager.getInstance().getDownloadedMedias();
                        boolean isPlayable = false;
                        for(int i = 0; i < cachedList.size(); i++) {
                            if(cachedList.get(i).getVid().equals(history.getDataPath())) {
                                isPlayable = true;
                            }
                        }
                        // The toast appears only when both conditions fail: an offline but
                        // downloaded record plays, and so does an online record that is not
                        // downloaded.
                        if(!DeviceUtil.isNetworkAvailable() && !isPlayable) {
                            ToastUtil.showToast(context, R.string.no_net_tag);
                        } else {
                            // The record's fields are copied into a MediaPub because the listener
                            // takes a MediaPub.
                            MediaPub item = new MediaPub();
                            item.setId(history.getId());
                            item.setDataPath(history.getDataPath());
                            item.setPictureUrl(history.getPictureUrl());
                            item.setType(history.getType());
                            item.setAlbumId(history.getAlbumId());
                            item.setCopyright(history.getCopyright());
                            item.setMedPubId(history.getMedPubId());
                            item.setDescription(history.getDescription());
                            item.setName(history.getName());
                            item.setTimeUpdated(history.getTimeUpdated());
                            item.setOriginUrl(history.getOriginUrl());
                            item.setVersion(history.getVersion());
                            item.setYearMonth(history.getYearMonth());
                            listener.onMediaPubClick(item);
                        }
                    }
                }
            });
            // Checked rows show selectedLayout and unchecked rows show selectedBgLayout; outside
            // edit mode both are hidden, so a recycled holder does not keep another row's look.
            if(editMode) {
                if(checkedMap.get(position)) {
                    holder.selectedLayout.setVisibility(View.VISIBLE);
                    holder.selectedBgLayout.setVisibility(View.GONE);
                } else {
                    holder.selectedLayout.setVisibility(View.GONE);
                    holder.selectedBgLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.selectedLayout.setVisibility(View.GONE);
                holder.selectedBgLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes checked rows from the highest position down, so each removal leaves the indexes
     * still to be visited unchanged. With four items and positions 0 and 2 checked, position 2
     * goes first with notifyItemRangeChanged(2, 1). Position 0 goes next with
     * notifyItemRangeChanged(0, 2).
     */
    public void deleteSelected() {
        for(int i = checkedMap.size() - 1; i >= 0; i--) {
            if(checkedMap.get(i) != null) {
                if(checkedMap.get(i)) {
                    deletedItems.add(items.get(i));
                    items.remove(i);
                    checkedMap.remove(i);
                    notifyItemRemoved(i);
                    if (i != items.size()) { // 如果移除的是最后一个，忽略
                        notifyItemRangeChanged(i, items.size() - i);
                    }
                }
            }
        }
        // Positions now refer to the shorter list, so every remaining row is rebuilt as unchecked.
        checkedMap.clear();
        initChecked();
        // There is no null check here, so deleteSelected needs a listener supplied at
        // construction.
        listener.onItemsDeleted(deletedItems);
    }

    public interface OnHistoryActionListener {
        void onMediaPubClick(MediaPub item);

        void onItemsDeleted(List<HistoryRecord> deletedItems);
    }

    /**
     * Optional per-tap callback in edit mode, carrying the record and its new checked state.
     */
    public interface OnHistoryItemCheckedListener {
        void onItemChecked(HistoryRecord item, boolean checked);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setEditMode(boolean b) {
        this.editMode = b;
        notifyDataSetChanged();
    }

    /**
     * Same effect as setEditMode(false).
     */
    public void clearEditMode() {
        this.editMode = false;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Marks every current position checked and rebinds; selectedMap is only cleared here.
     */
    public void selectAll() {
        selectedMap.clear();
        allSelected = true;
        fillChecked();
        notifyDataSetChanged();
    }

    /**
     * Unchecks every position; initChecked overwrites each flag without clearing the map.
     */
    public void cancelSelectAll() {
        selectedMap.clear();
        allSelected = false;
        notifyDataSetChanged();
        initChecked();
    }

    /**
     * Sets true for positions 0..size-1.
     */
    private void fillChecked() {
        for(int i = 0; i < items.size(); i++) {
            checkedMap.put(i, true);
        }
    }

    /**
     * Like updateItems, every position starts unchecked.
     */
    public void resetItems(List<HistoryRecord> data) {
        this.items = data;
        allSelected = false;
        selectedMap.clear();
        checkedMap.clear();
        initChecked();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SimpleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Stays null unless setOnHistoryItemCheckedListener is called; until then, edit-mode taps skip
     * the per-item report.
     */
    private OnHistoryItemCheckedListener checkedListener;

    public void setOnHistoryItemCheckedListener(OnHistoryItemCheckedListener listener) {
        this.checkedListener = listener;
    }
}
