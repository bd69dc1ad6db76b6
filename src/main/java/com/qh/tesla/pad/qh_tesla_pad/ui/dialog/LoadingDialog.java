package com.qh.tesla.pad.qh_tesla_pad.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message, shown while a request runs; it cannot be cancelled by a touch outside.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setCanceledOnTouchOutside(false);
    }
}
