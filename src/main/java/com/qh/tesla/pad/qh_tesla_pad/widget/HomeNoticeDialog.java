/*
 * Shows a modal notice dialog that the user can leave only through its own buttons. onCreateView
 * reads the arguments: a notices list, a version flag, and a parcelable message. It blocks cancel
 * and back, then bindViews fills the two image slots. When there are notices, the cancel button
 * steps from the first image to the second and then dismisses. Tapping a notice opens its outUrl
 * in a view intent. With no notices, the message's thumbnail is shown, and tapping it opens
 * MessageActivity. onStart stores the dialog that the click handlers later dismiss and sizes the
 * window.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.Notice;
import com.qh.tesla.pad.qh_tesla_pad.ui.MessageActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;

import java.util.List;

public class HomeNoticeDialog extends DialogFragment {
    private Dialog dialog;
    private List<Notice> notices;
    private MessageBean message;
    private boolean hasVersionNotice;

    @Override
    public void onStart() {
        super.onStart();
        // Stored for the click listeners; onStart runs before the user can click anything, so the
        // field is set by then.
        dialog = getDialog();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));
        WindowManager.LayoutParams params = window.getAttributes();
        int dh = getResources().getConfiguration().screenHeightDp;
        int dialogH = dh / 2;
        // Dims the activity behind the dialog to 60%; the width is fixed at 256 dp converted to
        // pixels, and the height is left to the layout.
        params.dimAmount = 0.6F;
        params.width = DeviceUtil.dpToPx(256.0F);
        window.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notice_layout, container);
        Bundle bundle = getArguments();
        // Read without a null check on the bundle, so the dialog must be created with arguments.
        notices = (List<Notice>) bundle.get("notices");
        hasVersionNotice = bundle.getBoolean("hasVerNotice");
        message = bundle.getParcelable("message");
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true consumes every back-key event, both down and up, so back never closes the
        // dialog, even though cancel is already off.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        ImageView notice1View = (ImageView) view.findViewById(R.id.iv_pop_notice);
        ImageView notice2View = (ImageView) view.findViewById(R.id.iv_pop_notice2);
        if (notices != null && notices.size() > 0) {
            View ivPopCancel = view.findViewById(R.id.iv_pop_cancel);
            ivPopCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With two or more notices left, the first tap hides slot one, reveals slot
                    // two, and drops the head of the list. The next tap sees one notice and
                    // dismisses.
                    if (notices.size() > 1) {
                        notice1View.setVisibility(View.INVISIBLE);
                        notice2View.setVisibility(View.VISIBLE);
                        notices.remove(0);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
            for (int i = 0; i < notices.size(); i++) {
                final Notice notice = notices.get(i);
                ImageView ivPopNotice = null;
                // Index 0 goes to the first image and every later index to the second, so with
                // three or more notices each later load replaces the one before it in that view.
                if (i == 0) {
                    ivPopNotice = (ImageView) view.findViewById(R.id.iv_pop_notice);
                    if (hasVersionNotice) {
                        Glide.with(this)
                                .load(notice.getOriginUrl())
                                .placeholder(R.drawable.ph_app_msg)
                                .error(R.drawable.ph_app_msg)
                                .transform(new RoundTransform(getActivity(), 10))
                                .into(ivPopNotice);
                    } else {
                        Glide.with(this)
                                .load(notice.getOriginUrl())
                                .placeholder(R.drawable.ph_app_msg)
                                .error(R.drawable.ph_app_msg)
                                .transform(new RoundTransform(getActivity(), 10))
                                .into(ivPopNotice);
                    }
                } else {
                    ivPopNotice = (ImageView) view.findViewById(R.id.iv_pop_notice2);
                        Glide.with(this)
                                .load(notice.getOriginUrl())
                                .placeholder(R.drawable.ph_app_msg)
                                .error(R.drawable.ph_app_msg)
                                .transform(new RoundTransform(getActivity(), 10))
                                .into(ivPopNotice);
                }
                ivPopNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while the dialog is showing and a link exists; an empty outUrl
                        // leaves the tap doing nothing.
                        if (dialog.isShowing() && !TextUtils.isEmpty(notice.getOutUrl())) {
                            Uri uri = Uri.parse(notice.getOutUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            HomeNoticeDialog.this.getActivity().startActivity(intent);
                            dialog.dismiss();
                        }
                    }
                });
            }
        } else if (message != null) {
            // Only one image is used for a message, so the second slot is hidden and cancel simply
            // dismisses.
            notice2View.setVisibility(View.INVISIBLE);
            View ivPopCancel = view.findViewById(R.id.iv_pop_cancel);
            ivPopCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            Glide.with(this)
                    .load(message.getThumb())
                    .placeholder(R.drawable.ph_app_msg)
                    .error(R.drawable.ph_app_msg)
                    .transform(new RoundTransform(getActivity(), 10))
                    .into(notice1View);
            notice1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may already be detached when the tap arrives; the check avoids
                    // a null context for the Intent.
                    if (HomeNoticeDialog.this.getActivity() == null) {
                        return;
                    }
                    Intent intent = new Intent(HomeNoticeDialog.this.getActivity(), MessageActivity.class);
                    intent.putExtra("bean", message);
                    // NEW_TASK is set before launching MessageActivity, which gets the parcelable
                    // message under the "bean" key.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    HomeNoticeDialog.this.getActivity().startActivity(intent);
                    dialog.dismiss();
                }
            });
        }

    }
}
