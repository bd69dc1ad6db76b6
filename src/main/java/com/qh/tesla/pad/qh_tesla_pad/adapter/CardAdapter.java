package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.ItemLayoutHelper;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter {

    /**
     * Each card view goes to this helper when it is created, and again on every bind with its
     * position and the item count.
     */
    private ItemLayoutHelper viewHelper = new ItemLayoutHelper();
    private List<AlbumXMedias> albums;
    /**
     * Built once in the constructor and reused by every thumbnail load in all nested grids.
     */
    private RoundTransform transformation;
    /**
     * Column count of each nested grid, and also the divisor that resizeThumb uses for thumbnail
     * width.
     */
    private final int spanCount =5;
    private int position;

    /**
     * Holds only the grid adapter created by the most recent bind; each bind replaces it.
     */
    private MediaListAdapter mediaAdapter;

    private OnCardActionListener listener;

    private boolean selectable = false;
    private boolean enabled = true;

    private Context context;

    /**
     * Set only by the update methods; bindAlbumHolder calls methods on it, so an update must come
     * before the first bind.
     */
    private String category;

    public CardAdapter(List<AlbumXMedias> albums, Context context, int position,
                       OnCardActionListener listener) {
        this.albums = albums;
        this.context = context;
        this.position = position;
        this.listener = listener;
        transformation = new RoundTransform(context, 5);
    }

    /**
     * Refills the list given to the constructor in place rather than swapping the reference, so
     * the nested adapters keep reading the same list object.
     */
    public void updateAlbums(List<AlbumXMedias> data, String category) {
        albums.clear();
        albums.addAll(data);
        this.category = category;
        notifyDataSetChanged();
    }

    /**
     * Removes later duplicates by id from the caller's list before copying it, keeping the first
     * occurrence and the original order. Example with ids [1,2,1,3,2]: at i=0 the downward j scan
     * removes index 2, giving [1,2,3,2]; at i=1 it removes index 3, giving [1,2,3]. Scanning j
     * downward means a removal never shifts an index not yet visited, and data.size() is read
     * again on each test as the list shrinks.
     */
    public void updateAlbumsDistinct(List<AlbumXMedias> data, String category, String copyright) {

        for (int i = 0; i < data.size() - 1; i++) {
            for (int j = data.size() - 1; j > i; j--) {
                if (data.get(j).getId() == data.get(i).getId()) {
                    data.remove(j);
                }
            }
        }

        albums.clear();
        albums.addAll(data);
        this.category = category;
        notifyDataSetChanged();
    }

    public ViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item, parent, false);
        viewHelper.onCreateView(parent, layout);
        return new ViewHolder(layout);
    }

    public void bindAlbumHolder(final ViewHolder holder, int position) {
        viewHelper.onBindView(holder.itemView, position, getItemCount());

        final AlbumXMedias album = albums.get(position);

        if (album.getGift() == 1) {
            holder.nameView.setText(album.getName());
        } else {
            holder.nameView.setText(album.getName());
        }

        // The 周边 category hides the date. Otherwise a six-character yearsMonth such as 201803
        // shows as 2018年03, and any other length leaves the text the view already had.
        if (category.equals("周边")) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            if(album.getYearsMonth().length()==6){
                holder.dateView.setText(album.getYearsMonth().substring(0,4) + "年" + album.getYearsMonth().substring(4,6));
            }
        }

        // Comes after the date branch, so this category hides the date even though the else branch
        // above has just made it visible.
        if ("体验专区".equals(category)) {
            holder.dateView.setVisibility(View.GONE);
        }
        // For any category containing 系列, the card shows the album version without its final
        // character; a four-character version shows its first three.
        if (category.contains("系列")) {

            holder.babyMonthView.setVisibility(View.VISIBLE);
            holder.babyMonthView.setText(albums.get(position).getVersion().substring(0,albums.get(position).getVersion().length()-1));
        } else {
            holder.babyMonthView.setVisibility(View.GONE);
        }

        // Only an exact empty string hides the button, and the click handler is attached only when
        // a listener was given.
        if ("".equals(album.getCopyright())) {
            holder.copyrightButton.setVisibility(View.GONE);
        } else {
            holder.copyrightButton.setVisibility(View.VISIBLE);
            if (listener != null) {
                holder.copyrightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCopyrightClick(album.getCopyright());
                    }
                });
            }
        }

        if (GreenDaoManager.getInstance().hasNewMediaInAlbum(albums.get(position).getId())) {
            holder.newView.setVisibility(View.VISIBLE);
        } else {
            holder.newView.setVisibility(View.GONE);
        }

        // A fresh layout manager and grid adapter are set on every bind, so a recycled card never
        // keeps the previous album's grid.
        holder.mediaList.setLayoutManager(new GridLayoutManager(context, spanCount,
                GridLayoutManager.VERTICAL, false));
        mediaAdapter = new MediaListAdapter(position);
        holder.mediaList.setAdapter(mediaAdapter);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 调用相应ViewHolder的onBindViewHolder方法处理
        bindAlbumHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 调用相应的ViewHolder的onCreateViewHolder方法处理
        return createAlbumHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public interface OnCardActionListener {

        public void onMediaClick(MediaPub media);

        public void onCopyrightClick(String copyright);
    }

    /**
     * Keeps only the album index and looks the album up in the outer list each time, so it always
     * reads the current list contents.
     */
    private class MediaListAdapter extends RecyclerView.Adapter {

        private int albumIndex;

        public MediaListAdapter(int albumIndex) {
            this.albumIndex = albumIndex;
        }

        public MediaHolder createMediaHolder(ViewGroup parent, int viewType) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_x2_imageview, parent, false);
            return new MediaHolder(layout);
        }

        public void bindMediaHolder(MediaHolder holder, int position) {
          final Media media = albums.get(albumIndex).getMedias().get(position);
            if ( media.getType() == 0) {
                holder.typeView.setImageResource(R.drawable.icon_server_video);
            } else {
                holder.typeView.setImageResource(R.drawable.icon_server_audio);
            }

            if (listener != null) {
                holder.thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built at click time from the media and its album. The data path fills
                        // both originUrl and dataPath, and the album supplies the id and
                        // year-month. The version is 宝宝版 for 系列 categories and the category name
                        // otherwise.
                        MediaPub medPub = new MediaPub();
                        medPub.setId(media.getId());
                        medPub.setName(media.getName());
                        medPub.setDescription(media.getDescription());
                        medPub.setOriginUrl(media.getDataPath());
                        medPub.setAlbumId(albums.get(albumIndex).getId());
                        medPub.setMedPubId(media.getMedPubId());
                        medPub.setDataPath(media.getDataPath());
                        medPub.setType(media.getType());
                        medPub.setPictureUrl(media.getPictureUrl());
                        medPub.setYearMonth(albums.get(albumIndex).getYearsMonth());
                        medPub.setCopyright(media.getCopyright());
                        medPub.setVersion(category.contains("系列")? "宝宝版" : category);
                        listener.onMediaClick(medPub);
                    }
                });
            }

            Glide.with(context)
                    .load(media.getPictureUrl())
                    .placeholder(R.drawable.medialoading)
                    .transform(transformation)
                    .into(holder.thumbView);
            holder.nameView.setText(media.getName());

            // Per-media marker, checked by medPubId; the card-level marker is checked by album id
            // instead.
            if (GreenDaoManager.getInstance().isNewMedia(media.getMedPubId())) {
                holder.newView.setVisibility(View.VISIBLE);
            } else {
                holder.newView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // 调用相应ViewHolder的onBindViewHolder方法处理
            bindMediaHolder((MediaHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 调用相应的ViewHolder的onCreateViewHolder方法处理
            return createMediaHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Returns 0 instead of indexing past the end when the outer list has shrunk below this
            // grid's album index.
            if (albumIndex >= albums.size())
                return 0;
            return albums.get(albumIndex).getMedias().size();
        }
    }

    private class MediaHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView thumbView;
        private ImageView typeView;
        private ImageView newView;

        public MediaHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.item_album_media_name);
            this.thumbView = (ImageView) itemView.findViewById(R.id.item_album_media_thumb);
            // nameView is assigned first because resizeThumb also sets its width to the thumbnail
            // width.
            resizeThumb(thumbView);
            this.typeView = (ImageView) itemView.findViewById(R.id.item_album_media_type);
            this.newView = (ImageView) itemView.findViewById(R.id.item_album_new);
        }

        /**
         * Width in dp is (getScreenWidth() - 355) / spanCount. Height is width / 16 * 10 in integer
         * math. Example: 1280 gives 925 / 5 = 185 dp wide; 185 / 16 = 11, times 10 = 110 dp tall
         * (not 115).
         */
        private void resizeThumb(ImageView view) {
            int  thumbWidth = (AppContext.getInstance().getScreenWidth() - 355) / spanCount;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = DeviceUtil.dpToPx(thumbWidth);
            params.height = DeviceUtil.dpToPx(thumbWidth / 16 * 10);
            view.setLayoutParams(params);

            ViewGroup.LayoutParams nameParams = nameView.getLayoutParams();
            nameParams.width =  DeviceUtil.dpToPx(thumbWidth);
            nameView.setLayoutParams(nameParams);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView dateView;
        private RecyclerView mediaList;

        private Button copyrightButton;
        private TextView babyMonthView;
        private ImageView newView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.album_item_name);
            this.dateView = (TextView) itemView.findViewById(R.id.album_item_date);
            this.mediaList = (RecyclerView) itemView.findViewById(R.id.item_recyclerview);
            this.copyrightButton = (Button) itemView.findViewById(R.id.btn_server_copyright);
            this.babyMonthView = (TextView) itemView.findViewById(R.id.album_item_baby_month);
            this.newView = (ImageView) itemView.findViewById(R.id.album_item_new);
        }
    }
}
