/*
 * Binds cached media entries into list rows that show a cover image and a name. The entry whose
 * vid matches selectedVid is highlighted, and a downloaded marker is read from the local database
 * through GreenDaoManager. setSelectedVid moves the highlight and redraws the visible rows. Each
 * getView reuses an ItemHolder kept in the row's tag, so the findViewById calls run only when a
 * row is first inflated.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import qhtesla.th.greeandao.CachedMedia;

import java.util.List;

/**
 * 专辑页面的分P数据适配器
 */
public class AlbumAdapter extends BaseAdapter {
    private Context           context;
    private List<CachedMedia> albums;
    private LayoutInflater    inflater;
    /**
     * getView calls equals on this value for every row, so it must be non-null before the list
     * draws.
     */
    private String            selectedVid;

    public AlbumAdapter(Context context, List<CachedMedia> albums, String selectedVid) {
        this.context = context;
        this.albums = albums;
        inflater = LayoutInflater.from(context);
        this.selectedVid = selectedVid;
    }

    public void setSelectedVid(String selectedVid) {
        this.selectedVid = selectedVid;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ItemHolder {
        public ImageView   picture;            //封面图
        public TextView    nameText;           //集数
        public TextView    statusText;         //下载完成提示
        public RelativeLayout root;            //根布局
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_player_vediolist_item, null);
            holder = new ItemHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_album_tv);
            holder.picture = (ImageView) convertView.findViewById(R.id.item_album_img);
            holder.statusText = (TextView) convertView.findViewById(R.id.item_album_loc);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.rl_root_item);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        CachedMedia item = albums.get(position);
        holder.nameText.setText(item.getName());
        Glide.with(context).load(item.getPictureUrl()).placeholder(R.drawable.medialoading).into(holder.picture);

        // Both branches set the background and the text color, so a recycled row never keeps the
        // previous row's highlight.
        if (selectedVid.equals(item.getVid())) {
            holder.root.setBackgroundResource(R.drawable.select_video_bg);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.root.setBackgroundResource(R.color.transparent);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.grey_c2));
        }

        int counts = GreenDaoManager.getInstance().countMediaByVid(item.getVid());
        CachedMedia media;
        // When no cached row or one cached row has this vid, the lookup is by vid. When several
        // share it, say counts is 3, the row tied to the item's medPubId is fetched instead.
        if (counts == 0 || counts == 1) {
            media = GreenDaoManager.getInstance().getMediaByVid(item.getVid());

        } else {
            media = GreenDaoManager.getInstance().getMediaByMedPubId(item.getMedPubId().intValue());
        }
        // Only a downloaded value of 1 shows the completion label. Any other value hides it with
        // GONE, so it takes no space in the row.
        if (media.getDownloaded() == 1) {
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }

        return convertView;
    }
}
