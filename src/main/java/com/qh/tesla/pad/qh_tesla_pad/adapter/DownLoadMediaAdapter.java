/*
 * Lists cached media as swipeable RecyclerView rows with an edit mode, per-row checkboxes,
 * select-all and delete. checkStates maps row positions to checked flags: the checkbox listener
 * writes it, bindHolder reads it, and it is reseeded all-false when the list changes, a row is
 * deleted, edit mode ends or all rows are deselected. Deleting goes from the swipe menu through a
 * confirm dialog to deleteMedia, which tells the listener and then removes the row. setEditMode
 * pushes the flag to every swipe layout collected during binding.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;
import com.qh.tesla.pad.qh_tesla_pad.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qhtesla.th.greeandao.CachedMedia;

public class DownLoadMediaAdapter extends RecyclerView.Adapter<DownLoadMediaAdapter.SimpleViewHolder>{
    private Context context;
    private List<CachedMedia> mediaList;
    private boolean editMode;
    private MediaActionListener actionListener;
    private CheckBoxChangedListener checkListener;
    /**
     * Keyed by position, not by media, so it is reseeded whenever positions shift.
     */
    private HashMap<Integer, Boolean> checkStates;
    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();
    private RoundTransform cornerTransform;
    private boolean checkAllFlag = false;
    /**
     * While true, every bound row is checked whatever its saved state.
     */
    private boolean allChecked = false;

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, final int position) {
        bindHolder(viewHolder, position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * 自定义接口，用于回调按钮点击事件
     */
    public interface MediaActionListener {
        void onItemClick(CachedMedia media);
        void onItemDelete(CachedMedia media);
    }

    public interface CheckBoxChangedListener{
        void onCheckChanged(int position, boolean checkd, CachedMedia checkedMedia);
    }

    public DownLoadMediaAdapter(Context context, List<CachedMedia> mediaList, MediaActionListener actionListener) {
        this.context = context;
        this.mediaList = mediaList;
        this.actionListener = actionListener;
        checkStates = new HashMap<>();
        initCheckStates();
        cornerTransform = new RoundTransform(context, 10);
    }

    /**
     * Replaces the list and resets the checks without notifying the view; rows change only after
     * refresh() or another notify call.
     */
    public void setMediaList(List<CachedMedia> mediaList) {
        this.mediaList = mediaList;
        checkStates.clear();
        initCheckStates();
    }

    private void initCheckStates() {
        for (int i = 0; i < mediaList.size(); i++) {
            checkStates.put(i, false);
        }
    }

    public SimpleViewHolder createHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.download_media_item, viewGroup, false);
        SimpleViewHolder holder = new SimpleViewHolder(v);
        return holder;
    }

    public void bindHolder(final SimpleViewHolder holder, final int position){
        // Boolean.TRUE.equals treats a missing key as unchecked.
        boolean savedChecked = Boolean.TRUE.equals(checkStates.get(position));
        holder.itemView.setTag(position);

        SwipeItemLayout swipeItemLayout = holder.swipeLayout;
        if (!swipeLayouts.contains(swipeItemLayout)) {
            swipeLayouts.add(swipeItemLayout);
        }
        swipeItemLayout.setEdit(editMode);

        holder.titleText.setText(mediaList.get(position).getName());
        if (mediaList.get(position).getType() == 0) {
            holder.typeIcon.setImageResource(R.drawable.icon_media_video);
        } else {
            holder.typeIcon.setImageResource(R.drawable.icon_media_music);
        }
        // The stored size is converted with longValue and passed to FileUtils.formatSize.
        holder.sizeText.setText(FileUtils.formatSize(mediaList.get(position).getSize().longValue()));

        if(actionListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){
                    // Uses the position captured at bind time; rows after a deletion are rebound,
                    // which refreshes this closure.
                    actionListener.onItemClick(mediaList.get(position));
                }
            });
            // Edit mode consumes touches so that rows cannot be swiped.
            holder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {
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
            holder.rightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(holder);
                }
            });

            // Checkbox visibility is only updated when an action listener is set. Entering edit
            // mode clears the box before the allChecked and saved-state rule below applies.
            if (editMode) {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }

        // Applied after the edit-mode reset, so select-all and the saved row state win. Each
        // setChecked that changes state fires checkListener for this row's tagged position.
        if (allChecked || savedChecked) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        String pictureUrl = mediaList.get(position).getPictureUrl();
        // The URL kept in the view tag skips reloading when the same picture is already shown.
        if (!holder.coverImage.getHierarchy().hasImage() || !pictureUrl.equals(holder.coverImage.getTag())) {
            holder.coverImage.setTag(pictureUrl);
            Uri uri = Uri.parse(pictureUrl);
            holder.coverImage.setImageURI(uri);
            com.facebook.drawee.controller.AbstractDraweeController controller =
                    com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            holder.coverImage.setController(controller);

            ImageViewHelper.applyRounding(holder.coverImage, 5.0f);
        }
    }

    /**
     * Deletion happens only on the positive button; the negative button has no listener and only
     * closes the dialog.
     */
    private void confirmDelete(final SimpleViewHolder holder) {
        new AlertDialog.Builder(context)
                .setMessage("确定删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMedia(holder);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Example: deleting index 1 of 3 rows calls notifyItemRemoved(1). Because 1 is not the new
     * size of 2, notifyItemRangeChanged(1, 1) rebinds the row that moved up. All checks are then
     * reset to false for the 2 remaining positions.
     */
    private void deleteMedia(SimpleViewHolder holder) {
        int position = holder.getAdapterPosition();
        actionListener.onItemDelete(mediaList.get(position));
        mediaList.remove(position);
        checkStates.remove(position);
        notifyItemRemoved(position);

        if (position != mediaList.size()) {
            notifyItemRangeChanged(position, mediaList.size() - position);
        }
        holder.swipeLayout.close();
        checkStates.clear();
        initCheckStates();
        // An emptied list is announced with the "action.Delete.All" broadcast.
        if (mediaList.size() == 0) {
            Intent intent = new Intent("action.Delete.All");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Updates only the layouts collected so far and does not rebind, so checkbox visibility
     * changes on the next bind.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        for (SwipeItemLayout layout : swipeLayouts) {
            layout.setEdit(editMode);
        }
    }

    /**
     * Clears the saved checks and rebinds; allChecked keeps its value.
     */
    public void exitEditMode() {
        this.editMode = false;
        checkStates.clear();
        initCheckStates();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * checkStates is not written here. Each rebind checks its box, and the checkbox listener then
     * stores true for that row.
     */
    public void selectAll() {
        allChecked = true;
        notifyDataSetChanged();
    }
    /**
     * Clears the flag and every saved check, so rebinding unchecks all rows.
     */
    public void deselectAll() {
        allChecked = false;
        checkStates.clear();
        initCheckStates();
        notifyDataSetChanged();
    }

    public void setOnCheckBoxChangedListener(CheckBoxChangedListener listener) {
        this.checkListener = listener;
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder{
        TextView titleText;
        SimpleDraweeView coverImage;
        TextView sizeText;
        CheckBox checkBox;
        ImageView iconView;
        View rightMenu;
        SwipeItemLayout swipeLayout;
        ImageView typeIcon;

        /**
         * The checkbox listener stores the new state under the tagged position and reports it with
         * that row's media. It also fires for setChecked calls made during binding, so
         * checkListener must be set before any box changes.
         */
        SimpleViewHolder(final View v){
            super(v);
            swipeLayout = (SwipeItemLayout) v.findViewById(R.id.edit_layout);
            titleText = (TextView)v.findViewById(R.id.item_download_media_tv);
            coverImage = (SimpleDraweeView) v.findViewById(R.id.item_download_media_img);
            typeIcon = (ImageView) v.findViewById(R.id.item_download_media_type);
            sizeText = (TextView) v.findViewById(R.id.cache_item_album_size_tv);
            checkBox = (CheckBox) v.findViewById(R.id.download_media_left_menu);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkStates.put((Integer)v.getTag(), isChecked);
                    checkListener.onCheckChanged((Integer)v.getTag(), isChecked, mediaList.get((Integer)v.getTag()));
                }
            });
            rightMenu = v.findViewById(R.id.download_media_right_menu);
            iconView = (ImageView) v.findViewById(R.id.cache_item_icon);
        }
    }
}
