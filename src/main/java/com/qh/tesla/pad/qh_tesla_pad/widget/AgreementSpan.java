package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.ui.UserProtocol;

/**
 * The agreement name in the register screen's checkbox text: a tap opens the user agreement.
 */
public class AgreementSpan extends ClickableSpan {
    private final Context context;

    public AgreementSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(new Intent(context, UserProtocol.class));
    }
}
