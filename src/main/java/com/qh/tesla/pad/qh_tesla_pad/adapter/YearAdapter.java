/*
 * Shows a list of year strings for the month-age recording section and reports the tapped year to
 * an OnYearClickListener. onCreateViewHolder and onBindViewHolder delegate to createYearHolder and
 * bindYearHolder, which inflate year_item and fill its single text view.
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

/**
 * 年月龄版内容展示区（我的->亲子宝典->月龄课程录播）
 */

public class YearAdapter extends RecyclerView.Adapter {
    private List<String> years;      //录播年数据
    private Context context;
    private OnYearClickListener listener;

    public YearAdapter(Context context, List<String> years, OnYearClickListener listener) {
        this.context = context;
        this.years = years;
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createYearHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder builds every holder through createYearHolder,
        // which always returns this ViewHolder.
        bindYearHolder((YearAdapter.ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {

        return years.size();
    }

    public interface OnYearClickListener {

        void onYearSelected(String year);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView yearText;

        public ViewHolder(View itemView) {
            super(itemView);
            yearText = (TextView) itemView.findViewById(R.id.item_year_tv);
        }

    }

    public YearAdapter.ViewHolder createYearHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.year_item,
                parent, false);
        return new YearAdapter.ViewHolder(item);

    }


    public void bindYearHolder(YearAdapter.ViewHolder holder, final int position) {

        holder.yearText.setText(years.get(position));
        // With no listener the rows are shown but not clickable. Only the year text itself takes
        // the tap, not the whole row.
        if (listener != null) {
            holder.yearText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The year is read from the list at click time, using the position captured at
                    // bind, rather than taken from the text view.
                    listener.onYearSelected(years.get(position));
                }
            });
        }


    }
}
