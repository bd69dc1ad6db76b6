/*
 * Lists downloaded albums for cache management and reads each album's downloaded media, count and
 * total size from GreenDaoManager each time a row is bound. Edit mode is pushed to every
 * SwipeItemLayout the adapter has bound. In that mode each row shows a checkbox, and its swipe
 * layout swallows touches. checkedStates maps row index to checked and is rebuilt with every entry
 * false after the list changes, after a bulk delete and on leaving edit mode, because its keys are
 * indices rather than albums. A single delete goes through a confirm dialog and is handed to the
 * listener by album id. deleteSelected removes files, database download state, matching download
 * tasks and rows itself.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.util.TimeUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;
import com.qh.tesla.pad.qh_tesla_pad.widget.SwipeItemLayout;
import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheAdapter extends RecyclerView.Adapter<CacheAdapter.SimpleViewHolder> {
    private Context context;
    private List<AlbumEntity> cacheItems;
    private OnCacheActionListener listener;
    private boolean editMode;
    private RoundTransform itemDecoration;
    /**
     * Holds each swipe layout bound so far, so mode changes and select-all can reach rows already
     * on screen. It grows with inflated holders, not with list size.
     */
    private List<SwipeItemLayout> swipeLayouts = new ArrayList<>();
    /**
     * Keyed by adapter position, 0 up to size minus 1, with true meaning the row is ticked.
     */
    private HashMap<Integer, Boolean> checkedStates;
    private boolean allSelected = false;
    private int selectedCount;

    public CacheAdapter(Context ctx, List<AlbumEntity> items, OnCacheActionListener listener) {
        this.context = ctx;
        this.cacheItems = items;
        this.listener = listener;
        checkedStates = new HashMap<>();
        initCheckedStates();
        itemDecoration = new RoundTransform(ctx, 10);
    }

    /**
     * The new list makes the old index keys meaningless, so every row starts unticked.
     */
    public void setCacheItems(List<AlbumEntity> items) {
        cacheItems = items;
        notifyDataSetChanged();
        initCheckedStates();
    }

    /**
     * Leaves one entry per current index, each false.
     */
    private void initCheckedStates() {
        // Clearing first drops keys that a shorter new list no longer has; going from 5 albums to
        // 3 leaves only keys 0 to 2.
        checkedStates.clear();
        for (int i = 0; i < cacheItems.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    /**
     * Returns the adapter's own map, so changes made by a caller affect selection here.
     */
    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.cache_item, parent, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        AlbumEntity album = cacheItems.get(position);

        // isNew 0 picks the plain video icon and any other value picks the new-marked icon.
        if(album.getIsNew() == 0){
            holder.coverImage.setImageResource(R.drawable.icon_video);
        }else{
            holder.coverImage.setImageResource(R.drawable.icon_video_new);
        }

        // The first downloaded media of the album supplies the cover picture URL.
        final List<CachedMedia> items = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(cacheItems.get(position).getAid());
        Uri uri = Uri.parse(items.get(0).getPictureUrl());
        // The tag holds the last URI loaded into this view, so rebinding a row with the same cover
        // that already has an image skips a new Fresco request.
        if (!holder.coverImage.getHierarchy().hasImage() || !uri.equals(holder.coverImage.getTag())) {
            holder.coverImage.setTag(uri);
            holder.coverImage.setImageURI(uri);
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            holder.coverImage.setController(controller);

            ImageViewHelper.setRoundCorners(holder.coverImage, 5.0F);
        }

        // Shows the number of downloaded media of the album inside the parentheses.
        holder.mediaNumText.setText(String.format("已缓存(%s)", GreenDaoManager.getInstance().countDownloadedByAlbum(cacheItems.get(position).getAid())));

        holder.nameText.setText(cacheItems.get(position).getName());
        holder.sizeText.setText(FileUtils.formatSize(GreenDaoManager.getInstance().getTotalSizeByAlbum(cacheItems.get(position).getAid())));

        // An empty yearsMonth sets blank text, which also clears text left by a recycled row.
        if(!cacheItems.get(position).getYearsMonth().equals("")) {
            holder.albumNameText.setText(TimeUtil.formatYearMonth(cacheItems.get(position).getYearsMonth()));
        }else{
            holder.albumNameText.setText("");
        }

        // Final copy of the bind position for use by the anonymous listeners below.
        final int pos = position;
        SwipeItemLayout swipeLayout = holder.swipeLayout;
        // Recycled holders bring back the same layout, and the contains check keeps each one
        // listed once.
        if(!swipeLayouts.contains(swipeLayout)){
            swipeLayouts.add(swipeLayout);
        }

        swipeLayout.setEdit(editMode);

        // All click, check, touch and delete handlers, plus the checkbox visibility below, are set
        // up only when a listener exists.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the album's new flag in the database before the listener opens it, so
                    // the plain icon shows on the next bind.
                    GreenDaoManager.getInstance().setAlbumIsNew(cacheItems.get(pos).getAid(),0);
                    listener.onCacheClick(cacheItems.get(pos));
                }
            });

            if (holder.checkBox != null) {
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only positions already in the map are updated, so a tick never adds a
                        // key outside the current range.
                        if (checkedStates.get(pos) != null) {
                            checkedStates.put(pos, isChecked);
                        }
                    }
                });
            }

            // In edit mode, down, up and move events return true and are consumed, so the layout's
            // own touch handling does not run; otherwise the events pass through.
            holder.swipeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return editMode == true ? true : false;
                        case MotionEvent.ACTION_UP:
                            return editMode == true ? true : false;
                        case MotionEvent.ACTION_MOVE:
                            return editMode == true ? true : false;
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

            // The change listener is already attached, so the box shows this row's saved state
            // and writes the same state back into checkedStates.
            if(editMode) {
                holder.checkBox.setChecked(Boolean.TRUE.equals(checkedStates.get(pos)));
                holder.checkBox.setVisibility(View.VISIBLE);
            }else{
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancel has no handler and only closes the dialog; confirm deletes the row's album and then
     * dismisses.
     */
    private void confirmDelete(final SimpleViewHolder holder) {
        new AlertDialog.Builder(context).setMessage("确定删除")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        deleteItem(holder);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void deleteItem(final SimpleViewHolder holder) {
        // The position is read when deletion is confirmed, so it is current even if rows shifted
        // after binding. Removing the row is left to the listener.
        int position = holder.getAdapterPosition();
        listener.onDeleteCache(cacheItems.get(position).getAid());
    }


    @Override
    public int getItemCount() {
        return cacheItems.size();
    }

    /**
     * Only rows already bound are updated directly; no rebind is requested, so checkbox visibility
     * changes on each row's next bind.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;

        for(SwipeItemLayout item : swipeLayouts){
            item.setEdit(edit);
        }
    }

    /**
     * Closes any open swipe menus, clears the mode and every selection, then rebinds all rows so
     * their checkboxes are hidden.
     */
    public void exitEditMode(){
        for(SwipeItemLayout itemLayout : swipeLayouts){
            itemLayout.close();
        }

        editMode = false;
        initCheckedStates();
        notifyDataSetChanged();
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Ticking a bound box fires its change listener, which writes true for that row.
     * markAllChecked then also covers positions whose rows were never bound.
     */
    public void selectAll(){
        for(SwipeItemLayout layout : swipeLayouts){
            CheckBox box = (CheckBox) layout.findViewById(R.id.cache_left_menu);
            box.setChecked(true);
        }

        markAllChecked();
    }

    /**
     * The unticked boxes write false through their listeners, and initCheckedStates then resets
     * every index to false anyway.
     */
    public void deselectAll(){
        for(SwipeItemLayout layout : swipeLayouts){
            CheckBox box = (CheckBox) layout.findViewById(R.id.cache_left_menu);
            box.setChecked(false);
        }

        initCheckedStates();
    }

    private void markAllChecked(){
        for (int i = 0; i < cacheItems.size(); i++) {
            getCheckedStates().put(i, true);
        }
    }

    /**
     * Counts true values over keys 0 to size minus 1; for example, states {0: true, 1: false, 2:
     * true} give 2.
     */
    public int getSelectedCount(){
        int count = 0;
        if(cacheItems != null){
            for (int i = 0; i < checkedStates.size(); i++) {
                if (checkedStates.get(i) == true) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Walks from the highest index down so that removing index i does not shift indices still to
     * be visited. With three albums and 0 and 2 ticked, 2 is removed first and 0 still names the
     * first album.
     */
    public void deleteSelected() {
        selectedCount = checkedStates.size();
        for (int i = selectedCount - 1; i >= 0; i--) {
            if (checkedStates.get(i) != null && getCheckedStates().get(i)) {
                List<CachedMedia> items = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(cacheItems.get(i).getAid());

                // For each downloaded media of the album, deletes its file, resets its download
                // state by medPubId and deletes every download task with the same vid.
                for(CachedMedia item : items){
                    File file = new File(item.getDownloadPath());
                    FileUtils.deleteFile(file);
                    GreenDaoManager.getInstance().resetDownloadState(item.getMedPubId());

                    DownloadManager manager = DownloadManager.getInstance(context);
                    List<DownloadTask> downloadTasks = manager.getTasks();
                    for(DownloadTask download : downloadTasks){
                        if(item.getVid().equals(download.getVid())){
                            manager.deleteTask(download);
                        }
                    }
                }

                cacheItems.remove(i);
                checkedStates.remove(i);
                notifyItemRemoved(i);
                // Rebinding the remaining rows refreshes the positions their listeners captured,
                // which shifted after the removal.
                notifyItemRangeChanged(0, cacheItems.size());
            }
        }

        // Rebuilds the map as all false for the shortened list, so keys again run from 0.
        checkedStates.clear();
        initCheckedStates();
    }

    /**
     * Looks up every child view once per inflated row; checkBox is the left edit menu and
     * rightMenu opens the delete confirmation.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeItemLayout swipeLayout;
        SimpleDraweeView coverImage;
        TextView nameText;
        CheckBox checkBox;
        View rightMenu;
        TextView sizeText;
        TextView albumText;
        TextView albumNameText;
        TextView mediaNumText;

        SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeItemLayout) itemView.findViewById(R.id.cache_edit_layout);
            nameText = (TextView) itemView.findViewById(R.id.cache_item_name_tv);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.item_chache_img);
            checkBox = (CheckBox) itemView.findViewById(R.id.cache_left_menu);
            rightMenu = itemView.findViewById(R.id.cache_right_menu);
            sizeText = (TextView)itemView.findViewById(R.id.cache_item_album_size_tv);
            albumText = (TextView)itemView.findViewById(R.id.cache_item_album);
            albumNameText = (TextView)itemView.findViewById(R.id.cache_item_album_name_tv);
            mediaNumText = (TextView)itemView.findViewById(R.id.cache_item_media_num);
        }
    }

    /**
     * onDeleteCache receives the album id, and the implementer does the actual removal.
     */
    public interface OnCacheActionListener {
        void onCacheClick(AlbumEntity entity);

        void onDeleteCache(int aid);
    }
}
