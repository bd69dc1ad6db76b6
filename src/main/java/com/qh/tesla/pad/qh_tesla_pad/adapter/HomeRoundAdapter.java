/*
 * Shows each HomeMainContentBean as a titled section containing a vertically scrollable
 * three-column grid of HomeRecyclerViewAdapter cards. The child adapter is created once per holder
 * and later only receives new data and flags. The caller never sets the album index or title, so
 * the child always works with index 0 and an empty title. Clicking a card first reports the card's
 * position to OnRoundClickListener. It then shows an AlbumActionPopup, or a "正在刷新" toast when this
 * adapter holds no sections.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeMainContentBean;
import com.qh.tesla.pad.qh_tesla_pad.widget.AlbumActionPopup;

import java.util.ArrayList;
import java.util.List;

public class HomeRoundAdapter extends BaseQuickAdapter<HomeMainContentBean, HomeRoundAdapter.RoundViewHolder> {

    /**
     * Optional; a null listener just skips the position callback.
     */
    private OnRoundClickListener clickListener;

    @Override
    protected void convert(RoundViewHolder helper, HomeMainContentBean item) {
        bindRound(helper, item);
    }

    public void setOnClickListener(OnRoundClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public HomeRoundAdapter(@Nullable List data) {
        super(R.layout.item_home_round, data);
    }

    /**
     * Invoked from convert for every bind of a section row.
     */
    protected void bindRound(@NonNull final RoundViewHolder holder, final HomeMainContentBean item) {
        holder.titleView.setText(item.getName());
        // The anonymous GridLayoutManager always reports that it can scroll vertically.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        // All flags are true for the section at position 0 and false elsewhere; only that
        // section's cards get the "new" badge.
        List<Boolean> flags = new ArrayList<>();
        for (int i = 0; i < item.getAlbumXMedias().size(); i++) {
            if (holder.getAdapterPosition() == 0) {
                flags.add(true);
            } else {
                flags.add(false);
            }
        }
        // The child is bound to this RecyclerView before data arrives so that bindItem can read
        // the span count.
        if (holder.recyclerView.getAdapter() == null) {
            RecyclerView.Adapter mediaAdapter = new HomeRecyclerViewAdapter(new ArrayList<AlbumXMedias>());
            ((HomeRecyclerViewAdapter) mediaAdapter).bindToRecyclerView(holder.recyclerView);
            ((HomeRecyclerViewAdapter) mediaAdapter).setFlags(flags);
            ((HomeRecyclerViewAdapter) mediaAdapter).setNewData(item.getAlbumXMedias());
            ((HomeRecyclerViewAdapter) mediaAdapter).setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The listener receives the card's position inside its own section, not the
                    // section's index.
                    if (clickListener != null) {
                        clickListener.onRoundClick(position);
                    }
                    // mData is this outer adapter's section list; if it is null or empty, the
                    // toast replaces the popup.
                    if (mData != null && mData.size() != 0) {
                        AlbumActionPopup popup = new AlbumActionPopup(mContext, (AlbumXMedias) adapter.getData().get(position));
                        popup.showAt(holder.itemView);
                    } else {
                        Toast.makeText(mContext, "正在刷新", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // After creation, recycled holders take the else path and only refresh data and flags.
            holder.recyclerView.setAdapter(mediaAdapter);
        } else {
            ((HomeRecyclerViewAdapter) holder.recyclerView.getAdapter()).setNewData(item.getAlbumXMedias());
            ((HomeRecyclerViewAdapter) holder.recyclerView.getAdapter()).setFlags(flags);
        }
    }

    class RoundViewHolder extends BaseViewHolder {
        TextView titleView;
        RecyclerView recyclerView;

        public RoundViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_home_round_title);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_home_round);
        }
    }

    /**
     * Callback for a card click, given that card's position within its section.
     */
    public interface OnRoundClickListener {
        public void onRoundClick(int position);
    }

}
