/*
 * Lists collected media grouped by date: each outer row shows a date above a nested five-column
 * grid sized to fit all of that date's media. Inner grid adapters read the shared collections list
 * by date index and record selection in selectedMap. When selectMode is on, tapping a tile toggles
 * its selection overlay; otherwise the tap passes the Media to OnCollectionClickListener. Tile
 * clicks are wired only when a listener was supplied, so without one neither selection nor
 * callbacks happen.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.DateCollectedMedia;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends RecyclerView.Adapter {
    private Context context;
    private boolean selectMode;
    private List<DateCollectedMedia> collections;
    /**
     * The outer key is the date row index and the inner key is the tile position; an entry is
     * created as false the first time a tile is bound.
     */
    private Map<Integer, HashMap<Integer, Boolean>> selectedMap = new HashMap<Integer, HashMap<Integer, Boolean>>();

    private OnCollectionClickListener listener;

    public CollectionAdapter(Context context, List<DateCollectedMedia> collections, OnCollectionClickListener listener) {
        this.context = context;
        this.collections = collections;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HolderType) holder, position);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    public void bindHolder(final HolderType holder, int position){
        holder.dateView.setText(collections.get(position).getCollectedDate());

        holder.mediaList.setLayoutManager(new GridLayoutManager(context, 5,
                GridLayoutManager.VERTICAL, false));
        // 按每行5个计算列表所需行数及高度
        ViewGroup.LayoutParams params = holder.mediaList.getLayoutParams();
        // The row count is the ceiling of media count over 5, and the height is one 120dp block
        // per row plus 17dp between rows. Example: 7 media give 7/5+1 = 2 rows, so 2×120dp +
        // 1×17dp; 10 media also give 2 rows, through the first branch.
        int num = 0;
        if (collections.get(position).getMedias().size() % 5 == 0) {
            num = collections.get(position).getMedias().size() / 5;
        } else {
            num = collections.get(position).getMedias().size() / 5 + 1;
        }
        params.height =DeviceUtil.dpToPx(120) * num + (num - 1) * DeviceUtil.dpToPx(17);
        holder.mediaList.setLayoutParams(params);
        // A new grid adapter is created on each bind, tied to this row's index, so a recycled row
        // shows the correct date's media.
        holder.mediaList.setAdapter(new CollectionMediaAdapter(position));
    }

    public HolderType createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.collection_item, parent, false);
        HolderType holder = new HolderType(v);
        return holder;

    }

    private class CollectionMediaAdapter extends RecyclerView.Adapter {
        private int dateIndex; // 界面的第几个元素

        public CollectionMediaAdapter(int dateIndex) {
            this.dateIndex = dateIndex;
        }

        public CollectionItemHolder createMediaHolder(ViewGroup parent, int viewType) {
            CollectionItemHolder itemHolder = new CollectionItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.collecion_item, parent, false));
            return itemHolder;
        }

        public void bindMediaHolder(final CollectionItemHolder holder, final int position) {
            final Media media = collections.get(dateIndex).getMedias().get(position);
            // Creates any missing entries so that the lookups below and in the click handler find
            // a key; a new tile starts unselected.
            if (!selectedMap.containsKey(dateIndex)) {
                selectedMap.put(dateIndex, new HashMap<Integer, Boolean>());
            }
            if (!selectedMap.get(dateIndex).containsKey(position)) {
                selectedMap.get(dateIndex).put(position, false);
            }
            holder.titleView.setText(media.getName());
            // The tag is set to the URL just before the comparison, so the image loads whenever
            // the picture URL is non-null and is skipped when it is null.
            holder.titleView.setTag(media.getPictureUrl());
            if(holder.titleView.getTag()!=null && media.getPictureUrl().equals(holder.titleView.getTag()))
                holder.imageView.setImageURI(Uri.parse(media.getPictureUrl()));

            if (media.getType() == 0) {
                holder.typeView.setImageResource(R.drawable.icon_server_video);
            } else {
                holder.typeView.setImageResource(R.drawable.icon_server_audio);
            }

            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A toggle flips the stored flag and shows or hides both overlay layouts
                        // on this holder directly, without notifying the adapter.
                        if (selectMode) {
                            if (selectedMap.get(dateIndex).get(position)) {
                                selectedMap.get(dateIndex).put(position, false);
                                holder.selectedLayout.setVisibility(View.GONE);
                                holder.selectedBgLayout.setVisibility(View.GONE);
                            } else {
                                selectedMap.get(dateIndex).put(position, true);
                                holder.selectedLayout.setVisibility(View.VISIBLE);
                                holder.selectedBgLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Looks the media up again at click time by date index and position
                            // rather than using the captured media.
                            listener.onMediaClick(collections.get(dateIndex).getMedias().get(position));
                        }
                    }
                });
            }

            // Applies the stored state again on every bind, so a recycled holder shows the overlay
            // for the tile it now displays.
            if (selectedMap.get(dateIndex).get(position)) {
                holder.selectedLayout.setVisibility(View.VISIBLE);
                holder.selectedBgLayout.setVisibility(View.VISIBLE);
            } else {
                holder.selectedLayout.setVisibility(View.GONE);
                holder.selectedBgLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder  holder, int position) {
            // 调用相应ViewHolder的onBindViewHolder方法处理
            bindMediaHolder((CollectionItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 调用相应的ViewHolder的onCreateViewHolder方法处理
            return createMediaHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the date row's media list, the same size used for the
            // height in bindHolder.
            return collections.get(dateIndex).getMedias().size();
        }
    }

    public class HolderType extends RecyclerView.ViewHolder{
        private RecyclerView mediaList;
        private TextView dateView;
        public HolderType(View itemView) {
            super(itemView);
            this.mediaList = (RecyclerView) itemView.findViewById(R.id.collection_recyclerView);
            this.dateView = (TextView) itemView.findViewById(R.id.collected_date);
        }
    }

    private class CollectionItemHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        SimpleDraweeView imageView;
        ImageView typeView;
        RelativeLayout selectedLayout;
        RelativeLayout selectedBgLayout;

        public CollectionItemHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.item_collection_tv);
            this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_collection_img);
            this.typeView = (ImageView) itemView.findViewById(R.id.item_collection_type);
            this.selectedLayout = (RelativeLayout) itemView.findViewById(R.id.item_collection_selected);
            this.selectedBgLayout = (RelativeLayout) itemView.findViewById(R.id.item_collection_selected_bg);
        }
    }

    /**
     * Receives the tapped Media when selection mode is off.
     */
    public interface OnCollectionClickListener {
        void onMediaClick(Media media);
    }

}
