/*
 * Borderless, untitled dialog offering two choices and a cancel entry. Taps on the two choices go
 * to a PopItemClickListener that the caller supplies through setOnPopItemClickListener, while
 * cancel dismisses the dialog. onCreateView requests the no-title feature and inflates the layout.
 * onStart sizes and places the window once the dialog is showing.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;

public class NoSpaceDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView personCoreView;
    private TextView locVideoView;
    private TextView cancelView;
    private PopItemClickListener itemClickListener;



    @Override
    public void onStart() {
        super.onStart();

        Window window =getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_space_background));
        WindowManager.LayoutParams params = window.getAttributes();
        // No dimming is drawn behind the dialog, and y moves it 100 pixels from where its gravity
        // places it.
        params.dimAmount = 0.0f;
        params.y = 100;
        window.setAttributes(params);

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The size is 40% of the screen in each direction, so a 1280 by 800 pixel display
            // gives a 512 by 320 dialog.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.4), (int) (dm.heightPixels * 0.4));

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requested here because the window feature has to be set before the dialog's content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sd_no_space_layout, container);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        personCoreView = (TextView) view.findViewById(R.id.tv_person_core);
        personCoreView.setOnClickListener(this);
        locVideoView = (TextView) view.findViewById(R.id.tv_loc_video);
        locVideoView.setOnClickListener(this);
        cancelView = (TextView)view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_person_core:
                // The listener must be set before the dialog is shown, and these two entries leave
                // dismissing the dialog to it.
                itemClickListener.onPersonCoreClick();
                break;
            case R.id.tv_loc_video:
                itemClickListener.onLocVideoClick();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Callbacks for the two choices; each is called on its tap without closing the dialog.
     */
    public  interface PopItemClickListener{
        void onPersonCoreClick();
        void onLocVideoClick();
    }

    public void setOnPopItemClickListener(PopItemClickListener listener){
        itemClickListener=listener;
    }
}
