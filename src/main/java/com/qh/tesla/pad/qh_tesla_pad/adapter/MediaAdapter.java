/*
 * Lists MediaPub videos, each shown with a cover loaded through Fresco and set to autoplay
 * animations. The entry whose dataPath equals currentPath is highlighted as playing. A downloaded
 * badge reflects a GreenDaoManager record, and a lock depends on AppContext userType, adminFlag
 * and allowedTypes. setCurrentPath moves the highlight by redrawing every row.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Replaced by the constructor's list, which is kept by reference; getItemCount follows its
     * size.
     */
    private List<MediaPub> mediaPubs = new ArrayList<>();

    private RoundTransform gridSpacing;

    private OnMediaClickListener clickListener;

    /**
     * dataPath of the media to mark as playing.
     */
    private String currentPath;

    public MediaAdapter(String path, List<MediaPub> medias, Context c, OnMediaClickListener l) {
        mediaPubs = medias;
        context = c;
        this.currentPath = path;
        this.clickListener = l;
        this.gridSpacing = new RoundTransform(context, 10);
    }

    /**
     * Redraws all rows so the old highlight clears and the new one appears.
     */
    public void setCurrentPath(String path) {
        this.currentPath = path;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public ViewHolder createItem(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_media_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Sets every view's state on each bind, because holders are recycled across positions.
     */
    public void bindItem(ViewHolder holder, final int position) {
        final MediaPub mediaPub = mediaPubs.get(position);
        holder.titleView.setText(mediaPub.getName());
        // getDataPath must not be null here, since equals is called on it.
        if (mediaPub.getDataPath().equals(currentPath)) {

            holder.titleView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            // The later setTextColor wins, so the playing row's title is black on the nobg1
            // background.
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
            holder.titleView.setBackgroundResource(R.drawable.shape_video_list_item_nobg1);
            holder.backgroundView.setVisibility(View.VISIBLE);
            holder.playingView.setVisibility(View.VISIBLE);
        } else {
            holder.backgroundView.setVisibility(View.GONE);
            holder.playingView.setVisibility(View.GONE);
            holder.titleView.setBackgroundResource(R.drawable.shape_video_list_item_nobg);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));

        }
        // Only the cover is clickable; the position is captured at bind time.
        if (clickListener != null) {
            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onMediaClick(mediaPub, position);
                }
            });
        }
        Uri uri = Uri.parse(mediaPub.getPictureUrl());
        holder.coverView.setImageURI(uri);
        // The controller replaces the image set just above with one that plays animated covers
        // automatically.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        holder.coverView.setController(controller);
        ImageViewHelper.applyStyle(holder.coverView);
        //视频是否下载
        int count = GreenDaoManager.getInstance().countMediaByVid(mediaPub.getDataPath());
        // When zero or one record matches the data path, the lookup is by that path; with more
        // matches it uses medPubId to pick one record. getDownloaded() equal to 1 shows the badge.
        if ((count == 1 || count == 0 ? GreenDaoManager.getInstance().getMediaByVid(mediaPub.getDataPath()) : GreenDaoManager.getInstance().getMediaByMedPubId(mediaPub.getMedPubId())).getDownloaded() == 1) {
            holder.downloadedView.setVisibility(View.VISIBLE);
        } else {
            holder.downloadedView.setVisibility(View.GONE);
        }

        // "E" users and users without adminFlag never see the lock or mask.
        if (AppContext.getInstance().userType.equals("E") || !AppContext.getInstance().adminFlag) {
            holder.lockView.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        } else {
            // Scans allowedTypes for this position. For example, with [0, 2] and position 2, j=0
            // shows the lock, then j=1 matches, hides it and stops. With an empty list, the loop
            // does not run and the views keep their recycled visibility.
            for (int j = 0; j < AppContext.getInstance().allowedTypes.size(); j++) {
                if (AppContext.getInstance().allowedTypes.get(j) == position) {
                    holder.lockView.setVisibility(View.GONE);
                    holder.maskView.setVisibility(View.GONE);
                    break;
                } else {
                    if (AppContext.getInstance().userType.equals("E")) {
                        holder.maskView.setVisibility(View.GONE);
                        holder.lockView.setVisibility(View.GONE);
                    } else {
                        holder.lockView.setVisibility(View.VISIBLE);
                        holder.maskView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mediaPubs.size();
    }

    /**
     * Looks up every overlay and label of view_media_item once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView coverView;

        private ImageView backgroundView;

        private ImageView lockView;

        private TextView maskView;

        private TextView titleView;

        private TextView downloadedView;

        private TextView playingView;

        public ViewHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.media_item_img);
            backgroundView = (ImageView) itemView.findViewById(R.id.media_item_bg);
            lockView = (ImageView) itemView.findViewById(R.id.iv_item_lock);
            maskView = (TextView) itemView.findViewById(R.id.iv_home_item_mengban);
            titleView = (TextView) itemView.findViewById(R.id.media_item_tv);
            downloadedView = (TextView) itemView.findViewById(R.id.tv_item_album_loc);
            playingView = (TextView) itemView.findViewById(R.id.tv_playing);
        }
    }

    /**
     * Receives the clicked media and its list position.
     */
    public interface OnMediaClickListener {
        public void onMediaClick(MediaPub mediaPub, int position);
    }
}
