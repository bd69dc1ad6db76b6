/*
 * Shows a list of strings as selectable tabs, one of which is the selected entry given at
 * construction. The selected entry gets the pressed background and no click handler. Every other
 * entry gets the default background and, when a listener exists, reports its string on click.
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

public class RelatedAdapter extends RecyclerView.Adapter {
    private List<String> items;
    private Context context;
    private OnItemSelectListener listener;
    /**
     * Compared by equals with each item, so it must be non-null; every item equal to it,
     * duplicates included, is shown as selected.
     */
    private String selected;

    public RelatedAdapter(Context context, List<String> items, OnItemSelectListener listener, String selected) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemSelectListener {
        void onItemSelected(String name);
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        if (selected.equals(items.get(position))) {
            holder.textView.setBackgroundResource(R.drawable.merchandising_products_pressed_green);
            // Clearing the handler matters because holders are recycled: without it, a row reused
            // for the selected entry would keep an earlier row's click handler.
            holder.textView.setOnClickListener(null);
        } else {
            holder.textView.setBackgroundResource(R.drawable.merchandising_products_default_green);
            if (listener != null) {
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the string at the position captured at bind time.
                        listener.onItemSelected(items.get(position));
                    }
                });
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_related_tv);
        }

    }
}
