/*
 * Generic list adapter that creates and reuses rows through AdapterViewHolder. Filling each row is
 * left to the subclass: bindItem is called on every getView with the item at that position.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items;
    private int     layoutId;

    public BaseListAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.items = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows and never calls getItem.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AdapterViewHolder(context, position, parent, layoutId);
        } else {
            viewHolder = AdapterViewHolder.fromView(convertView, position);
        }
        T item = getItem(position);
        bindItem(viewHolder, item);
        return viewHolder.getItemView();
    }

    /**
     * Receives either a fresh holder or a recycled one, so it must set every view it uses for this
     * item.
     */
    protected abstract void bindItem(AdapterViewHolder holder, T item);
}
