/*
 * Binds and releases AccountLoginFragment's view fields. The constructor looks up each view by id
 * in the inflated layout and assigns it to the matching public field, and unbind sets all of them
 * back to null. ButterKnife.bind creates this class and returns it as the Unbinder that the
 * fragment keeps for onDestroy.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qh.tesla.pad.qh_tesla_pad.R;

public class AccountLoginFragment_ViewBinding implements Unbinder {
    private AccountLoginFragment target;

    @UiThread
    public AccountLoginFragment_ViewBinding(AccountLoginFragment target, View source) {
        // The target is kept so unbind knows which fragment's fields to clear.
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, and the quoted field name goes into the message.
        target.mAccountLayout = Utils.findRequiredViewAsType(source, R.id.rl_account, "field 'mAccountLayout'", RelativeLayout.class);
        target.mAccountView = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mAccountView'", EditText.class);
        target.mClearAccountView = Utils.findRequiredViewAsType(source, R.id.iv_clear_account, "field 'mClearAccountView'", ImageView.class);
        target.mPasswdLayout = Utils.findRequiredViewAsType(source, R.id.rl_passwd, "field 'mPasswdLayout'", RelativeLayout.class);
        target.mPasswdView = Utils.findRequiredViewAsType(source, R.id.et_passwd, "field 'mPasswdView'", EditText.class);
        target.mClearPasswdView = Utils.findRequiredViewAsType(source, R.id.iv_clear_passwd, "field 'mClearPasswdView'", ImageView.class);
        target.mBtnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mBtnLogin'", Button.class);
        target.tvForgetPwd = Utils.findRequiredViewAsType(source, R.id.forget_pwd, "field 'tvForgetPwd'", TextView.class);
        target.checkboxLogin = Utils.findRequiredViewAsType(source, R.id.checkbox_login, "field 'checkboxLogin'", CheckBox.class);
        target.tv_yinsixieyi = Utils.findRequiredViewAsType(source, R.id.tv_yinsixieyi, "field 'tv_yinsixieyi'", TextView.class);
        target.phoneLogin = Utils.findRequiredViewAsType(source, R.id.phone_login, "field 'phoneLogin'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountLoginFragment target = this.target;
        // A second call throws. Nulling target before clearing the fields means any later call
        // fails here rather than clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAccountLayout = null;
        target.mAccountView = null;
        target.mClearAccountView = null;
        target.mPasswdLayout = null;
        target.mPasswdView = null;
        target.mClearPasswdView = null;
        target.mBtnLogin = null;
        target.tvForgetPwd = null;
        target.checkboxLogin = null;
        target.tv_yinsixieyi = null;
        target.phoneLogin = null;
    }
}
