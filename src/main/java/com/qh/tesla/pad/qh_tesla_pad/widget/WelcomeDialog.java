/*
 * Inflates a fixed layout into a support DialogFragment whose close button is the only control
 * wired here; tapping it dismisses the dialog.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * The greeting on the home page when there is no notice or message to show.
 */
public class WelcomeDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_dialog_welcome, container, false);
        view.findViewById(R.id.welcome_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing goes through the fragment, so the fragment manager removes it as
                // well.
                dismiss();
            }
        });
        return view;
    }
}
