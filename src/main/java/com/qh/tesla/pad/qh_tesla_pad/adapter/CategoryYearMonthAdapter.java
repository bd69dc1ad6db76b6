/*
 * Supplies a RecyclerView with exactly one row inflated from item_trace_category. Binding sets no
 * data, so the row shows only what the layout itself defines.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * 分类月份的适配器
 */
public class CategoryYearMonthAdapter extends RecyclerView.Adapter {
    private Context context;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CategoryHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Fixed count, so there is always one row whatever the data.
        return 1;
    }

    public void bindHolder(CategoryHolder holder, int position){

    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the layout root's layout_ attributes are not turned into
        // layout params for the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trace_category, null);
        CategoryHolder holder = new CategoryHolder(v);
        return holder;

    }


    class CategoryHolder extends RecyclerView.ViewHolder{


        public CategoryHolder(View itemView) {
            super(itemView);
        }
    }

}
