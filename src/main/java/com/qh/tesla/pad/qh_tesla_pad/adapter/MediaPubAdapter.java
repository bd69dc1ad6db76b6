/*
 * Uses the same row layout and behavior as the album adapter, but is fed with MediaPub items. The
 * selected row is the one whose data path equals selectedPath. The downloaded marker comes from a
 * cached media row that GreenDaoManager finds, using the data path as the vid. setSelectedPath
 * moves the highlight and redraws, and an ItemHolder kept in each row's tag saves repeated
 * findViewById calls.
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
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import qhtesla.th.greeandao.CachedMedia;

import java.util.List;

/**
 * 专辑的分P视频的适配器
 */

public class MediaPubAdapter extends BaseAdapter {
    private Context          context;
    private List<MediaPub>   pubs;
    private LayoutInflater   inflater;
    /**
     * getView compares this with each item's data path using equals, so it needs a non-null value.
     */
    private String           selectedPath;

    public MediaPubAdapter(Context context, List<MediaPub> pubs, String selectedPath) {
        this.context = context;
        this.pubs = pubs;
        inflater = LayoutInflater.from(context);
        this.selectedPath = selectedPath;
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pubs.size();
    }

    @Override
    public Object getItem(int position) {
        return pubs.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ItemHolder {
        public ImageView picture;    //封面图
        public TextView nameText;   //集数
        public TextView statusText; //下载完成提示
        public RelativeLayout root; //根布局
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        if (convertView == null) {
            // The row is inflated with no parent, so the root element's layout_ attributes from
            // the XML are not applied.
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
        MediaPub item = pubs.get(i);
        holder.nameText.setText(item.getName());
        Glide.with(context).load(item.getPictureUrl()).placeholder(R.drawable.medialoading).into(holder.picture);
        // Both branches reset the background and the text color, which keeps recycled rows from
        // carrying an old highlight.
        if (selectedPath.equals(item.getDataPath())) {
            holder.root.setBackgroundResource(R.drawable.select_video_bg);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.root.setBackgroundResource(R.color.transparent);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.grey_c2));
        }
        // The data path is passed where a vid is expected. With 0 or 1 matching rows the lookup is
        // by that path; with 2 or more it switches to the item's medPubId.
        int counts = GreenDaoManager.getInstance().countMediaByVid(item.getDataPath());
        CachedMedia media;
        if (counts == 0 || counts == 1) {
            media = GreenDaoManager.getInstance().getMediaByVid(item.getDataPath());

        } else {
            media = GreenDaoManager.getInstance().getMediaByMedPubId(item.getMedPubId());
        }
        // A downloaded flag of 1 shows the label; anything else hides it.
        if (media.getDownloaded() == 1) {
            holder.statusText.setVisibility(View.VISIBLE);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
