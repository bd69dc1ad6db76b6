/*
 * Shows each HomeMainContentBean as a titled section whose albums sit in a nested three-column
 * grid backed by HomeRecyclerViewAdapter. Binding a section sets its title, builds per-album "new"
 * flags and either creates the child adapter or refills the one the recycled holder already owns.
 * Clicks on an album either open it through AlbumNavigator or show an AlbumActionPopup anchored on
 * the whole section row. The choice depends on the AppContext userType, the section name and the
 * section's position.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeMainContentBean;
import com.qh.tesla.pad.qh_tesla_pad.util.AlbumNavigator;
import com.qh.tesla.pad.qh_tesla_pad.widget.AlbumActionPopup;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.ArrayList;
import java.util.List;

public class HomeMainContentAdapter extends BaseQuickAdapter<HomeMainContentBean, HomeMainContentAdapter.SectionViewHolder> {
    RoundTransform gridSpacing = new RoundTransform(mContext, 3);
    /**
     * Activity passed to AlbumNavigator.openAlbum when a trial-section album is opened directly.
     */
    private Activity activity;

    @Override
    protected void convert(SectionViewHolder helper, HomeMainContentBean item) {
        bindSection(helper, item);
    }

    /**
     * Rows are inflated from item_home_round; SectionViewHolder looks up its title and grid views
     * from that layout.
     */
    public HomeMainContentAdapter(@Nullable List<HomeMainContentBean> data, Activity activity) {
        super(R.layout.item_home_round, data);
        this.activity = activity;
    }

    @Override
    public void setNewData(@Nullable List<HomeMainContentBean> data) {
        super.setNewData(data);
    }

    /**
     * Called from convert for every bind, including rebinds of recycled holders, so each view
     * state it touches is reset here.
     */
    protected void bindSection(@NonNull final SectionViewHolder holder, final HomeMainContentBean item) {
        final HomeMainContentBean bean = item;

        // Sections named with "到期试看" show the bare name; others append a formatted year and month.
        if (bean.getName().contains("到期试看")) {
            holder.titleView.setText(bean.getName());
        } else {
            // getYearMonth must have at least six characters or substring throws; the first four
            // go before 年 and characters 4–5 go before 月.
            holder.titleView.setText(bean.getName() + "  " + bean.getYearMonth().substring(0, 4) + "年" + bean.getYearMonth().substring(4, 6) + "月");
        }
        // The grid gets a fresh three-span layout manager on each bind; the child adapter reads
        // this span count to size its covers.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // Builds one flag per album: all true for the section at adapter position 0 and all false
        // elsewhere, so only the first section shows "new" badges.
        List<Boolean> flags = new ArrayList<>();
        for (int i = 0; i < bean.getAlbumXMedias().size(); i++) {
            if (holder.getAdapterPosition() == 0) {
                flags.add(true);
            } else {
                flags.add(false);
            }
        }
        // The child adapter is built once per holder; later binds only swap data and flags.
        if (holder.recyclerView.getAdapter() == null) {
            // Starts empty so flags, index and title are in place before setNewData fills and
            // redraws it; markLoaded then forces one more full rebind.
            RecyclerView.Adapter hOneAdapter = new HomeRecyclerViewAdapter(new ArrayList<AlbumXMedias>());
            ((HomeRecyclerViewAdapter) hOneAdapter).setFlags(flags);
            ((HomeRecyclerViewAdapter) hOneAdapter).setAlbumIndex(holder.getAdapterPosition());
            ((HomeRecyclerViewAdapter) hOneAdapter).setTitle(bean.getName());
            ((HomeRecyclerViewAdapter) hOneAdapter).setNewData(bean.getAlbumXMedias());
            ((HomeRecyclerViewAdapter) hOneAdapter).markLoaded();
            ((HomeRecyclerViewAdapter) hOneAdapter).setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Users of any type except "E" get the trial-section shortcut; "E" users
                    // always get the popup.
                    if (!AppContext.getInstance().userType.equals("E")) {
                        // The position is read at click time, so the shortcut follows where the
                        // section currently sits in the list.
                        if (bean.getName().contains("到期试看") && holder.getAdapterPosition() == 0) {
                            AlbumNavigator.openAlbum((AlbumXMedias) adapter.getData().get(position), activity);
                            return;
                        }

                        // The popup is anchored on the section's row view, not on the clicked
                        // album cell.
                        AlbumActionPopup popup = new AlbumActionPopup(mContext, (AlbumXMedias) adapter.getData().get(position));
                        popup.showAt(holder.itemView);
                    } else {
                        AlbumActionPopup popup = new AlbumActionPopup(mContext, (AlbumXMedias) adapter.getData().get(position));
                        popup.showAt(holder.itemView);
                    }
                }
            });
            ((HomeRecyclerViewAdapter) hOneAdapter).bindToRecyclerView(holder.recyclerView);
            // bindToRecyclerView on the line above lets the child adapter reach this RecyclerView,
            // whose GridLayoutManager its bindItem needs for the span count.
            holder.recyclerView.setAdapter(hOneAdapter);
        } else {
            ((HomeRecyclerViewAdapter) holder.recyclerView.getAdapter()).setNewData(bean.getAlbumXMedias());
            ((HomeRecyclerViewAdapter) holder.recyclerView.getAdapter()).setFlags(flags);
        }
    }

    /**
     * Holds the section title and its nested album grid, both found in item_home_round.
     */
    class SectionViewHolder extends BaseViewHolder {
        TextView titleView;
        RecyclerView recyclerView;

        public SectionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_home_round_title);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_home_round);
        }
    }

    /**
     * Keeps the listener given to setOnItemClickListener alongside the base class's own copy.
     */
    BaseQuickAdapter.OnItemClickListener itemClickListener;

    @Override
    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        this.itemClickListener = listener;
    }
}
