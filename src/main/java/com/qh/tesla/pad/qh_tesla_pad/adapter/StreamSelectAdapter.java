/*
 * Lists video quality options for the player on top of BaseQuickAdapter. Each VideoBean shows its
 * quality name; the one flagged as selected gets the stream_bg background, and the others are
 * transparent. createBaseViewHolder returns QualityHolder so that convert can cast the holder and
 * reach its name text.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.VideoBean;

import java.util.List;

public class StreamSelectAdapter extends BaseQuickAdapter {
    private List<VideoBean> videos;
    private LayoutInflater inflater;
    private Context context;

    public StreamSelectAdapter(Context context, List<VideoBean> videos) {
        super(R.layout.simple_player_list_item, videos);
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(context);
    }

    public VideoBean getVideo(int index) {
        return videos.get(index);
    }

    @Override
    public Object getItem(int position) {
        // Items come from the videos list given at construction, the same list handed to the base
        // adapter.
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new QualityHolder(view);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder e, Object item) {
        bindQuality((QualityHolder) e, (VideoBean) item);
    }

    protected void bindQuality(@NonNull QualityHolder e, VideoBean item) {
        e.nameText.setText(item.getQualityEnum().getValue());
        if (item.isSelect()) {
            e.nameText.setBackgroundResource(R.drawable.stream_bg);
        } else {
            e.nameText.setBackgroundResource(R.color.transparent);
        }
    }

    class QualityHolder extends BaseViewHolder {
        public TextView nameText;

        public QualityHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.simple_player_stream_name);
        }
    }
}
