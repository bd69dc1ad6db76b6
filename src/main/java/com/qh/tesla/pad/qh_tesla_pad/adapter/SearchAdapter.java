/*
 * Shows cached media search suggestions as a title plus a video or music icon. bindItem sets a
 * per-item click handler that passes the media name to OnSearchClickListener. setItems only
 * replaces the list reference, so a redraw needs a separate notify call on the adapter.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import qhtesla.th.greeandao.CachedMedia;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Starts empty, so no rows show until setItems is called.
     */
    private List<CachedMedia> items = new ArrayList<>();
    private OnSearchClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public SearchAdapter(Activity activity, OnSearchClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView typeImage;
        TextView titleText;

        public ItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.filter_title);
            typeImage = (ImageView) itemView.findViewById(R.id.filter_type);
            // This holder-level handler does nothing; bindItem replaces it when a listener exists,
            // so with a null listener taps have no effect.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_search_item, null);
        return new ItemHolder(view);
    }

    public void bindItem(ItemHolder h, int position) {
        final CachedMedia item = items.get(position);
        h.titleText.setText(item.getName());
        // Type 0 shows the video icon and type 1 the music icon; any other type sets no image
        // here.
        if (item.getType() == 0) {
            h.typeImage.setImageResource(R.drawable.search_video);
        } else if (item.getType() == 1) {
            h.typeImage.setImageResource(R.drawable.search_music);
        }
        if (listener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search word sent is the media name, not its id.
                    listener.onSearchClick(item.getName());
                }
            });
        }
    }

    public interface OnSearchClickListener {
        void onSearchClick(String word);
    }

    public void setItems(List<CachedMedia> items) {
        this.items = items;
    }
}
