/*
 * Shows the user's favourites in a four-column grid and lets them be removed. onCreateView finds
 * the views and builds an empty EditAdapter first, then requests the list, and collectionCallback
 * fills the adapter and the count label. The right-hand text toggles edit mode. The delete button
 * asks the adapter to delete the selected items, and the adapter reports the removed items back
 * through onMediasChanged. removedMedias is the state shared across those callbacks: it ensures
 * that each media is removed locally and sent to the server once. Tapping an item plays it through
 * MediaPlayManager, using the locally cached row.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.EditAdapter;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.CollectionMedia;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import qhtesla.th.greeandao.CachedMedia;

/**
 * "我的收藏": the user's favourites from collection/medias in a grid. A tap plays the media; in
 * edit mode the selected ones are removed from the favourites.
 */
public class MyCollectionFragment extends BaseFragment implements EditAdapter.OnEditActionListener {
    private RecyclerView recyclerView;
    private EditAdapter adapter;
    private TextView countTextView;
    private TextView rightTextView;
    private View allLayout;
    private CheckBox allCheckBox;
    /**
     * Starts false; only the collection_right_txt branch of onClick flips it.
     */
    private boolean isEditMode;
    /**
     * Holds every media already sent for removal, kept for the fragment's lifetime, so a repeated
     * list from the adapter does not send it again.
     */
    private List<CollectionMedia> removedMedias = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_collection, container, false);
        // This must run before onRefresh, because the list callback writes to the adapter and
        // countTextView created here.
        onViewReady(rootView);
        onRefresh();
        return rootView;
    }

    @Override
    public void onViewReady(View view) {
        countTextView = (TextView) view.findViewById(R.id.tv_collection_number);
        rightTextView = (TextView) view.findViewById(R.id.collection_right_txt);
        rightTextView.setOnClickListener(this);
        allLayout = view.findViewById(R.id.ll_collection_all);
        view.findViewById(R.id.collection_delete).setOnClickListener(this);
        allCheckBox = (CheckBox) view.findViewById(R.id.collection_all);
        // The listener also fires on a programmatic setChecked(false) whenever the box was
        // checked, so the resets in onClick call adapter.resetSelection as well.
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adapter.selectAll();
                } else {
                    adapter.resetSelection();
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.collection_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The list starts empty, so the grid shows nothing until collectionCallback succeeds.
        adapter = new EditAdapter(getContext(), new ArrayList<CollectionMedia>(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        ApiClient.getCollectionMedias(collectionCallback);
    }

    @Override
    protected void onRetry(int code) {
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collection_right_txt:
                isEditMode = !isEditMode;
                allLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
                rightTextView.setText(isEditMode ? R.string.collection_cancel : R.string.collection_edit);
                // Unchecking happens before clearSelection, so a checked box first triggers
                // resetSelection and the selection is then cleared either way.
                allCheckBox.setChecked(false);
                adapter.clearSelection();
                adapter.setEditMode(isEditMode);
                break;
            case R.id.collection_delete:
                // The adapter removes the items and hands them back through onMediasChanged, so
                // the count is refreshed afterwards from the adapter's new size.
                adapter.deleteSelected();
                allCheckBox.setChecked(false);
                showCount();
                break;
        }
    }

    private void showCount() {
        // With zero items the label shows collection_none instead of a count of 0.
        if (adapter.getItemCount() > 0) {
            countTextView.setText(getString(R.string.collection_count, adapter.getItemCount()));
        } else {
            countTextView.setText(R.string.collection_none);
        }
    }

    /**
     * Plays the media as the cached row the adapter matched it to.
     */
    @Override
    public void onMediaClick(Media media) {
        // The player receives fields from the cached row matched by medPubId, not from the tapped
        // Media object.
        CachedMedia cachedMedia = GreenDaoManager.getInstance().getMediaByMedPubId(media.getMedPubId());
        MediaPub mediaPub = new MediaPub();
        mediaPub.setId(cachedMedia.getMediaId());
        mediaPub.setMedPubId(cachedMedia.getMedPubId());
        // The cached vid becomes the data path the player reads.
        mediaPub.setDataPath(cachedMedia.getVid());
        mediaPub.setCopyright(cachedMedia.getCopyright());
        mediaPub.setName(cachedMedia.getName());
        mediaPub.setDescription(cachedMedia.getDescription());
        mediaPub.setAlbumId(cachedMedia.getAlbumId());
        mediaPub.setType(cachedMedia.getType());
        mediaPub.setPictureUrl(cachedMedia.getPictureUrl());
        mediaPub.setTimeUpdated(cachedMedia.getTimeUpdated());
        // The album's version and year-month fill version and yearMonth.
        mediaPub.setVersion(cachedMedia.getAlbumVersion());
        mediaPub.setYearMonth(cachedMedia.getAlbumYearMonth());
        // The media is set before playVideo, so playback starts on this media.
        MediaPlayManager.getInstance(getContext()).setMediaPub(mediaPub);
        MediaPlayManager.getInstance(getContext()).playVideo();
    }

    /**
     * The adapter hands over every media it has removed so far; each one not yet handled is
     * removed from the favourites on the server and locally.
     */
    @Override
    public void onMediasChanged(List<CollectionMedia> deletedCollectionMedia) {
        for (CollectionMedia media : deletedCollectionMedia) {
            // contains relies on CollectionMedia's equals to recognise a media already handled.
            if (!removedMedias.contains(media)) {
                removedMedias.add(media);
                // Boxing to Integer selects remove(Object), so if the collection is a List, id 5
                // removes the value 5 rather than the element at position 5.
                AppContext.getInstance().getCollectedMedPubIds().remove(Integer.valueOf(media.getMedPubId()));
                GreenDaoManager.getInstance().unmarkCollected(media.getMedPubId());
                // Local state is updated before the server replies; the failure branch of
                // uncollectCallback only reports the error.
                ApiClient.removeFromCollection(media.getMedPubId(), uncollectCallback);
            }
        }
    }

    private x collectionCallback = new x() {
        // The overload that takes a Throwable handles failure and passes it to handleRequestError
        // with code 1.
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // The response is parsed as a JSON list of CollectionMedia that replaces the adapter's
            // items.
            adapter.updateMedias(JsonUtil.fromJsonList(responseString, CollectionMedia.class));
            showCount();
        }
    };

    private x uncollectCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 1);
        }

        // There is nothing to do on success, because the local removal has already been applied.
        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
        }
    };
}
