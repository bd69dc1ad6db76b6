/*
 * Shows media search results as a four-column grid and starts playback when a row is tapped.
 * newInstance stores the result list as a Serializable argument under "searchMedia". onCreateView
 * reads it back and shows the grid when it has items, and the result layout otherwise.
 * MusicAdapter binds each CachedMedia to a row, and a tap copies the item's fields into a MediaPub
 * handed to MediaPlayManager.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.ArrayList;

import qhtesla.th.greeandao.CachedMedia;

public class SearchMediaFragment extends Fragment {
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LinearLayout resultLayout;
    private ArrayList<CachedMedia> mediaList;
    private MusicAdapter adapter;
    private RoundTransform roundTransform;
    /**
     * The list travels in the arguments bundle rather than a field, so it is still there when the
     * framework re-creates the fragment.
     */
    public static SearchMediaFragment newInstance(ArrayList<CachedMedia> list){
        SearchMediaFragment searchMediaFragment = new SearchMediaFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchMedia",list);
        searchMediaFragment.setArguments(bundle);
        return searchMediaFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recylerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        resultLayout= (LinearLayout) view.findViewById(R.id.result_layout);

        // The result layout is visible when there are no arguments or the list is empty; only a
        // non-empty list gets an adapter.
        if(null!=getArguments()){
            mediaList= (ArrayList<CachedMedia>) getArguments().getSerializable("searchMedia");
            if(mediaList.size()>0){
                resultLayout.setVisibility(View.GONE);
                adapter = new MusicAdapter(mediaList);
                recyclerView.setAdapter(adapter);
            }else{
                resultLayout.setVisibility(View.VISIBLE);
            }

        }else{
            resultLayout.setVisibility(View.VISIBLE);
        }

        // onBindViewHolder reads this field; rows are bound in a layout pass after onCreateView
        // returns, so setting it after setAdapter still comes before its first use.
        roundTransform = new RoundTransform(getContext(), 3);

        return view;
    }

    /**
     * A non-static inner class, because binding and clicks use the outer fragment's getActivity
     * and roundTransform.
     */
    public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<CachedMedia> mediaList;

        public MusicAdapter(ArrayList<CachedMedia> media_list){
            mediaList = media_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_media_item, parent, false);
            ListItemViewHolder viewHolder = new ListItemViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CachedMedia cachedMedia = mediaList.get(position);
            ListItemViewHolder viewHolder = (ListItemViewHolder) holder;
            viewHolder.titleView.setText(cachedMedia.getName());
            // Glide shows the medialoading drawable until the picture arrives and applies the
            // RoundTransform built in onCreateView; a recycled row's image view gets a new request
            // on each bind.
            Glide.with(getActivity()).load(cachedMedia.getPictureUrl()).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{roundTransform}).placeholder(R.drawable.medialoading).into(viewHolder.imageView);
            // Type 0 gets the video icon; every other value gets the music icon.
            if (mediaList.get(position).getType() == 0) {
                viewHolder.typeView.setImageResource(R.drawable.icon_media_video);
            } else {
                viewHolder.typeView.setImageResource(R.drawable.icon_media_music);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the adapter can exist without data.
            return null != mediaList ? mediaList.size() : 0;
        }

        /**
         * Inner to the adapter so onClick reads the adapter's own list; each holder registers
         * itself as the click listener for its whole row.
         */
        public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            ImageView typeView;
            ImageView imageView;

            ListItemViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.search_media_title);
                imageView = (ImageView) itemView.findViewById(R.id.search_media_img);
                typeView = (ImageView) itemView.findViewById(R.id.search_media_type);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current place in the adapter, which picks the
                // tapped item from the list.
                CachedMedia cachedMedia = mediaList.get(getAdapterPosition());
                MediaPub medialPub = new MediaPub();
                medialPub.setId(cachedMedia.getMediaId());
                medialPub.setMedPubId(cachedMedia.getMedPubId());
                // The vid value fills both the data path here and the origin URL below.
                medialPub.setDataPath(cachedMedia.getVid());
                medialPub.setCopyright(cachedMedia.getCopyright());
                medialPub.setName(cachedMedia.getName());
                medialPub.setDescription(cachedMedia.getDescription());
                medialPub.setAlbumId(cachedMedia.getAlbumId());
                medialPub.setType(cachedMedia.getType());
                medialPub.setPictureUrl(cachedMedia.getPictureUrl());
                medialPub.setTimeUpdated(cachedMedia.getTimeUpdated());
                medialPub.setOriginUrl(cachedMedia.getVid());
                medialPub.setVersion(cachedMedia.getAlbumVersion());
                medialPub.setYearMonth(cachedMedia.getAlbumYearMonth());
                // setMediaPub runs before playVideo, so the manager holds the tapped item when
                // playback is requested.
                MediaPlayManager.getInstance(getActivity()).setMediaPub(medialPub);
                MediaPlayManager.getInstance(getActivity()).playVideo();
            }
        }

    }
}
