package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qh.tesla.pad.qh_tesla_pad.R;

/**
 * First-run consent to the user agreement and privacy policy. "同意" closes it and tells the
 * listener; "不同意" only tells the listener, so the dialog stays until the user agrees.
 */
public class PrivacyDialog extends DialogFragment {

    public interface PrivacyDialogListener {
        void onAgree();

        void onDisagree();
    }

    private PrivacyDialogListener listener;

    public void setOnCheckListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_dialog_privacy, container, false);
        view.findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        view.findViewById(R.id.privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
        return view;
    }
}
