/*
 * Draws a fixed grid of six avatar choices, each a CheckBox whose background is one of six head
 * photo drawables. The row whose position equals selectedPosition uses the matching _check
 * drawable instead, so at most one avatar looks selected. A tap only reports the row's position to
 * the listener; the highlight moves when the caller passes a position to setSelectedPosition,
 * which rebinds every row.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.qh.tesla.pad.qh_tesla_pad.R;

public class AvatorGridAdapter extends RecyclerView.Adapter<AvatorGridAdapter.ItemViewHolder> {
    private Context context;
    private OnAvatarSelectListener listener;
    /**
     * An int field starts at 0, so the first avatar shows as selected until setSelectedPosition is
     * called.
     */
    private int selectedPosition;

    public AvatorGridAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.avator_item, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Calls the listener set through setListener, passing the position captured at bind time.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(position);
            }
        });

        // Position n maps to head photo n+1, so a selected position 2 gets headphoto3_check and an
        // unselected one gets headphoto3.
        if (selectedPosition == position) {
            switch (position) {
                case 0:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto1_check);
                    break;
                case 1:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto2_check);
                    break;
                case 2:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto3_check);
                    break;
                case 3:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto4_check);
                    break;
                case 4:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto5_check);
                    break;
                case 5:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto6_check);
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto1);
                    break;
                case 1:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto2);
                    break;
                case 2:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto3);
                    break;
                case 3:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto4);
                    break;
                case 4:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto5);
                    break;
                case 5:
                    holder.avatarView.setBackgroundResource(R.drawable.headphoto6);
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        // Six rows, one for each case handled in the switches in onBindViewHolder.
        return 6;
    }

    /**
     * Rebinding every row lets the old selection lose its _check drawable and the new one gain it;
     * a value outside 0 to 5 leaves no avatar highlighted.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }


    public void setListener(OnAvatarSelectListener listener) {
        this.listener = listener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * A CheckBox whose look comes from the background drawable that the adapter sets.
         */
        private CheckBox avatarView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (CheckBox) itemView.findViewById(R.id.item_avatar);
        }
    }

    public interface OnAvatarSelectListener {
        void onAvatarClick(int position);
    }
}
