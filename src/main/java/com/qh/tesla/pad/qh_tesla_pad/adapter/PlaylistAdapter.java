/*
 * Lists a play queue, showing each MediaPub's name and formatted duration. A marker view appears
 * when the media is downloaded, and the entry whose data path equals the current playing path is
 * highlighted in orange. setPlayingPath swaps that path and redraws every row, and row taps report
 * the adapter position to the OnItemClickListener.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MediaPub> mediaPubs = new ArrayList<>();
    private Context context;
    /**
     * Compared with each MediaPub's data path on bind; it must be non-null, since equals is called
     * on it.
     */
    private String playingPath;
    private OnItemClickListener listener;

    public PlaylistAdapter(Context context, List<MediaPub> mediaPubs, String playingPath, OnItemClickListener listener) {
        this.context = context;
        this.mediaPubs = mediaPubs;
        this.playingPath = playingPath;
        this.listener = listener;
    }

    public void setPlayingPath(String playingPath) {
        this.playingPath = playingPath;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_playqueue_item, parent, false);
        return new PlaylistHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaPub mediaPub = mediaPubs.get(position);
        PlaylistHolder h = (PlaylistHolder) holder;
        h.nameText.setText(mediaPubs.get(position).getName());
        h.timeText.setText(TimeUtil.formatDuration(mediaPubs.get(position).getDuration()));
        // artistText serves as the downloaded marker, shown only when the media id is recorded as
        // downloaded.
        if(GreenDaoManager.getInstance().isDownloaded(mediaPub.getMedPubId())) {
            h.artistText.setVisibility(View.VISIBLE);
        } else {
            h.artistText.setVisibility(View.GONE);
        }
        // Both branches set both text colors, so a recycled row never keeps a highlight from its
        // previous media.
        if (playingPath.equals(mediaPub.getDataPath())) {
            h.nameText.setTextColor(Color.parseColor("#FF7800"));
            h.timeText.setTextColor(Color.parseColor("#FF7800"));
        } else {
            h.nameText.setTextColor(context.getResources().getColor(R.color.text_color_new));
            h.timeText.setTextColor(context.getResources().getColor(R.color.text_color_new));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mediaPubs == null ? 0 : mediaPubs.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    class PlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView artistText;
        TextView timeText;

        public PlaylistHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.play_list_musicname);
            artistText = (TextView) itemView.findViewById(R.id.play_list_artist);
            timeText = (TextView) itemView.findViewById(R.id.play_list_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or re-laid out; the value is passed to the listener as is.
            int position = getAdapterPosition();
            if (listener != null)
                listener.onItemClick(position);

        }
    }
}
