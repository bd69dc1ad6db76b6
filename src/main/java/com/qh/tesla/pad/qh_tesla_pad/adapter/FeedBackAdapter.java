/*
 * Shows a list of question titles (item type 1) that expand or collapse the detail rows under
 * them, and detail rows (type 0) whose text can hold clickable links. Opening a title also reports
 * it through ApiClient.statisticOpenQuestion, and that call's reply is only logged.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.a.x;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.bean.FeedBackBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.FeedBackTitleBean;

import java.util.List;

public class FeedBackAdapter extends BaseMultiItemQuickAdapter {

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        // Every item is cast to MultiItemEntity, so the data list must hold only such entities.
        convertEntity(baseViewHolder, (MultiItemEntity) o);
    }


    public FeedBackAdapter(List data) {
        super(data);
        // Type 1 maps to the title layout and type 0 to the detail layout; convertEntity switches
        // on the same two values.
        addItemType(1, R.layout.item_feedback_title);
        addItemType(0, R.layout.item_feedback_list);
    }

    /**
     * Both overrides only log the response body under the adapter's TAG, so the statistic call has
     * no effect on the list.
     */
    private x callback = new x(){
        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseBody) {
            Log.e(TAG, "onSuccess: " + responseBody );
        }

        @Override
        public void a(int statusCode, b.a.a.a.e_2[] headers, String responseBody, Throwable error) {
            Log.e(TAG, "onFailure: " + responseBody);
        }
    };


    protected void convertEntity(@NonNull BaseViewHolder holder, MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 1:
                final FeedBackTitleBean titleBean = (FeedBackTitleBean) item;
                holder.setText(R.id.feedback_title, titleBean.getTitle());
                ImageView view = (ImageView) holder.getView(R.id.feedback_open);
                // The arrow is rotated 90 degrees while the title is expanded and 0 degrees while
                // it is collapsed.
                if (titleBean.isExpanded()) {
                    view.setRotation(90);
                } else {
                    view.setRotation(0);
                }
                //可根据需要添加点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time, because expanding or
                        // collapsing rows above this one shifts it.
                        int pos = holder.getAdapterPosition();
                        // Only opening is reported; collapsing sends nothing.
                        if (titleBean.isExpanded()) {
                            collapse(pos);
                        } else {
                            //统计常见问题的数目
                            ApiClient.statisticOpenQuestion(titleBean.getTitle(), callback);
                            expand(pos);
                        }
                    }
                });
                break;
            case 0:
                // The movement method set below lets links inside this text respond to taps.
                TextView descrip = (TextView) holder.getView(R.id.tv_detail);
                final FeedBackBean descBean = (FeedBackBean) item;

                // 设置可点击的TextView
                descrip.setMovementMethod(LinkMovementMethod.getInstance());
                holder.setText(R.id.tv_detail, descBean.getTitle());
                break;
        }
    }
}
