/*
 * Inflates one list row and stores itself as that row's tag, so fromView can map a recycled row
 * back to its holder. findView caches child lookups by id for as long as the row lives.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配器中的点位类
 */

public class AdapterViewHolder {
    private int                position;
    private SparseArray<View> views;
    private View               itemView;
    public AdapterViewHolder(Context context, int position, ViewGroup parent, int layoutId) {
        this.position = position;
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        views = new SparseArray<>();
        itemView.setTag(this);
    }

    /**
     * Only rows built by the constructor carry the tag this cast expects. The stored position is
     * overwritten so the holder can serve its new row.
     */
    public static AdapterViewHolder fromView(View convertView, int position) {
        AdapterViewHolder viewHolder = (AdapterViewHolder) convertView.getTag();
        viewHolder.position = position;
        return viewHolder;
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        // An id whose earlier lookup returned null is stored as null, so it is searched again on
        // the next call.
        View v = views.get(resId);
        if (v == null) {
            v = itemView.findViewById(resId);
            views.put(resId, v);
        }
        return (T) v;
    }
}
