/*
 * First registration screen, collecting a phone number, a captcha image code and agreement
 * consent. Leaving the phone field checks the number's format and, if it is well formed, asks the
 * server through checkRegistered whether it is taken. The reply is stored in phoneRegistered. Next
 * validates the form, then either shows an "already registered" dialog or calls registerAccount.
 * Success opens PassWordActivity; failure shows a message and fetches a new captcha image.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.c.a.a.c_2;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.api.ImageLoadHelper;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.AgreementSpan;
import com.qh.tesla.pad.qh_tesla_pad.widget.RegisterTipSpan;
import com.qh.tesla.pad.qh_tesla_pad.widget.SimpleTextWatcher;

public class RegisterActivity extends BaseActivity implements View.OnFocusChangeListener {

    private ImageView codeImage;
    private EditText phoneInput, codeInput;

    private View clearPhoneButton;

    private TextView regTipView, warningView;

    private CheckBox agreementCheck;
    /**
     * Set true only by onFocusChange after a format check passes, and cleared by any edit, so a
     * true value always belongs to the current text.
     */
    private boolean phoneValid = false;
    /**
     * Starts true, so Next shows the registered dialog until a checkRegistered reply of "true"
     * clears it; editing the number does not reset it.
     */
    private boolean phoneRegistered = true;
    private Button  nextButton;
    private TextView backButton;
    private LinearLayout rootLayout;

    private TextWatcher phoneTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button shows only while the field has text.
            clearPhoneButton.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            // An edited number needs its format check again.
            phoneValid = false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackPageStart(this,"注册");
    }

    @Override
    protected void onPause() {
        // Ends page tracking before super.onPause, mirroring onResume, which starts it after
        // super.onResume.
        PageTracker.trackPageEnd(this,"注册");
        super.onPause();
    }

    // 返回 "true" 表示手机号可以注册
    private final c_2 checkPhoneHandler = new c_2() {
        @Override
        public void a(int statusCode, e_2[] headers, byte[] binaryData) {
            // Decoded with the platform default charset, and only the exact body "true" marks the
            // number as free. Any other body, such as "false" or "true" with a trailing newline,
            // counts as registered.
            String str = new String(binaryData);
            if (str.equals("true")) {
                phoneRegistered = false;
            } else {
                phoneRegistered = true;
            }
        }

        // A failed check leaves phoneRegistered at its previous value.
        @Override
        public void a(int statusCode, e_2[] headers, byte[] binaryData, Throwable error) {
            String str = new String(binaryData);
        }
    };

    /**
     * On failure the body is parsed as an ErrorMessage. The server's own description is shown only
     * when its exception field is "IllegalStateException"; a generic message is shown otherwise or
     * when parsing gives null. A fresh captcha image is then requested so the user can try again
     * with a new code.
     */
    private final x registerHandler = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody, Throwable error) {
            ErrorMessage error_message = JsonUtil.fromJson(responseBody, ErrorMessage.class);
            if (error_message != null) {
                if ("IllegalStateException".equals(error_message.getException())) {
                    ToastUtil.showToast(RegisterActivity.this, error_message.getError_description());
                } else {
                    ToastUtil.showToast(RegisterActivity.this, "注册失败");
                }
            } else {
                ToastUtil.showToast(RegisterActivity.this, "注册失败");
            }
            dismissLoadingDialog();
            ApiClient.getCaptchaImage(captchaHandler);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            dismissLoadingDialog();
            // This screen is not finished, so pressing back from the password step returns here.
            Intent intent = new Intent(RegisterActivity.this, PassWordActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Decodes the captcha bytes into a bitmap for the code image; a failed download changes
     * nothing and leaves the previous image.
     */
    private final c_2 captchaHandler = new c_2() {

        @Override
        public void a(int statusCode, e_2[] headers, byte[] binaryData) {
            ImageLoadHelper.clear();
            Bitmap captchaBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
            codeImage.setImageBitmap(captchaBitmap);
        }

        @Override
        public void a(int statusCode, e_2[] headers, byte[] binaryData, Throwable error) {

        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the field validates the number. Only a well-formed number triggers the
        // registration check, which updates phoneRegistered asynchronously.
        if (!hasFocus) {
            if (!DateUtil.isMobile(phoneInput.getText().toString())) {
                if (phoneInput.getText().toString().length() == 0) {
                    ToastUtil.showToast(this, "请填写手机号");
                } else{
                    ToastUtil.showToast(this, R.string.wrong_phone);
                }
                phoneValid = false;
            } else {
                phoneValid = true;
            }
            if (phoneValid) {
                ApiClient.checkRegistered(phoneInput.getText().toString(), checkPhoneHandler);
            }
        } else {
            // Regaining focus hides the warning text.
            warningView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRetry(int event) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.register_back_btn:
                finish();
                break;
            case R.id.btn_next:
                if (!isFormValid()) {
                    return;
                }
                // Clears the typed captcha code so the user must enter it again after changing the
                // number.
                if (phoneRegistered) {

                    codeInput.setText("");
                    showPhoneRegisteredDialog();
                } else {
                    showLoadingDialog(R.string.progress_register);
                    // Sends the phone number, the captcha code and the fixed client id;
                    // registerHandler receives the reply.
                    ApiClient.registerAccount(phoneInput.getText().toString(), codeInput.getText()
                            .toString(), AppConstants.registerClientId, registerHandler);
                }
                break;
            case R.id.iv_clear_phone:
                // Clearing fires the text watcher, which hides this button and resets phoneValid.
                // Requesting focus also hides the warning through onFocusChange.
                phoneInput.getText().clear();
                phoneInput.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * The later setCancelable(false) overrides the earlier true, so only the button closes the
     * dialog, not back or an outside tap.
     */
    private void showPhoneRegisteredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("手机号已注册");
        builder.setCancelable(true);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void initViews() {
        codeImage = (ImageView) findViewById(R.id.iv_valicate);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        phoneInput.addTextChangedListener(phoneTextWatcher);
        phoneInput.setOnFocusChangeListener(this);
        backButton = (TextView) findViewById(R.id.register_back_btn);
        backButton.setOnClickListener(this);
        clearPhoneButton = findViewById(R.id.iv_clear_phone);
        clearPhoneButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.et_valicate);
        agreementCheck = (CheckBox) findViewById(R.id.register_agreement);
        regTipView = (TextView) findViewById(R.id.reg_tip_tv);
        warningView = (TextView) findViewById(R.id.reg_warning_tv);

        SpannableString regTipSpan = new SpannableString(getResources().getString(R.string.register_tip));
        // Offsets 17 to 19 are fixed positions in the register_tip string, so changing that text
        // means changing these offsets too; LinkMovementMethod makes the span clickable.
        regTipSpan.setSpan(new RegisterTipSpan(this), 17, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        regTipView.append(regTipSpan);
        regTipView.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString agreementName = new SpannableString(getResources().getString(R.string.agreement));
        // Offsets 7 to 23 likewise depend on the exact text of the agreement string.
        agreementName.setSpan(new AgreementSpan(this), 7, 23, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementCheck.append(agreementName);
        agreementCheck.setMovementMethod(LinkMovementMethod.getInstance());

        rootLayout = (LinearLayout) findViewById(R.id.root_register);

        adjustLayoutSize();
    }

    /**
     * Same sizing as the password screen: two fifths of screen width, scaled, with height five
     * quarters of the width.
     */
    private void adjustLayoutSize() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        int widthDp = (AppContext.getInstance().getScreenWidth() / 5) * 2;
        int width = DeviceUtil.scaleSize(widthDp);
        params.height = (width / 4) * 5;
        params.width = width;
        rootLayout.setLayoutParams(params);
    }

    @Override
    public void initData() {
        // Loads the first captcha image when the screen opens.
        ApiClient.getCaptchaImage(captchaHandler);
    }

    /**
     * Format checks run only when phoneValid is false, for example when Next is pressed without
     * the field ever losing focus. Passing here in that case does not call checkRegistered, so
     * phoneRegistered keeps its earlier value. Code and agreement checks always run, in that
     * order.
     */
    private boolean isFormValid() {


        if (!phoneValid) {
            if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                ToastUtil.showToast(this, "请填写手机号");
                return false;
            } else if (!DateUtil.isMobile(phoneInput.getText().toString())) {
                ToastUtil.showToast(this, R.string.wrong_phone);
                return false;
            }
        }
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtil.showToast(this, "请填写验证码");
            return false;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtil.showToast(this, "请勾选协议");
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onAudioChanged() {
    }
}
