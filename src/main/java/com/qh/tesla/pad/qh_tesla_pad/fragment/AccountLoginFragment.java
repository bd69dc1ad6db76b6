/*
 * Handles username-and-password sign-in on the login screen. Text watchers enable the login button
 * once both fields have text and show or hide each field's clear icon, while clicks and the
 * password field's keyboard action lead to attemptLogin. attemptLogin checks the agreement box,
 * the network and the input, then either sends ApiClient.loginWithPassword directly or, once
 * LoadingManager's failure count reaches three, first runs a captcha whose token
 * ApiClient.validateCaptcha checks before mLoginHandler sends the same login request. Results go
 * to the host through AccountCheckListener, and the host must also be a LoginActivity because the
 * code casts to it for loading dialogs and phone login.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.Header;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.TextHttpResponseHandler;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.ResetPasswordActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.UserProtocol;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoadingManager;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.SimpleTextWatcher;

/**
 * 账号登录模块
 */
public class AccountLoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    @BindView(R.id.rl_account)
    public RelativeLayout mAccountLayout;
    @BindView(R.id.et_account)
    public EditText mAccountView;
    @BindView(R.id.iv_clear_account)
    public ImageView mClearAccountView;
    @BindView(R.id.rl_passwd)
    public RelativeLayout mPasswdLayout;
    @BindView(R.id.et_passwd)
    public EditText mPasswdView;
    @BindView(R.id.iv_clear_passwd)
    public ImageView mClearPasswdView;
    @BindView(R.id.btn_login)
    public Button mBtnLogin;
    @BindView(R.id.forget_pwd)
    public TextView tvForgetPwd;
    @BindView(R.id.checkbox_login)
    public CheckBox checkboxLogin;
    @BindView(R.id.tv_yinsixieyi)
    public TextView tv_yinsixieyi;
    @BindView(R.id.phone_login)
    public TextView phoneLogin;
    private Unbinder mUnbinder;
    /**
     * Set in onAttach from the host context; mLoginCallback reports every server success and
     * failure through it.
     */
    private AccountCheckListener mAccountCheckListener;

    /**
     * 密码编辑监听
     */
    private final TextWatcher mPasswdWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is only ever enabled here, so clearing a field afterwards does not
            // disable it again.
            if (!TextUtils.isEmpty(mAccountView.getText().toString())
                    && !TextUtils.isEmpty(mPasswdView.getText().toString())) {
                mBtnLogin.setEnabled(true);
            }
            // Returns early when the clear icon field is null, which is what unbinding leaves
            // behind.
            if (mClearPasswdView == null) {
                return;
            }
            // INVISIBLE keeps the icon's space in the layout, so the text field does not shift as
            // the icon appears and hides.
            mClearPasswdView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };
    /**
     * 账号编辑监听
     */
    private final TextWatcher mAccountWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the password watcher, so typing in either field can enable the button.
            if (!TextUtils.isEmpty(mAccountView.getText().toString())
                    && !TextUtils.isEmpty(mPasswdView.getText().toString())) {
                mBtnLogin.setEnabled(true);
            }
            if (mClearAccountView == null) {
                return;
            }
            mClearAccountView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    /**
     * 验证码监听
     */
    CaptchaListener mCaptchaListener = new CaptchaListener() {
        @Override
        public void onValidate(String result, String validate, String message) {
            // A non-empty validate token means the captcha passed; the token is sent to the server
            // for a second check whose reply arrives in mLoginVerifyCallback.
            if (!TextUtils.isEmpty(validate)) {
                // The dialog is shown through runOnUiThread, so it runs on the main thread
                // whichever thread delivers this callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).showLoadingDialog("正在校验中，请稍后...");
                    }
                });
                ApiClient.validateCaptcha(validate, mLoginVerifyCallback); // 开启二次验证
            } else {
                Toast.makeText(getContext(), "验证失败，请重新验证", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(int code, String message) {
            Toast.makeText(getContext(), "验证失败，请重新验证" + message, Toast.LENGTH_LONG).show();
        }


        // Neither onReady nor onClose needs any action here.
        @Override
        public void onReady() {

        }

        @Override
        public void onClose() {

        }
    };

    /**
     * 验证码回调
     */
    TextHttpResponseHandler mLoginVerifyCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(getContext(), "验证失败，请重新验证", Toast.LENGTH_LONG).show();
            ((LoginActivity) getActivity()).dismissLoadingDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The raw reply is handed to mLoginHandler, which parses it and starts the login only
            // if its "result" field is true.
            Message message = new Message();
            message.obj = responseString;
            mLoginHandler.sendMessage(message);
        }
    };

    /**
     * Handles the password field's keyboard action. It disables the button first so it cannot be
     * tapped while attemptLogin runs, and attemptLogin enables it again when one of its input
     * checks fails. Returning true consumes the action.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        mBtnLogin.setEnabled(false);
        attemptLogin();
        return true;
    }

    /**
     * 密码登录
     */
    private Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
            // getBooleanValue gives false when the key is missing, so a reply without "result"
            // counts as a failed check.
            boolean result = jsonObject.getBooleanValue("result");
            if (result) {
                ((LoginActivity) getActivity()).showLoadingDialog("正在登录中，请稍后...");
                mBtnLogin.setEnabled(false);
                hideSoftKeyboard();
                mBtnLogin.setText("登录中...");
                // Stored users are cleared before each password login request, in the same way as
                // on the direct path in attemptLogin.
                GreenDaoManager.getInstance().clearUsers();
                ApiClient.loginWithPassword(mAccountView.getText().toString(), mPasswdView.getText().toString(), mLoginCallback);
            } else {
                ((LoginActivity) getActivity()).dismissLoadingDialog();
                Toast.makeText(getContext(), "验证失败，请重新验证", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Any view in the fragment's window supplies a valid window token; the account layout is used
     * here.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mAccountLayout.getWindowToken(), 0);
        }
    }

    /**
     * 密码登录回调
     */
    TextHttpResponseHandler mLoginCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Returns early if the fragment has lost its activity or its views were unbound, since
            // every step below uses both.
            if (getActivity() == null || mBtnLogin == null) {
                return;
            }
            // Shows the error dialog, notifies the host, returns the button to its idle text and
            // records the failure. attemptLogin requires the captcha once LoadingManager's count
            // is at least three.
            showLoginErrorDialog(responseString);
            mAccountCheckListener.onAccountCheckError(statusCode, headers, responseString, throwable);
            mBtnLogin.setEnabled(true);
            mBtnLogin.setText("登录");
            ((LoginActivity) getActivity()).dismissLoadingDialog();
            LoadingManager.getInstance().addFailure();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Success is passed on with the type tag "pwd". This callback does not reset the
            // button or dismiss the loading dialog itself.
            mAccountCheckListener.onAccountCheckResult(statusCode, headers, responseString, "pwd");
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener, so the callbacks can
        // use mAccountCheckListener without null checks.
        if (!(context instanceof AccountCheckListener)) {
            throw new RuntimeException("LoginActivity mast implements AccountCheckListener");
        }
        mAccountCheckListener = (AccountCheckListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_account_login, container, false);
        // Fills the @BindView fields from the inflated view; they can be used only from this
        // point, and mUnbinder clears them in onDestroy.
        mUnbinder = ButterKnife.bind(this, view);
        bindListeners();
        mBtnLogin.setOnClickListener(this);
        return view;
    }

    /**
     * Returns true after showing a toast when there is no connection, so a true result tells
     * callers to stop.
     */
    private boolean checkNetworkAndWarn() {
        if (!DeviceUtil.hasInternet()) {
            ToastUtil.show(AppContext.getInstance(), "无网络，请开启WIFI/4G");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) {
            return;
        }
        // Because this check comes before the switch, every click is ignored while offline,
        // including the clear icons and the agreement link.
        if (checkNetworkAndWarn()) {

            return;
        }
        // Both text fields also send their clicks here but have no case, so they fall through to
        // default.
        switch (view.getId()) {
            case R.id.tv_yinsixieyi:
                startActivity(new Intent(getActivity(), UserProtocol.class));
                break;
            case R.id.phone_login:
                ((LoginActivity) getActivity()).showPhoneLogin();
                break;
            case R.id.iv_clear_account:
                mAccountView.getText().clear();//清空内容
                mAccountView.requestFocus();//获取焦点
                break;
            case R.id.iv_clear_passwd:
                mPasswdView.getText().clear();//清空内容
                mPasswdView.requestFocus();//获取焦点
                break;
            case R.id.forget_pwd:
                Intent resetIntent = new Intent(getActivity(), ResetPasswordActivity.class);
                startActivity(resetIntent);
                break;
            case R.id.btn_login://登录
                attemptLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Connects every clickable view to onClick, the password field's keyboard action to
     * onEditorAction, and the two watchers to their fields.
     */
    private void bindListeners() {
        tv_yinsixieyi.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        mAccountView.setOnClickListener(this);
        mPasswdView.setOnClickListener(this);
        mPasswdView.setOnEditorActionListener(this);
        mBtnLogin.setOnClickListener(this);
        mAccountView.addTextChangedListener(mAccountWatcher);
        mPasswdView.addTextChangedListener(mPasswdWatcher);
        mClearAccountView.setOnClickListener(this);
        mClearPasswdView.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
    }

    /**
     * 密码登录
     */
    private void attemptLogin() {
        // The checks run in this order: agreement, network, account, password present, password
        // length. The first check that fails shows a toast and returns. Failures for empty input
        // or a short password also call addFailure, so they count toward the captcha threshold
        // just as server rejections do.
        if (getActivity() == null) {
            return;
        }
        if (!checkboxLogin.isChecked()) {
            ToastUtil.show(getActivity(), "请阅读并同意隐私政策和用户协议");
            mBtnLogin.setEnabled(true);
            return;
        }
        if (!DeviceUtil.hasInternet()) {
            ToastUtil.show(getActivity(), R.string.tip_no_internet);
            mBtnLogin.setEnabled(true);
            return;
        }
        if (DateUtil.isEmpty(mAccountView.getText().toString())) {
            ToastUtil.show(getActivity(), "请输入用户名");
            mAccountView.requestFocus();
            LoadingManager.getInstance().addFailure();
            mBtnLogin.setEnabled(true);
            return;
        }
        String password = mPasswdView.getText().toString();
        if (DateUtil.isEmpty(password)) {
            ToastUtil.show(getActivity(), R.string.tip_please_input_password);
            mPasswdView.requestFocus();
            LoadingManager.getInstance().addFailure();
            mBtnLogin.setEnabled(true);
            return;
        }
        // A password of exactly six characters passes; for example, "12345" has length 5 and stops
        // here.
        if (password.length() < 6) {
            ToastUtil.show(getActivity(), "请输入大于6位密码");
            LoadingManager.getInstance().addFailure();
            mBtnLogin.setEnabled(true);
            return;
        } else {
            // 失败次数达到三次后需先通过验证码
            if (LoadingManager.getInstance().failureCount.get() >= 3) {
                // Once the count reaches three, no login request is sent from here; mLoginHandler
                // sends it after both the captcha and the server check succeed.
                CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                        .captchaId(AppContext.captchaId)
                        .listener(mCaptchaListener) // 接收二次验证结果的回调函数
                        .debug(false)
                        .build(getContext());

                // Shows the captcha; its result comes back through mCaptchaListener.onValidate or
                // onError.
                Captcha.getInstance().init(configuration).validate();
            } else {
                ((LoginActivity) getActivity()).showLoadingDialog("正在登录中，请稍后...");
                mBtnLogin.setText("登录中...");
                mBtnLogin.setEnabled(false);
                hideSoftKeyboard();
                // Clears stored users before the request, as mLoginHandler also does.
                GreenDaoManager.getInstance().clearUsers();
                ApiClient.loginWithPassword(mAccountView.getText().toString(), mPasswdView.getText().toString(), mLoginCallback);
            }
        }
    }

    /**
     * The reply must parse as an ErrorMessage for the dialog to appear. Its fields are not read,
     * so every parsed error shows the same wrong-username-or-password text, and a second button
     * opens the reset screen.
     */
    public void showLoginErrorDialog(String message) {
        ErrorMessage errorMessage = JsonUtil.fromJson(message, ErrorMessage.class);
        // When JsonUtil.fromJson returns null, no dialog is shown.
        if (errorMessage == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("用户名或密码不正确")
                .setNegativeButton("确定", null)
                .setPositiveButton("找回密码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent resetIntent = new Intent(getActivity(), ResetPasswordActivity.class);
                        startActivity(resetIntent);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onDestroy() {
        // mUnbinder is null if onCreateView never ran; unbinding sets the view fields back to
        // null.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }

    /**
     * The host activity implements this. onAccountCheckResult receives the raw success body plus a
     * tag for the login type ("pwd" here), and onAccountCheckError receives the raw failure.
     */
    public interface AccountCheckListener {
        void onAccountCheckResult(int statusCode, Header[] headers, String responseString, String TypeId);

        void onAccountCheckError(int statusCode, Header[] headers, String responseString, Throwable throwable);
    }
}
