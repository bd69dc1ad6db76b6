/*
 * Binds a list of Media to home-screen tiles through a single layout and its own holder type, so
 * the title and cover views are looked up once per holder. Each bind sets the title and type icon
 * and hides the iv_media_new and overlay views. It then lets the tile wrap its content and sizes
 * the cover to a quarter of the screen width at 16:9. Finally it sets a placeholder and loads the
 * cover only when the one shown differs.
 */
package com.qh.tesla.pad.qh_tesla_pad.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.Media;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ImageViewHelper;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

import java.util.List;

public class HomeExperienceAdapter extends BaseQuickAdapter {
    class ExperienceViewHolder extends BaseViewHolder{
        public TextView titleView;
        public SimpleDraweeView coverView;

        public ExperienceViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_home_title);
            coverView = (SimpleDraweeView) view.findViewById(R.id.iv_image_home);
        }
    }

    protected ExperienceViewHolder createExperienceHolder(View view) {
        // The holder is built here directly, so convert can always cast to ExperienceViewHolder.
        return new ExperienceViewHolder(view);
    }

    /**
     * Routes holder creation through createExperienceHolder so that each holder is an
     * ExperienceViewHolder.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return createExperienceHolder(view);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        // The data list must hold only Media items, because each one is cast here.
        bindExperience((ExperienceViewHolder) baseViewHolder, (Media) o);
    }

    private RoundTransform loader = new RoundTransform(mContext, 5);

    public HomeExperienceAdapter(@Nullable List data) {
        super(R.layout.item_home_new2, data);
    }

    protected void bindExperience(@NonNull ExperienceViewHolder baseViewHolder, Media item) {
        baseViewHolder.titleView.setText(item.getName());
        baseViewHolder.titleView.setTextColor(Color.BLACK);
        // Type 0 puts the video icon on iv_media_heji; every other value puts the music icon
        // there.
        if (item.getType() == 0) {
            baseViewHolder.setImageResource(R.id.iv_media_heji, R.drawable.icon_media_video);
        } else {
            baseViewHolder.setImageResource(R.id.iv_media_heji, R.drawable.icon_media_music);
        }

        baseViewHolder.getView(R.id.iv_media_new).setVisibility(View.GONE);
        //关闭活动蒙板
        baseViewHolder.getView(R.id.iv_home_item_mengban).setVisibility(View.GONE);
        //设置宽高
        ViewGroup.LayoutParams lp = baseViewHolder.coverView.getLayoutParams();
        //由于上两个均不可见,修改item的layoutparams
        ViewGroup.LayoutParams lp_item = baseViewHolder.itemView.getLayoutParams();
        lp_item.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        baseViewHolder.itemView.setLayoutParams(lp_item);
        // Multiplying before dividing keeps precision: a screen width of 1366 gives a cover width
        // of 341, and 341 * 9 / 16 = 3069 / 16 = 191 for the height.
        lp.width = DeviceUtil.getScreenWidth(mContext)/4;
        lp.height = lp.width * 9 / 16;
        baseViewHolder.coverView.setLayoutParams(lp);
        // The placeholder is set on every bind, including binds that skip the request below, and
        // it shows until the cover arrives.
        baseViewHolder.coverView.getHierarchy().setPlaceholderImage(R.drawable.medialoading);
        // The cover request is built when there is no image yet or the shown image belongs to another URL.
        Object shownUrl = baseViewHolder.coverView.getTag();
        if(!baseViewHolder.coverView.getHierarchy().hasImage() || shownUrl == null || !shownUrl.equals(item.getPictureUrl())) {
            baseViewHolder.coverView.setTag(item.getPictureUrl());
            Uri uri = Uri.parse(item.getPictureUrl());
            baseViewHolder.coverView.setImageURI(uri);
            com.facebook.drawee.controller.AbstractDraweeController con = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            baseViewHolder.coverView.setController(con);
            ImageViewHelper.setRoundCorners(baseViewHolder.coverView);
        }
        ImagePipeline instance = Fresco.getImagePipeline();
        instance.clearMemoryCaches();
        instance.clearDiskCaches();
        instance.clearCaches();
    }
}
