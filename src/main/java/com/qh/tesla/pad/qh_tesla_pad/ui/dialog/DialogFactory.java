package com.qh.tesla.pad.qh_tesla_pad.ui.dialog;

import android.content.Context;

/**
 * Builds the app's dialogs.
 */
public class DialogFactory {

    /** A loading dialog showing message; the caller shows it. */
    public static LoadingDialog create(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        return dialog;
    }
}
