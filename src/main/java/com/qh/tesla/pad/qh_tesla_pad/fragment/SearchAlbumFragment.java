/*
 * Shows album search results in a three-column grid and opens an action popup for a tapped album.
 * newInstance stores the result list as a serializable argument. onCreateView reads it back and
 * shows the empty-result layout when there are no arguments or the list is empty; otherwise it
 * hands the list to AlbumAdapter. Each row queries GreenDaoManager for the album's cached media to
 * pick a cover image. A tap loads either only the downloaded media or all cached media, depending
 * on network state.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.AlbumActionPopup;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.ArrayList;
import java.util.List;

import qhtesla.th.greeandao.AlbumEntity;
import qhtesla.th.greeandao.CachedMedia;

public class SearchAlbumFragment extends Fragment {
    private ArrayList<AlbumEntity> albums;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private GridLayoutManager layoutManager;
    private RoundTransform cornerTransform;
    private LinearLayout resultLayout;
    private Context context;

    /**
     * Stores the list under the key searchAlbum, the same key onCreateView reads back.
     */
    public static SearchAlbumFragment newInstance(ArrayList<AlbumEntity> catAlbum) {
        SearchAlbumFragment fragment = new SearchAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchAlbum", catAlbum);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View itemView = inflater.inflate(R.layout.recylerview, container, false);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);

        // Three items per row; setHasFixedSize tells RecyclerView that changes to its items do not
        // change its own size.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        resultLayout = (LinearLayout) itemView.findViewById(R.id.result_layout);

        // Without arguments, or with an empty list, result_layout is shown and no adapter is set,
        // so the grid stays blank; a list with items hides that layout instead.
        if (getArguments() != null) {
            albums = (ArrayList) getArguments().getSerializable("searchAlbum");
            if (albums.size() > 0) {
                resultLayout.setVisibility(View.GONE);
                adapter = new AlbumAdapter(albums);
                recyclerView.setAdapter(adapter);
            } else {
                resultLayout.setVisibility(View.VISIBLE);
            }
        } else {
            resultLayout.setVisibility(View.VISIBLE);
        }
        // Created after the adapter is attached, which works because rows are bound only later
        // during layout; bindItem reads it for each cover.
        cornerTransform = new RoundTransform(getContext(),7);
        return itemView;
    }


    /**
     * Keeps a reference to the list it receives rather than a copy, so rows and clicks index into
     * that same list.
     */
    public class AlbumAdapter extends RecyclerView.Adapter {
        private ArrayList<AlbumEntity> albums;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ListItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public AlbumAdapter(ArrayList<AlbumEntity> albums) {
            this.albums = albums;
        }

        public ListItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new ListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_album_item, parent, false));
        }


        /**
         * Fills one row. A gift value of 0 picks the shop tag icon and any other value picks the
         * add icon. The cover is the picture URL of the album's first cached media, and when the
         * album has no cached media Glide is given null instead, with medialoading set as the
         * placeholder.
         */
        public void bindItem(ListItemViewHolder holder, int index) {
            AlbumEntity albumEntity = albums.get(index);
            //set data
            holder.nameView.setText(albumEntity.getName());
            holder.dateView.setText(albumEntity.getYearsMonth());
            if (albumEntity.getGift() == 0) {
                holder.tagView.setImageResource(R.drawable.icon_search_shop);
            } else {
                holder.tagView.setImageResource(R.drawable.icon_search_add);
            }
            List<CachedMedia> cachedMedias = GreenDaoManager.getInstance().getMediasByAlbum(albumEntity.getAid());

            Glide.with(getActivity()).load(cachedMedias.isEmpty() ? null : cachedMedias.get(0).getPictureUrl()).placeholder(R.drawable.medialoading).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{cornerTransform}).into(holder.imageView);

        }

        @Override
        public int getItemCount() {
            // Returns zero rows when no list was given.
            return albums != null ? albums.size() : 0;
        }


        /**
         * Finds the row's views once and listens for clicks on the whole row.
         */
        public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView imageView;
            TextView dateView;
            LinearLayout itemLayout;
            ImageView tagView;

            ListItemViewHolder(View itemView) {
                super(itemView);

                nameView = (TextView) itemView.findViewById(R.id.item_search_album_name_tv);
                imageView = (ImageView) itemView.findViewById(R.id.item_search_album_img);
                dateView = (TextView) itemView.findViewById(R.id.item_search_album_date_tv);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_ll);
                tagView = (ImageView) itemView.findViewById(R.id.album_item_tag);
                itemView.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current index into the adapter's albums list.
                int index = getAdapterPosition();
                AlbumEntity albumEntity = albums.get(index);
                List<CachedMedia> resultMedias = new ArrayList<>();
                List<CachedMedia> albumMedias;
                // Offline, only media already downloaded for the album are offered; online, every
                // cached media entry for it is offered.
                if (!DeviceUtil.isNetworkConnected()){
                    albumMedias = GreenDaoManager.getInstance().getDownloadedMediasByAlbum(albumEntity.getAid());
                } else {
                    albumMedias = GreenDaoManager.getInstance().getMediasByAlbum(albumEntity.getAid());
                }
              // Shows AlbumActionPopup with the chosen media list, anchored to the tapped row
              // view.
              AlbumActionPopup popup =  new AlbumActionPopup(getContext(),albumMedias,1);
                popup.show(v);

            }


        }
    }
}
