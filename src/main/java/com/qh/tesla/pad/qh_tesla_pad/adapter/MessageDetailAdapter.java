/*
 * Lists messages one per row. Each row renders the message content as HTML and the creation time
 * through DateFormats.formatIsoToDate. The list is kept by reference, so the row count follows its
 * current size.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.Message;
import com.qh.tesla.pad.qh_tesla_pad.util.DateFormats;

import java.util.List;

public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Message> messages;

    private Context context;

    public MessageDetailAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        View v = LayoutInflater.from(context).inflate(R.layout.message_detail_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // Html.fromHtml turns markup in the content into styled text instead of showing raw tags.
        vh.contentView.setText(Html.fromHtml(messages.get(position).getContent()));
        // getTimeCreated is expected in the ISO form that formatIsoToDate parses.
        vh.dateView.setText(DateFormats.formatIsoToDate(messages.get(position).getTimeCreated()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds the date and content text views from message_detail_item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;
        public TextView contentView;

        public ViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.detail_date);
            contentView = (TextView) view.findViewById(R.id.detail_content);
        }
    }
}
