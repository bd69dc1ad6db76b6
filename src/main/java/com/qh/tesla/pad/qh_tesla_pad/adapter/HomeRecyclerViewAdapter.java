/*
 * Draws albums as grid cards, each with a name, a 16:9 cover, a "new" badge and lock or mask
 * overlays. The parent adapter must call setFlags, setAlbumIndex and setTitle before the data
 * arrives, because none of them redraws. The adapter must also be bound to a RecyclerView with a
 * GridLayoutManager, since the cover width is the screen width divided by its span count. Overlay
 * choices combine the section title, the section index and the AppContext userType. Covers load
 * from albumPic or, if that is empty, from the first media's picture.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.ArrayList;
import java.util.List;

public class HomeRecyclerViewAdapter extends BaseQuickAdapter<AlbumXMedias, HomeRecyclerViewAdapter.ItemViewHolder> {

    /**
     * One entry per adapter position deciding whether iv_media_new is shown; bindItem pads it with
     * false when it is too short.
     */
    private List<Boolean> flags = new ArrayList<>();
    /**
     * Position of the owning section; 0 enables the first-card margin and the trial-section
     * overlays.
     */
    private int albumIndex = 0;
    /**
     * Section name, checked for "到期试看" to pick the trial overlays.
     */
    private String title = "";

    private boolean loaded = false;

    /**
     * Keeps the caller's list by reference; bindItem may append to it, and nothing is redrawn
     * here.
     */
    public void setFlags(List<Boolean> flags) {
        this.flags = flags;
    }

    @Override
    protected void convert(ItemViewHolder helper, AlbumXMedias item) {
        bindItem(helper, item);
    }

    private RoundTransform gridSpacing = new RoundTransform(mContext, 10);

    /**
     * Cards are inflated from item_home_new2.
     */
    public HomeRecyclerViewAdapter(@Nullable List data) {
        super(R.layout.item_home_new2, data);
    }

    protected void bindItem(@NonNull ItemViewHolder holder, AlbumXMedias item) {
        AlbumXMedias bean = item;
        holder.titleView.setText(bean.getName());

        // Text colour is reset on every bind because holders are recycled.
        holder.titleView.setTextColor(Color.BLACK);
        // Appends getItemCount() false values, not just the shortfall. For example, 2 flags and 5
        // items give 7 flags with the first two unchanged, which keeps flags.get(position) in
        // range.
        if (flags.size() < getItemCount()) {
            for (int i = 0; i < getItemCount(); i++) {
                flags.add(false);
            }
        }
        if (flags.get(holder.getAdapterPosition())) {
            holder.getView(R.id.iv_media_new).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_media_new).setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();

        ViewGroup.LayoutParams itemParam = holder.itemView.getLayoutParams();
        itemParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(itemParam);
        int itemWidth = DeviceUtil.getScreenWidth(mContext) / ((GridLayoutManager) getRecyclerView().getLayoutManager()).getSpanCount();
        layoutParams.width = itemWidth;
        layoutParams.height = layoutParams.width * 9 / 16;
        // Only non-"E" users get a 10 px margin, and only on the first card of the section at
        // index 0.
        if (!AppContext.getInstance().userType.equals("E")) {
            if (albumIndex == 0 && holder.getAdapterPosition() == 0) {
                layoutParams.setMargins(10, 10, 10, 10);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        holder.coverView.setLayoutParams(layoutParams);
        // Lock starts hidden on every bind; the trial branch below may show it again.
        holder.getView(R.id.rl_home_item_lock).setVisibility(View.GONE);
        // Trial section at index 0: "E" users see both badges and no lock, while other users see a
        // lock only on the first card and no "new" badge on any card, whatever the flags say.
        if (title.contains("到期试看") && albumIndex == 0) {
            if (AppContext.getInstance().userType.equals("E")) {
                holder.getView(R.id.iv_home_item_mengban).setVisibility(View.GONE);
                holder.getView(R.id.iv_media_new).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_media_heji).setVisibility(View.VISIBLE);
                holder.getView(R.id.rl_home_item_lock).setVisibility(View.GONE);
            } else {
                if (holder.getAdapterPosition() == 0) {
                    holder.getView(R.id.iv_home_item_mengban).setVisibility(View.GONE);
                    holder.getView(R.id.iv_media_new).setVisibility(View.GONE);
                    holder.getView(R.id.iv_media_heji).setVisibility(View.GONE);
                    holder.getView(R.id.rl_home_item_lock).setVisibility(View.VISIBLE);
                }
                holder.getView(R.id.iv_media_new).setVisibility(View.GONE);
            }
        }
        String url = item.albumPic;
        // Falls back to the first media's picture; getMedias() must then be non-empty, or get(0)
        // throws.
        if (TextUtils.isEmpty(url)) {
            url = item.getMedias().get(0).getPictureUrl();
        }

        holder.coverView.setImageURI(Uri.parse(url));
    }

    /**
     * Must be called before data is set, since it does not trigger a redraw.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same ordering rule as setTitle: set it before the data is loaded.
     */
    public void setAlbumIndex(int index) {
        this.albumIndex = index;
    }

    /**
     * Sets loaded and redraws every card so that settings made after setNewData take effect.
     */
    public void markLoaded() {
        this.loaded = true;
        notifyDataSetChanged();
    }

    /**
     * Holds the album name and the Fresco cover view found in item_home_new2.
     */
    class ItemViewHolder extends BaseViewHolder {

        public TextView titleView;

        public SimpleDraweeView coverView;

        public ItemViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_home_title);

            coverView = (SimpleDraweeView) view.findViewById(R.id.iv_image_home);
        }
    }
}
