/*
 * Shows a message list with three row layouts: plain text, text with a square thumbnail, and a
 * cover image only. getItemViewType maps each message's type and thumb to 0, 1 or 2, and getView
 * sends the position to the builder for that layout. Because getViewTypeCount declares three
 * pools, a recycled row is only handed back to the kind of builder that made it. Screen size and
 * dp density are read once in the constructor and size the thumbnails and covers when a row is
 * first inflated. Read and unread messages get different text colors.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context               context;
    private LayoutInflater        inflater;
    private List<MessageBean>     messages;
    private int                   screenHeight;
    private int                   screenWidth;
    private float                 density;
    /**
     * Title and content color for messages whose isRead is non-empty and not "0". The second color
     * is for all other messages.
     */
    final         int readTextColor = Color.parseColor("#c0c0c0");
    final         int unreadTextColor = Color.parseColor("#3e3e3e");

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public MessageAdapter(Context context, List<MessageBean> messages) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.messages = messages;
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size is read only through an Activity context. For any other context both sizes
        // stay 0, and the thumbnail and cover sizing then use those zeros.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        } else if (this.context instanceof FragmentActivity) {
            ((FragmentActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
        // Converting 1 dp gives the pixels-per-dp factor; on a 2x display it is 2.0.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, context.getResources().getDisplayMetrics());

    }

    @Override
    public int getItemViewType(int position) {
        MessageBean bean = messages.get(position);
        // Type "1" becomes 1 when it has a thumbnail URL and 0 when the thumb is empty or null.
        // Type "2" and every other value map to 2.
        switch (bean.getType()) {
            case "1": {//带图的文字
                if (TextUtils.isEmpty(bean.getThumb())) {
                    return 0;
                } else {
                    return 1;//图文
                }
            }
            case "2": {//封面+简介
                return 2;
            }
            default:
                return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType can return (0, 1 and 2),
        // because the list view keeps one recycle pool per value.
        return 3;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public MessageBean getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (getItemViewType(position)) {
            case 0:
                view = getTextItemView(position, convertView, parent);
                break;
            case 1:
                view = getImageTextItemView(position, convertView, parent);
                break;
            case 2:
                view = getCoverItemView(position, convertView, parent);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * 文字
     */
    private View getTextItemView(int position, View convertView, ViewGroup parent) {
        TextHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_1, parent, false);
            holder = new TextHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.ll_total);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);

        } else {
            holder = null;
        }
        // The holder is taken from the tag only when it is this layout's holder class; the
        // per-type pools keep other holder classes out.
        if (convertView != null) {
            if (convertView.getTag() instanceof TextHolder) {
                holder = (TextHolder) convertView.getTag();
            }
        }
        // An empty or null isRead counts as unread, and so does "0". Any other value, for example
        // "1", is treated as read.
        if (!TextUtils.isEmpty(getMessage(position).getIsRead()) && !"0".equals(getMessage(position).getIsRead())) {//若已读 灰色的

            holder.title.setTextColor(readTextColor);
            holder.content.setTextColor(readTextColor);
        } else {//若未读 黑色

            holder.title.setTextColor(unreadTextColor);
            holder.content.setTextColor(unreadTextColor);

        }

        holder.title.setText(getMessage(position).getTitle());
        holder.content.setText(getMessage(position).getContent());

        return convertView;
    }

    private class TextHolder {
        LinearLayout root;
        TextView     title;
        TextView     content;
    }

    /**
     * 图文
     */
    private View getImageTextItemView(int position, View convertView, ViewGroup parent) {
        ImageTextHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_2, parent, false);
            holder = new ImageTextHolder();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.rl_total);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv);
            holder.content = (TextView) convertView.findViewById(R.id.content);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.thumb.getLayoutParams();
            // The thumbnail is a square whose side is 12% of the screen height, set only when the
            // row is inflated. A screen 1200 px high gives a 144 x 144 px thumbnail.
            lp.height = (int) (screenHeight * 0.12f);
            lp.width = (int) (screenHeight * 0.12f);
            holder.thumb.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = null;
        }
        if (convertView != null) {
            if (convertView.getTag() instanceof ImageTextHolder) {
                holder = (ImageTextHolder) convertView.getTag();
            }
        }
        if (!TextUtils.isEmpty(getMessage(position).getIsRead()) && !"0".equals(getMessage(position).getIsRead())) {//若已读 灰色的

            holder.title.setTextColor(readTextColor);
            holder.content.setTextColor(readTextColor);
        } else {//若未读 黑色

            holder.title.setTextColor(unreadTextColor);
            holder.content.setTextColor(unreadTextColor);
        }
        holder.title.setText(getMessage(position).getTitle());
        String url = getMessage(position).getThumb();
        // getItemViewType sends only messages with a non-empty thumb here, so this check guards
        // the load rather than choosing a layout.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).placeholder(R.drawable.ic_message_bg).into(holder.thumb);
        }
        holder.content.setText(getMessage(position).getContent());
        return convertView;
    }

    private class ImageTextHolder {
        RelativeLayout root;
        TextView       title;
        ImageView      thumb;
        TextView       content;
    }

    /**
     * 带封面的
     */
    private View getCoverItemView(int position, View convertView, ViewGroup parent) {
        CoverHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_3, parent, false);
            holder = new CoverHolder();
            holder.root = (LinearLayout) convertView.findViewById(R.id.rl_total);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.cover.getLayoutParams();
            // The cover width is a third of the screen width minus 16 dp on each side, and the
            // height keeps a 7:4 ratio. With a 1920 px screen and density 2, that is 640 - 64 =
            // 576 px wide and 576 * 4 / 7 = 329 px high.
            lp.width = (int) (screenWidth / 3. - 16 * density * 2);
            lp.height = (int) (lp.width * (4f / 7f));
            holder.cover.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = null;
        }

        if (convertView != null) {
            if (convertView.getTag() instanceof CoverHolder) {
                holder = (CoverHolder) convertView.getTag();
            }
        }
        String url = getMessage(position).getCover();
        // A new RoundTransform is built on every bind and applied as the only bitmap
        // transformation. The same drawable serves as the placeholder while loading and as the
        // image when loading fails.
        RoundTransform roundTransform = new RoundTransform(context, 12);
        Glide.with(context).load(url).placeholder(R.drawable.ic_message_image_bg).error(R.drawable.ic_message_image_bg).bitmapTransform(new Transformation[]{roundTransform}).into(holder.cover);
        return convertView;
    }

    private class CoverHolder {
        LinearLayout root;
        ImageView    cover;
    }
}
