/*
 * A thin AlertDialog with named button setters. setConfirmButton forwards to setPositiveButton,
 * the resource-id overloads resolve their text through getContext().getString, and every setter
 * ends in AlertDialog.setButton.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A short question or notice with a confirm button and an optional cancel button. A null
 * listener just closes the dialog.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
    }

    /**
     * The cancel button takes only a string resource id; there is no CharSequence form.
     */
    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getContext().getString(textId), listener);
    }
}
