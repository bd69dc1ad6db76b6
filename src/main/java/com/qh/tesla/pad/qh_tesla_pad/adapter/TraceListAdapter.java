/*
 * Lists month entries for the footprint section, highlights the one matching the month in
 * currentDate, and shows a new icon on entries still recorded in a RecordUtil list. Entries
 * containing "月龄" show their last two characters as the month; a tap reports the selection and
 * drops that month from the list named by the first entry's prefix. Other entries show characters
 * 4 and 5; a tap reports removal and drops the entry from the prefKey list. Every RecordUtil read
 * or write here is preceded by init with the same key, and a list that becomes empty clears its
 * whole preferences file instead of being saved.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.util.RecordUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SpUtils;

import java.util.List;

/**
 * 我的模块：足迹
 */

public class TraceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String>         traceDates;
    private OnTraceActionListener listener;
    private LayoutInflater       inflater;
    /**
     * Expected to hold the month at character indexes 4 and 5; for example, "201803" gives "03"
     * for the highlight comparison.
     */
    private String               currentDate;//当前年月
    /**
     * Chooses what a tap on an ordinary entry does: true removes the entry from the saved list,
     * false clears the guest flag. setEditable does not redraw.
     */
    private boolean              editable = true;
    private Context              context;
    /**
     * Names the RecordUtil list and preferences file read for the new icons. The value "游客"
     * switches the icon to a single SpUtils flag.
     */
    private String               prefKey;
    private List<String>         savedItems;

    public TraceListAdapter(String prefKey, final Context context, List<String> traceDates, String currentDate, OnTraceActionListener listener) {
        this.prefKey = prefKey;
        inflater = LayoutInflater.from(context);
        this.traceDates = traceDates;
        this.currentDate = currentDate;
        this.context = context;
        this.listener = listener;
        RecordUtil.init(context, prefKey);
        savedItems = RecordUtil.getList(prefKey);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TraceListAdapter.ViewHolder viewHolder = new TraceListAdapter.ViewHolder(inflater.inflate(R.layout.item_trace_my, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TraceListAdapter.ViewHolder viewHolder = (TraceListAdapter.ViewHolder) holder;
        final String item = traceDates.get(position);
        if (item.contains("月龄")) {

            // The last two characters are the month. An entry ending in "05" shows "05月" and is
            // highlighted when currentDate has "05" at indexes 4 and 5.
            String timeText = item.substring(item.length() - 2, item.length());
            viewHolder.timeText.setText(item.substring(item.length() - 2) + "月");

            if (timeText.equals(currentDate.substring(4, 6))) {
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.text_dark));
            }

            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTraceSelected(item);
                        //我的-亲子宝典-足迹 月龄的删除逻辑
                        if (traceDates != null && traceDates.size() >0 && traceDates.get(0).contains("月龄版")) {
                            // The first entry carries the key. Dropping its last six characters
                            // gives the preferences name, and each entry's tail from that same
                            // index is the value compared against the stored list. With a
                            // 10-character first entry, the name is its first 4 characters and
                            // entry tails start at index 4.
                            String prefsName = traceDates.get(0).substring(0, traceDates.get(0).length() - 6);
                            RecordUtil.init(context, prefsName);
                            List<String> newMonths = RecordUtil.getList(prefsName);
                            for (int i = 0; i < newMonths.size(); i++) {
                                if (newMonths.get(i).equals(traceDates.get(position).substring(traceDates.get(0).length() - 6))) {
                                    // Stepping i back after a removal stops the loop from skipping
                                    // the element that slid into slot i, so repeated copies are
                                    // all removed.
                                    newMonths.remove(i--);
                                }
                            }
                            if (newMonths.size() == 0) {
                                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
                            } else {
                                RecordUtil.init(context, prefsName);
                                RecordUtil.saveList(prefsName, newMonths);
                            }
                        }
                    }
                });
            }

        } else {
            // Entries that are not month-age must be at least 6 characters long, with the month at
            // indexes 4 and 5.
            viewHolder.timeText.setText(traceDates.get(position).substring(4, 6) + "月");

            if (item.substring(4, 6).equals(currentDate.substring(4, 6))) {
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.text_dark));
            }
            if (listener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editable) {
                            listener.onTraceRemoved(traceDates.get(position));
                            RecordUtil.init(context, prefKey);
                            List<String> savedList = RecordUtil.getList(prefKey);
                            for (int i = 0; i < savedList.size(); i++) {
                                if (savedList.get(i).equals(traceDates.get(position))) {
                                    savedList.remove(i--);
                                }
                            }
                            if (savedList.size() == 0) {
                                context.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit().clear().commit();
                            } else {
                                RecordUtil.init(context, prefKey);
                                RecordUtil.saveList(prefKey, savedList);
                            }
                            // Reloads the saved list and redraws every row, so the new icons
                            // reflect the removal.
                            refreshSaved();
                        } else {
                            // When not editable, a tap only turns the guest flag off; on the
                            // redraw, the guest branch below then hides the new icon.
                            SpUtils.put(context,"游客",false);
                            refreshSaved();
                        }
                    }
                });
            }
        }
        //判断月龄更新的逻辑
        if (traceDates != null && traceDates.size() > 0 && traceDates.get(0).contains("月龄版")) {
            String key = traceDates.get(0).substring(0, traceDates.get(0).length() - 6);
            RecordUtil.init(context, key);

            List<String> newMonths = RecordUtil.getList(key);
            if (newMonths.contains(traceDates.get(position).substring(traceDates.get(0).length() - 6))) {
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newIcon.setVisibility(View.INVISIBLE);
            }
        } else if (prefKey.equals("游客")) {
            boolean flag = (Boolean) SpUtils.get(context,"游客",true);
           if (flag) {
               viewHolder.newIcon.setVisibility(View.VISIBLE);
           }else {
               viewHolder.newIcon.setVisibility(View.INVISIBLE);
          }
        } else {
            RecordUtil.init(context, prefKey);

            List<String> savedList = RecordUtil.getList(prefKey);
            if (savedList.contains(traceDates.get(position))) {
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void refreshSaved() {
        RecordUtil.init(context, prefKey);

        savedItems = RecordUtil.getList(prefKey);
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getItemCount() {
        return traceDates.size();
    }

    public interface OnTraceActionListener {
        void onTraceSelected(String mouth); //选择某月龄录播

        void onTraceRemoved(String mouth);
    }

    /**
     * Replaces the key, the entries and the current month together, and reloads the saved list for
     * the new key before redrawing.
     */
    public void updateData(String prfKey,List<String> traceDates, String currentDate) {
        this.prefKey=prfKey;
        RecordUtil.init(context, prfKey);
        savedItems = RecordUtil.getList(prfKey);

        this.traceDates = traceDates;
        this.currentDate = currentDate;
        notifyDataSetChanged();
    }



    /**
     * Unlike updateData, this keeps the current entries and does not reload the saved list. Rows
     * still read RecordUtil directly on the redraw.
     */
    public void updateKeyAndDate(String prfKey, String currentDate) {
        this.prefKey = prfKey;
        this.currentDate = currentDate;
        notifyDataSetChanged();
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView  timeText; //月份，如：3
        private TextView  topLine;
        private TextView  dot;
        private ImageView newIcon; //最新的icon图标


        public ViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvAcceptTime);
            topLine = (TextView) itemView.findViewById(R.id.tvTopLine);
            dot = (TextView) itemView.findViewById(R.id.tvDot);
            newIcon = (ImageView) itemView.findViewById(R.id.iv_item_album_new);//添加new图标

        }
    }
}
