/*
 * Drives a login screen that uses a phone number and an SMS code. Tapping the get-code control
 * checks the phone number. It then either requests an SMS code and starts a 60-second countdown,
 * or, once LoadingManager's retryCount reaches 3, runs a NetEase captcha first and sends the code
 * only after the server accepts the captcha result. The login button and the code field's editor
 * action both call doLogin. doLogin checks the agreement checkbox, the phone and the code, then
 * calls ApiClient.loginWithSmsCode with the subActiveCode kept from the SMS response. Login
 * results go to the host activity through AccountCheckListener, which onAttach requires.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import b.a.a.a.e_2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.Observable;

import com.c.a.a.c_2;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ImageLoadHelper;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.databinding.FragPhoneLoginBinding;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.LoginActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.UserProtocol;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoadingManager;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.SimpleTextWatcher;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * One onClick handles every registered view by switching on its id, and the code field's editor
 * action shares the same submit path.
 */
public class PhoneLoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * ButterKnife fills these fields in onCreateView and unbind sets them back to null in
     * onDestroy, so code that runs outside that window sees null, which the text watchers check
     * for.
     */
    @BindView(R.id.rl_phone)
    public RelativeLayout mPhoneLayout;
    @BindView(R.id.et_phone)
    public EditText mPhoneView;
    @BindView(R.id.iv_clear_phone)
    public ImageView mClearPhoneView;

    @BindView(R.id.rl_msg_code)
    public RelativeLayout mMsgCodeLayout;
    @BindView(R.id.et_msg_code)
    public EditText mMsgCodeView;


    @BindView(R.id.code_bt_getcode)
    public TextView mGetCodeBtn;

    @BindView(R.id.btn_login)
    public Button mBtnLogin;

    @BindView(R.id.iv_clear_phone_code)
    public ImageView mClearShortMsgView;

    @BindView(R.id.tv_pwd_login)
    public TextView mTvPwdLogin;
    @BindView(R.id.tv_yinsixieyi)
    public TextView tvYinsixieyi;
    @BindView(R.id.checkbox_login)
    public CheckBox checkboxLogin;

    /**
     * Set in onAttach from the host context; both loginCallback overloads forward to it without a
     * null check.
     */
    private AccountCheckListener accountCheckListener;
    private Unbinder unbinder;
    /**
     * Holds the running countdown subscription; it is null before the first countdown and after a
     * countdown ends itself, and onDestroy disposes it if it is still set.
     */
    io.reactivex.disposables.Disposable countdownDisposable;

    //发送短信验证码回调
    private final x sendSmsCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            // A response that arrives after the fragment has left its activity is dropped, so the
            // lines below never run against a detached fragment.
            if (getActivity() == null) return;
            // When the body parses as an ErrorMessage, its exception name picks the toast;
            // IllegalStateException shows the server's own error_description.
            ErrorMessage errorMessage = JsonUtil.fromJson(responseString, ErrorMessage.class);
            if (errorMessage != null) {
                if ("IllegalStateException".equals(errorMessage.getException())) {
                    ToastUtil.show(AppContext.getInstance(), errorMessage.getError_description());
                } else if ("captchaPhoneServiceException".equals(errorMessage.getException())) {
                    ToastUtil.show(AppContext.getInstance(), "");
                } else {
                    ToastUtil.show(AppContext.getInstance(), "");
                }
            }

            ToastUtil.show(AppContext.getInstance(), "");
            // Dismisses the loading indicator, then requests the captcha configuration again
            // through checkNumCallback, which updates subActiveCodeValue from the response
            // headers.
            LoadingManager.getInstance().dismiss();
            ApiClient.getCaptchaConfig(checkNumCallback);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            if (getActivity() == null) return;
            // Stores subactivecode from the JSON body for doLogin; optString returns its default
            // instead of throwing when the key is absent, and a body that is not JSON keeps the
            // previous value.
            ImageLoadHelper.hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                subActiveCode = jsonObject.optString("subactivecode");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Written by sendSmsCallback and read by doLogin; it stays null until an SMS response has been
     * parsed.
     */
    private String subActiveCode;
    //图形验证码请求回调
    private final c_2 checkNumCallback = new c_2() {
        @Override
        public void a(int statusCode, e_2[] headers, byte[] responseBody) {
            if (getActivity() == null) return;
            ImageLoadHelper.hideLoading();
            // Takes the first header named subActiveCode and stops; if no header matches, the
            // earlier value stays.
            for (e_2 header : headers) {
                if ("subActiveCode".equals(header.getName())) {
                    subActiveCodeValue = header.getValue();
                    break;
                }
            }
        }

        @Override
        public void a(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {
            if (getActivity() == null) return;
        }
    };

    private String subActiveCodeValue;

    //短信验证码登录回调
    private final x loginCallback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            if (getActivity() == null) {
                return;
            }
            // Restores the form: it dismisses loading, shows a fixed wrong-phone-or-code message,
            // forwards the failure to the host, and enables mBtnLogin again, which the submit
            // paths disabled before calling doLogin.
            LoadingManager.getInstance().dismiss();
            mBtnLogin.setText("");
            Toast.makeText(getActivity(), "手机号或验证码不正确", Toast.LENGTH_LONG).show();
            accountCheckListener.onCheckFailure(statusCode, headers, responseString, throwable);
            mBtnLogin.setEnabled(true);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString) {
            // Forwards the raw response to the host through onCheckSuccess; mBtnLogin is not
            // enabled again on this path.
            accountCheckListener.onCheckSuccess(statusCode, headers, responseString, "");
        }
    };

    //手机号输入框文本监听
    private TextWatcher phoneTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher can fire after unbind has nulled the field, so it returns early in that
            // case.
            if (mClearPhoneView == null)
                return;
            // The clear icon shows only while the field has text, which matches the INVISIBLE
            // state set in bindListeners.
            mClearPhoneView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    //短信验证码输入框文本监听
    private TextWatcher msgTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mClearShortMsgView == null)
                return;
            mClearShortMsgView.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement AccountCheckListener, because the
        // login callbacks call it directly.
        if (context instanceof AccountCheckListener) {
            accountCheckListener = (AccountCheckListener) context;
        } else {
            throw new RuntimeException("LoginActivity mast implements AccountCheckListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates through data binding so the layout can use LoadingManager as its view model,
        // then binds ButterKnife to the same root; bindListeners must come after the bind because
        // it uses the bound fields.
        FragPhoneLoginBinding phoneLoginBinding = DataBindingUtil.inflate(inflater, R.layout.frag_phone_login, container, false);
        phoneLoginBinding.setViewModel(LoadingManager.getInstance());
        unbinder = ButterKnife.bind(this, phoneLoginBinding.getRoot());
        bindListeners();
        return phoneLoginBinding.getRoot();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * When offline, shows a toast and returns true; onClick checks this before any action, so even
     * clearing a field or opening the agreement needs a connection.
     */
    private boolean isNetworkUnavailable() {
        if (!DeviceUtil.isNetworkConnected()) {
            ToastUtil.show(AppContext.getInstance(), "无网络，请开启WIFI/4G");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }

        if (isNetworkUnavailable())
            return;

        switch (v.getId()) {
            case R.id.code_bt_getcode:
                // Both phone checks dismiss the loading indicator before returning, so a rejected
                // request leaves the screen idle.
                if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
                    ToastUtil.show(getActivity(), "请填写手机号");
                    LoadingManager.getInstance().dismiss();
                    return;
                }
                if (!DateUtil.isValidPhone(mPhoneView.getText().toString())) {
                    ToastUtil.show(getActivity(), "手机号格式有误");
                    LoadingManager.getInstance().dismiss();
                    return;
                }
                // At three or more recorded retries the captcha runs first, and
                // captchaVerifyCallback sends the SMS only after the server accepts it; below
                // three the code is requested at once.
                if (LoadingManager.getInstance().retryCount.get() >= 3) {
                    // 重试次数过多，先进行人机验证
                    com.netease.nis.captcha.CaptchaConfiguration configuration = new com.netease.nis.captcha.CaptchaConfiguration.Builder()
                            .captchaId(AppContext.captchaId)
                            .listener(captchaListener)
                            .debug(false)
                            .build(getContext());
                    com.netease.nis.captcha.Captcha.getInstance().init(configuration).validate();
                } else {
                    // Clears cached users, requests the code, and starts the countdown straight
                    // away without waiting for the response.
                    GreenDaoManager.getInstance().clearUsers();
                    ApiClient.sendSmsCode(mPhoneView.getText().toString(), sendSmsCallback);
                    startCountdown();
                }
                break;
            case R.id.btn_login:
                // Disabled before doLogin so that repeated taps cannot send a second request; each
                // early return in doLogin and the failure callback enable it again.
                mBtnLogin.setEnabled(false);
                doLogin();
                break;
            case R.id.iv_check_num:
                ApiClient.getCaptchaConfig(checkNumCallback);
                break;
            case R.id.iv_clear_phone:
                // Clearing the text fires the watcher, which hides the clear icon again.
                mPhoneView.getText().clear();
                mPhoneView.requestFocus();
                break;
            case R.id.iv_clear_phone_code:
                mMsgCodeView.getText().clear();
                break;
            case R.id.tv_pwd_login:
                ((LoginActivity) getActivity()).showAccountLogin();
                break;
            case R.id.tv_yinsixieyi:
                startActivity(new Intent(getActivity(), UserProtocol.class));
                break;
        }
    }

    private void startCountdown() {
        // Emits 0, 1, 2 and so on once a second, starting at once, and delivers each value on the
        // main thread so it can update mGetCodeBtn. Tick n below 60 shows 60 − n seconds, so tick
        // 0 shows 60 and tick 59 shows 1, and tick 60 enables the button again.
        countdownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (aLong < 60) {
                            mGetCodeBtn.setText((60 - aLong) + "秒后重新获取");
                            mGetCodeBtn.setEnabled(false);
                        } else {
                            mGetCodeBtn.setText("");
                            mGetCodeBtn.setEnabled(true);
                            // Disposes of its own subscription and nulls the field, so onDestroy
                            // skips it and a later startCountdown starts fresh.
                            countdownDisposable.dispose();
                            countdownDisposable = null;
                        }
                    }
                });
    }

    /**
     * Checks run in order: agreement checkbox, empty phone, phone format, then the code through
     * DateUtil.isInvalidCode. The first check that fails shows a toast, enables mBtnLogin again
     * and stops.
     */
    private void doLogin() {
        if (!checkboxLogin.isChecked()) {
            ToastUtil.show(getActivity(), "请阅读并同意隐私政策和用户协议");
            mBtnLogin.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(mPhoneView.getText().toString())) {
            ToastUtil.show(getActivity(), "请填写手机号");
            mBtnLogin.setEnabled(true);
            return;
        } else if (!DateUtil.isValidPhone(mPhoneView.getText().toString())) {
            ToastUtil.show(getActivity(), "手机号格式有误");
            mBtnLogin.setEnabled(true);
            return;
        } else if (DateUtil.isInvalidCode(mMsgCodeView.getText().toString())) {
            ToastUtil.show(getActivity(), "");
            mBtnLogin.setEnabled(true);
            return;
        }

        // Hides the keyboard, then sends the phone, the code and the stored subActiveCode; the
        // result arrives in loginCallback.
        hideKeyboard();
        mBtnLogin.setText("");
        ApiClient.loginWithSmsCode(mPhoneView.getText().toString(), mMsgCodeView.getText().toString(), subActiveCode, (c_2) loginCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadingManager.getInstance().resume();
    }

    /**
     * Registers the watchers and click listeners on the bound views and starts both clear icons
     * INVISIBLE, so they appear only once a watcher sees text.
     */
    public void bindListeners() {
        mPhoneView.addTextChangedListener(phoneTextWatcher);
        mMsgCodeView.addTextChangedListener(msgTextWatcher);
        mMsgCodeView.setOnEditorActionListener(this);
        mClearPhoneView.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mClearPhoneView.setVisibility(View.INVISIBLE);
        mClearShortMsgView.setVisibility(View.INVISIBLE);
        mClearShortMsgView.setOnClickListener(this);
        tvYinsixieyi.setOnClickListener(this);
        mTvPwdLogin.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Unbinds the views and stops a running countdown, so no later tick writes to an
        // mGetCodeBtn that has been nulled.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the code field, whatever its actionId, submits like the login
        // button, and returning true consumes the event.
        mBtnLogin.setEnabled(false);
        doLogin();
        return true;
    }

    public void hideKeyboard() {
        // Hides the soft keyboard through the window token of mPhoneLayout, which lies in the same
        // window as the focused field.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(mPhoneLayout.getWindowToken(), 0);
        }

    }

    /**
     * Callback contract for the host activity; loginCallback passes the status, headers and body
     * through unchanged.
     */
    public interface AccountCheckListener {
        void onCheckSuccess(int statusCode, e_2[] headers, String responseString, String phone);

        void onCheckFailure(int statusCode, e_2[] headers, String responseString, Throwable throwable);
    }

    /**
     * Receives the captcha outcome: a non-empty validate token goes to the server for a second
     * check through captchaVerifyCallback, while an empty token or an error only shows a toast and
     * sends no SMS.
     */
    com.netease.nis.captcha.CaptchaListener captchaListener = new com.netease.nis.captcha.CaptchaListener() {

        @Override
        public void onValidate(String result, String validate, String msg) {
            if (!TextUtils.isEmpty(validate)) {
                //将validate发送到服务器校验
                ApiClient.validateCaptcha(validate, captchaVerifyCallback);
            } else {
                Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(int code, String msg) {
            Toast.makeText(getContext(), "" + msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onClose() {

        }
    };
    /**
     * Reads the server's JSON reply. A true result field clears cached users, sends the SMS code
     * and starts the countdown, like the direct path in onClick; otherwise it dismisses the host's
     * loading dialog.
     */
    x captchaVerifyCallback = new x() {

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody, Throwable e) {
            Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseBody);
            if (jsonObject.getBooleanValue("result")) {
                //二次校验成功
                GreenDaoManager.getInstance().clearUsers();
                ApiClient.sendSmsCode(mPhoneView.getText().toString(), sendSmsCallback);
                mGetCodeBtn.setEnabled(false);
                startCountdown();
            } else {
                ((LoginActivity) getActivity()).dismissLoadingDialog();
                Toast.makeText(getContext(), "", Toast.LENGTH_LONG).show();

            }
        }
    };
}
