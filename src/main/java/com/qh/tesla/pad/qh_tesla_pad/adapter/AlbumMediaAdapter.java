/*
 * Shows a list of cached media items in a RecyclerView, one inflated album_media_item row per
 * item. Each row gets the item's name, a cover picture loaded by Glide from its picture URL with a
 * loading placeholder, and a video or audio icon chosen from its type. Tapping a row hands that
 * row's item to the listener given at construction. The constructor stores the caller's list
 * itself, so the row count and contents always reflect that list.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import qhtesla.th.greeandao.CachedMedia;

import java.util.List;

public class AlbumMediaAdapter extends RecyclerView.Adapter<AlbumMediaAdapter.SimpleViewHolder> {
    private List<CachedMedia> items;
    private Context context;
    private OnAlbumClickListener listener;

    public AlbumMediaAdapter(Context ctx, List<CachedMedia> items, OnAlbumClickListener listener){
        this.context = ctx;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.album_media_item, parent, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        holder.nameText.setText(items.get(position).getName());
        Glide.with(context).load(items.get(position).getPictureUrl())
                .placeholder(R.drawable.medialoading)
                .into(holder.coverImage);

        // A type of 0 selects the video icon; any other value, for example 1, selects the audio
        // icon.
        if(items.get(position).getType() == 0){
            holder.typeIcon.setImageResource(R.drawable.icon_server_video);
        }else{
            holder.typeIcon.setImageResource(R.drawable.icon_server_audio);
        }

        // The listener is fixed at construction, so when it is null no row ever gets a click
        // handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position captured at bind time is looked up in items when the click
                    // happens, so the click reports whatever item sits at that index then.
                    listener.onAlbumClick(items.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the three child views once per inflated row, so binding only sets their contents.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView nameText;
        ImageView typeIcon;

        SimpleViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.item_album_media_tv);
            coverImage = (ImageView)itemView.findViewById(R.id.item_album_media_img);
            typeIcon = (ImageView)itemView.findViewById(R.id.item_album_media_type);
        }
    }

    /**
     * Receives the CachedMedia of the tapped row.
     */
    public interface OnAlbumClickListener {
        void onAlbumClick(CachedMedia med);
    }
}
