/*
 * Shows a list of collected media, where each row is a CollectionMedia whose Media supplies the
 * title, cover and type icon. When a list is set, items whose medPubId has no Media in the
 * GreenDaoManager store are dropped. In edit mode a tap toggles a per-position flag in
 * selectedMap, and deleteSelected removes the flagged rows and hands the removed items to the
 * OnEditActionListener. Outside edit mode a tap passes the Media to onMediaClick. Each list change
 * rebuilds selectedMap so that every current position starts unselected.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.CollectionMedia;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditAdapter extends RecyclerView.Adapter {
    private Context context;
    private boolean editMode;
    /**
     * Selection state keyed by adapter position. In edit mode bindHolder unboxes the entry for
     * each bound position, so every position from 0 to getItemCount()-1 needs an entry, or
     * unboxing a null throws a NullPointerException.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();
    private List<CollectionMedia> medias;
    /**
     * Only ever added to, so each onMediasChanged call also carries the items removed by earlier
     * deleteSelected calls.
     */
    private List<CollectionMedia> deletedMedias = new ArrayList<>();
    private OnEditActionListener listener;
    private RoundTransform loader;
    private boolean allSelected = false;
    private boolean pendingFlag = false;

    public EditAdapter(Context context, List<CollectionMedia> medias, OnEditActionListener listener) {
        this.context = context;
        // Filtering runs before selection setup so that selectedMap gets one entry for each
        // surviving item.
        setMediaList(medias);
        // A null list leaves selectedMap empty.
        if (this.medias != null) {
            initSelection();
        }
        this.listener = listener;
        loader = new RoundTransform(this.context, 10);
    }

    /**
     * Removes entries in place from the caller's list when their medPubId has no Media in
     * GreenDaoManager, then keeps that same list object as the adapter's data.
     */
    private void setMediaList(List<CollectionMedia> medias) {
        if (medias != null && medias.size() > 0) {
            int medPubId;
            for (int i = 0; i < medias.size(); i++) {
                medPubId = medias.get(i).getMedPubId();
                if (GreenDaoManager.getInstance()
                        .getMediaByMedPubId(medPubId) == null) {
                    medias.remove(i);
                    // After a removal the next item shifts into index i, so stepping back makes
                    // the loop check it: with [A, B, C] and B missing, B is removed at i=1, C
                    // moves to index 1, and the next pass checks index 1 again.
                    i--;
                }
            }
        }
        this.medias = medias;
    }

    /**
     * Replaces the data with the filtered list and resets every position to unselected.
     */
    public void updateMedias(List<CollectionMedia> medias) {
        setMediaList(medias);
        notifyDataSetChanged();
        selectedMap.clear();
        initSelection();
    }

    /**
     * Writes false for each index 0..size-1 but removes no other keys; updateMedias,
     * clearSelection and deleteSelected clear the map before calling it.
     */
    private void initSelection() {
        for (int i = 0; i < medias.size(); i++) {
            selectedMap.put(i, false);
        }
    }

    /**
     * Row views; the cover is resized once when the holder is created, from the screen width at
     * that moment.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        SimpleDraweeView coverView;
        ImageView typeIcon;
        RelativeLayout selectedLayout;
        RelativeLayout selectedBgLayout;
        LinearLayout rootLayout;

        SimpleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_collection_tv);
            coverView = view.findViewById(R.id.item_collection_img);
            typeIcon = view.findViewById(R.id.item_collection_type);
            selectedLayout = view.findViewById(R.id.item_collection_selected);
            selectedBgLayout = view.findViewById(R.id.item_collection_selected_bg);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_root_collection);
            //自适应宽高
            resizeCover(coverView);
        }

        private void resizeCover(ImageView iv) {
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            // All integer math: a getScreenWidth() of 1300 gives itemWidth 300 and a height of
            // 300/16*9 = 162 dp, because 300/16 truncates to 18 before the multiply.
            int itemWidth = (AppContext.getInstance().getScreenWidth() - 100) / 4;
            lp.height = DeviceUtil.dpToPx(itemWidth / 16 * 9);
            lp.width = DeviceUtil.dpToPx(itemWidth);
            iv.setLayoutParams(lp);
        }
    }

    public SimpleViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.collecion_item, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Fills a row from the CollectionMedia at position and wires its tap. Both overlay views are
     * set in every branch at the end, so a recycled holder does not keep the selection look of its
     * previous row.
     */
    public void bindHolder(final SimpleViewHolder holder, final int position) {
        holder.titleView.setText(medias.get(position).getMedia().getName());
        // The title view's tag carries the cover URL, separate from the cover view's own tag used
        // by the check below.
        holder.titleView.setTag(medias.get(position).getMedia().getPictureUrl());
        // The cover request is built when getHierarchy().hasImage() returns false or the holder
        // last showed a different cover.
        String pictureUrl = medias.get(position).getMedia().getPictureUrl();
        if (!holder.coverView.getHierarchy().hasImage() || holder.coverView.getTag() == null
                || !holder.coverView.getTag().equals(pictureUrl)) {
            holder.coverView.setTag(pictureUrl);
            Uri uri = Uri.parse(medias.get(position).getMedia().getPictureUrl());
            holder.coverView.setImageURI(uri);
            com.facebook.drawee.controller.AbstractDraweeController con = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            holder.coverView.setController(con);
            ImageViewHelper.setRoundCorners(holder.coverView, 5.0F);
        }
        // Type 0 gets the video icon; every other type value gets the music icon.
        if (medias.get(position).getMedia().getType() == 0) {
            holder.typeIcon.setImageResource(R.drawable.icon_media_video);
        } else {
            holder.typeIcon.setImageResource(R.drawable.icon_media_music);
        }
        // The listener is fixed at construction, so with none no tap handler is ever set and taps
        // do nothing in either mode.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap flips the stored flag and updates this holder's overlays
                    // directly instead of rebinding through the adapter.
                    if (editMode) {
                        if (selectedMap.get(position)) {
                            selectedMap.put(position, false);
                            holder.selectedLayout.setVisibility(View.GONE);
                            holder.selectedBgLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectedMap.put(position, true);
                            holder.selectedLayout.setVisibility(View.VISIBLE);
                            holder.selectedBgLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Outside edit mode the tap forwards the Media of the row at the captured
                        // position.
                        listener.onMediaClick(medias.get(position).getMedia());
                    }
                }
            });
        }
        // Selected rows show selectedLayout and unselected ones show selectedBgLayout; outside
        // edit mode both are hidden.
        if (editMode) {
            if (selectedMap.get(position)) {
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

    /**
     * Walks positions from the highest down, so a removal never shifts an index the loop has yet
     * to visit. With five items and positions 1 and 3 selected, position 3 goes first with
     * notifyItemRangeChanged(3, 1) for the item moved from 4. Position 1 goes next with
     * notifyItemRangeChanged(1, 2).
     */
    public void deleteSelected() {
        for (int i = selectedMap.size() - 1; i >= 0; i--) {
            if (selectedMap.get(i) != null) {
                if (selectedMap.get(i)) {
                    deletedMedias.add(medias.get(i));
                    medias.remove(i);
                    selectedMap.remove(i);
                    notifyItemRemoved(i);
                    if (i != medias.size()) { // 如果移除的是最后一个，忽略
                        notifyItemRangeChanged(i, medias.size() - i);
                    }
                }
            }
        }
        // Positions now refer to the shorter list, so the map is rebuilt with every remaining
        // position unselected.
        selectedMap.clear();
        initSelection();
        // There is no null check here, so deleteSelected needs the adapter to have been built with
        // a listener.
        listener.onMediasChanged(deletedMedias);
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    public interface OnEditActionListener {
        void onMediaClick(Media media);

        void onMediasChanged(List<CollectionMedia> deletedCollectionMedia);
    }

    /**
     * Rebinds every row so the overlays switch between the edit look and the normal look.
     */
    public void setEditMode(boolean edit) {
        this.editMode = edit;
        notifyDataSetChanged();
    }

    /**
     * Drops all selections and rebuilds every current position as unselected.
     */
    public void clearSelection() {
        selectedMap.clear();
        notifyDataSetChanged();
        initSelection();
    }

    /**
     * Marks every current position selected and rebinds, so in edit mode every row shows
     * selectedLayout.
     */
    public void selectAll() {
        fillSelection();
        allSelected = true;
        notifyDataSetChanged();
    }

    /**
     * Sets every current position back to unselected without clearing the map first.
     */
    public void resetSelection() {
        initSelection();
        notifyDataSetChanged();
    }

    private void fillSelection() {
        for (int i = 0; i < medias.size(); i++) {
            selectedMap.put(i, true);
        }
    }

    /**
     * The cast holds because every holder comes from createHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((SimpleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
