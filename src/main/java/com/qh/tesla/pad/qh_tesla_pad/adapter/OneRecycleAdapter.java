/*
 * Builds a home-screen list where each row is one Recommend: a heading derived from its version
 * string and gift value, a "more" link, and a nested five-column grid of up to five media tiles.
 * bindHolder creates a fresh MediaListAdapter for each row. That adapter reads back into the
 * shared recommends list by row index, so the list has to stay in step with the rows shown. Every
 * row and tile action goes to the single OnMediaActionListener. Before a tile's listener is
 * called, its MediaPub is stamped with the row's version and year-month.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.bean.Recommend;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;

import java.util.List;

public class OneRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows to show; a row's index here is also how its nested grid finds its media list.
     */
    private List<Recommend> recommends;
    private Context context;
    private OnMediaActionListener listener;
    private boolean selectable;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onerecycle_item, parent, false);
        return new HolderType(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HolderType)holder, position);
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    /**
     * Holds the row views: the heading, the nested grid, a divider and the "more" link.
     */
    public class HolderType extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView serialText;
        private View divider;
        private TextView moreText;

        public HolderType(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.home_recommend_recyclerView);
            serialText = (TextView) itemView.findViewById(R.id.home_serial_txt);
            divider = itemView.findViewById(R.id.home_view);
            moreText = (TextView) itemView.findViewById(R.id.home_recommend_item_more);
        }
    }

    /**
     * Picks the heading by checking, in order, the "游客" version, a trial version, then gift == 0
     * (goods zone) versus any other gift value (value-added zone), with month-age and "周边版"
     * versions handled inside. It then wires the "more" link, sizes the grid and attaches a new
     * inner adapter for this row.
     */
    private void bindHolder(HolderType type, final int position) {
        final String version = recommends.get(position).getVersion();
        if("游客".equals(version)) {
            if(recommends.get(position).getGift() == 0) {
                type.serialText.setText("体验专区");
            } else {
                type.serialText.setText("体验专区 增值专区");
            }
        } else if (version.contains("体验版")) {
            if(recommends.get(position).getGift() == 0) {
                type.serialText.setText(version.substring(0, version.length() - 3) + "申领包-商品专区");
            } else {
                type.serialText.setText(version.substring(0, version.length() - 3) + "申领包-增值专区");
            }

        } else if (recommends.get(position).getGift() == 0) {
             if (version.contains("月龄")) {
                 // Month-age versions are matched by their first five characters against the three
                 // year lists, which requires the version to be at least five characters long. The
                 // checks have no else, so a prefix found in several lists ends with the later
                 // series text.
                 if (AppConstants.ageLabelsFirstYear.contains(version.substring(0, 5))) {
                     type.serialText.setText("宝宝版启蒙系列-商品专区");
                 }
                 if (AppConstants.ageLabelsSecondYear.contains(version.substring(0, 5))) {
                     type.serialText.setText("宝宝版进阶系列-商品专区");
                 }
                 if (AppConstants.ageLabelsThirdYear.contains(version.substring(0, 5))) {
                     type.serialText.setText("宝宝版挑战系列-商品专区");
                 }
             } else if (version.equals("周边版")) {
                 type.serialText.setText("周边产品-商品专区");
             } else {
                 type.serialText.setText(version + "-商品专区");
             }
        } else if (version.contains("月龄")) {
            if (AppConstants.ageLabelsFirstYear.contains(version.substring(0, 5))) {
                type.serialText.setText("宝宝版启蒙系列-增值专区");
            }
            if (AppConstants.ageLabelsSecondYear.contains(version.substring(0, 5))) {
                type.serialText.setText("宝宝版进阶系列-增值专区");
            }
            if (AppConstants.ageLabelsThirdYear.contains(version.substring(0, 5))) {
                type.serialText.setText("宝宝版挑战系列-增值专区");
            }
        } else {
            // Any other version with a non-zero gift shows the version itself plus the value-added
            // suffix, joined by a space rather than a dash.
            type.serialText.setText(version + " 增值专区");
        }

        type.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "More" passes a shortened month-age version: a seven-character version sends its
                // first five characters, any other length its first four. Trial versions and all
                // others are passed whole. The gift value is read from the list at click time, not
                // at bind time.
                if (version.contains("月龄") && !version.contains("体验版")) {
                    if (version.length() == 7)
                        listener.onMoreClick(version.substring(0, 5), recommends.get(position).getGift());
                    else
                        listener.onMoreClick(version.substring(0, 4), recommends.get(position).getGift());
                } else {
                    listener.onMoreClick(version, recommends.get(position).getGift());
                }
            }
        });
        // Five columns match the inner adapter's cap of five items, so each row's grid fills a
        // single line.
        type.recyclerView.setLayoutManager(new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false));
        ViewGroup.LayoutParams params = type.recyclerView.getLayoutParams();
        // Row height is the MediaHolder thumbnail height plus 40, in integer arithmetic. A width
        // of 1280 gives 1280 / 5 = 256, / 16 = 16, * 10 = 160, + 40 = 200 before dpToPx. A width
        // of 1000 gives 200 / 16 = 12 after truncation, so 120 + 40 = 160.
        params.height = DeviceUtil.dpToPx(AppContext.getInstance().getScreenWidth() / 5 / 16 * 10 + 40);
        type.recyclerView.setLayoutParams(params);
        // A new inner adapter is made on each bind, holding only the row index.
        MediaListAdapter listAdapter = new MediaListAdapter(position);
        type.recyclerView.setAdapter(listAdapter);
    }

    /**
     * Shows one row's media as tiles; every access goes through recommends.get(recommendIndex), so
     * it reflects whatever the outer list holds at that index when it binds.
     */
    private class MediaListAdapter extends RecyclerView.Adapter {
        private int recommendIndex;

        public MediaListAdapter(int index) {
            this.recommendIndex = index;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMediaHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMediaHolder((MediaHolder) holder, position);
        }

        public MediaHolder createMediaHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.onerecycle_item_type, parent, false);
            return new MediaHolder(view);
        }

        /**
         * Stamps the media with its row's version and year-month before any listener sees it; the
         * change stays on the MediaPub object taken from the row's list.
         */
        public void bindMediaHolder(MediaHolder holder, final int position) {
            final MediaPub media = recommends.get(recommendIndex).getMediaPubs().get(position);
            media.setVersion(recommends.get(recommendIndex).getVersion());
            media.setYearMonth(recommends.get(recommendIndex).getYearsMonth());
            // Type 0 shows the video icon; every other type value shows the audio icon.
            if (media.getType() == 0) {
                holder.typeImage.setImageResource(R.drawable.icon_server_video);
            } else {
                holder.typeImage.setImageResource(R.drawable.icon_server_audio);
            }
            holder.nameText.setText(media.getName());
            // Tile clicks are wired only when a listener exists; collect and download clicks also
            // pass the row index and the tile position within the row.
            if (listener != null) {
                holder.collectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCollectClick(media, recommendIndex, position);
                    }
                });
                holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMediaClick(media);
                    }
                });
                holder.downloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDownloadClick(media, recommendIndex, position);
                    }
                });
            }

            // The collect icon is highlighted when the media id is in the list returned by
            // getCollectedMedPubIds.
            List<Integer> medPubIDs = AppContext.getInstance().getCollectedMedPubIds();
            if(medPubIDs.contains(media.getMedPubId())) {
                holder.collectImage.setImageResource(R.drawable.btn_home_collection_higtlight);
            } else {
                holder.collectImage.setImageResource(R.drawable.btn_home_collection_normal);
            }
            // A downloaded media gets the downloaded icon and a disabled download button, so no
            // further download click is delivered for it.
            if(GreenDaoManager.getInstance().isDownloaded(media.getMedPubId())) {

                holder.downloadImage.setImageResource(R.drawable.btn_home_downloaded);
                holder.downloadImage.setEnabled(false);
            }
            // The thumbnail loads through Glide, showing medialoading until the picture from the
            // URL arrives.
            Glide.with(context)
                    .load(media.getPictureUrl())
                    .placeholder(R.drawable.medialoading)
                    .into(holder.thumbImage);
        }

        @Override
        public int getItemCount() {
            // Caps the grid at five tiles; a row with fewer media shows them all, and one with
            // none shows an empty grid.
            if (recommends.get(recommendIndex).getMediaPubs().size() > 5)
                return 5;
            else
                return recommends.get(recommendIndex).getMediaPubs().size();
        }
    }

    private class MediaHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;
        private ImageView typeImage;
        private ImageView collectImage;
        private ImageView downloadImage;
        private TextView nameText;
        private CardView cardView;

        public MediaHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.item_media_thumb);
            typeImage = (ImageView) itemView.findViewById(R.id.item_media_type);
            collectImage = (ImageView) itemView.findViewById(R.id.item_media_collection);
            downloadImage = (ImageView) itemView.findViewById(R.id.item_media_download);
            nameText = (TextView) itemView.findViewById(R.id.item_media_name);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            // Thumbnail height is a fifth of the screen width scaled by 10/16, with integer
            // division truncating at each step: 1280 gives 160 before dpToPx.
            int height = AppContext.getInstance().getScreenWidth() / 5 / 16 * 10;
            ViewGroup.LayoutParams params = thumbImage.getLayoutParams();
            params.height = DeviceUtil.dpToPx(height);
            thumbImage.setLayoutParams(params);
        }
    }

    /**
     * Callback for all row and tile actions; position is the row index in recommends, and
     * itemPositon is the tile index within that row.
     */
    public interface OnMediaActionListener {
        /**
         * 点击媒体项
         */
        void onMediaClick(MediaPub mediaPub);
        /**
         * 收藏
         */
        void onCollectClick(MediaPub mediaPub, int position, int itemPositon);
        /**
         * 更多
         */
        void onMoreClick(String version, int gift);
        /**
         * 下载
         */
        void onDownloadClick(MediaPub mediaPub, int position, int itemPositon);
    }
}
