/*
 * Lists clarity labels as tappable rows and highlights the row at selectedPosition. The adapter
 * listens to every row itself, reads the row's position from the tag set in bindHolder, and passes
 * it to the OnClarityClickListener.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

import java.util.List;

public class FullScreenDownloadAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private View itemView;
    private ClarityViewHolder holder;
    /**
     * Nothing in this class assigns it, so it stays 0 and the first row is the highlighted one.
     */
    private int selectedPosition;

    private OnClarityClickListener clickListener;

    private List<String> clarities;

    public FullScreenDownloadAdapter(Context context, List<String> clarities) {
        this.context = context;
        this.clarities = clarities;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClarityViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class ClarityViewHolder extends RecyclerView.ViewHolder {
        private TextView clarityText;

        public ClarityViewHolder(View itemView){
            super(itemView);
            clarityText = itemView.findViewById(R.id.tv_show_clarity);
        }
    }

    public ClarityViewHolder createHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.recycler_item_full_screen, parent, false);
        holder = new ClarityViewHolder(itemView);
        // The same adapter instance handles clicks for every row.
        itemView.setOnClickListener(this);
        return holder;
    }

    public void bindHolder(ClarityViewHolder holder, int position) {
        holder.clarityText.setText(clarities.get(position));
        // The unselected background is set first so a recycled holder drops the highlight of the
        // row it showed before.
        holder.clarityText.setBackgroundResource(R.drawable.stream_bg_unselect);
        if(position == selectedPosition) {
            holder.clarityText.setBackgroundResource(R.drawable.stream_bg);
        }
        // onClick reads this tag back as the row's position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if(clarities != null) {
            return clarities.size();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a check, so setOnItemClickListener must be called before
        // any row is tapped.
        clickListener.onItemClick(v, (int)v.getTag());
    }

    public void setOnItemClickListener(OnClarityClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnClarityClickListener {
        void onItemClick(View view, int position);
    }
}
