/*
 * Final registration screen, greeting the user by the nickname passed in the intent and showing a
 * notice picture fetched by getTouristNotices. The reply handler shows the first notice's image
 * with rounded corners and stores its outUrl for tap handling; with no notices it shows a bundled
 * picture. The buttons lead either to MainActivity or to a fresh login task.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.a.e_2;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.Glide;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.bean.Notice;
import com.qh.tesla.pad.qh_tesla_pad.bean.NoticePublish;
import com.qh.tesla.pad.qh_tesla_pad.util.BitmapUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.RoundTransform;

public class RegisterOkActivity extends BaseActivity {

    private TextView tipsView;
    private ImageView bigImage;
    private Button leftButton, rightButton;
    private RelativeLayout titleLayout;

    private String nickName;
    private String outUrl;

    /**
     * A failed request goes to handleError with event 1, and onRetry reloads the notices for any
     * event.
     */
    private x noticeHandler = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody, Throwable error) {
            handleError(statusCode, responseBody, 1);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String noticeListJson) {
            NoticePublish np = JsonUtil.fromJson(noticeListJson, NoticePublish.class);
            if (np != null && !np.getNotices().isEmpty()) {
                // Only the first notice is shown.
                Notice item = np.getNotices().get(0);
                // Glide shows the placeholder while loading and applies the RoundTransform before
                // showing the image.
                Glide.with(RegisterOkActivity.this).load(item.getOriginUrl()).placeholder(R.drawable.noticeloading)
                        .transform(new BitmapTransformation[]{ new RoundTransform(RegisterOkActivity.this, 10)}).into(bigImage);
                // outUrl is set only here, so with the fallback picture it stays null and tapping
                // the image does nothing.
                outUrl = item.getOutUrl();
            } else {
                // With no parsed reply or no notices, a local picture decoded at 460 by 460 is shown instead.
                Bitmap bitmap = BitmapUtil.decodeSampledBitmap(RegisterOkActivity.this.getResources(), R.drawable.qh, 460, 460);
                bigImage.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    protected void onRetry(int event) {
        loadNotices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                Intent intent = new Intent(this, MainActivity.class);
                // MainActivity receives 3 under the "tab" extra.
                intent.putExtra("tab", 3);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_right:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes the existing activity stack, so back from login
                // cannot return to the registration screens.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                break;
            case R.id.big_iv:
                if (outUrl != null) {
                    Uri uri = Uri.parse(outUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_register_ok);
        tipsView = (TextView) findViewById(R.id.regok_tips);
        bigImage = (ImageView) findViewById(R.id.big_iv);
        bigImage.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            nickName = bundle.getString("nickName");
            // The tips view's layout text is used as a format template for the nickname; without
            // extras the template is left as it is.
            tipsView.setText(String.format(tipsView.getText().toString(), nickName));
        }
        loadNotices();
    }

    private void loadNotices() {
        ApiClient.getTouristNotices(noticeHandler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registerok;
    }

    @Override
    protected void onAudioChanged() {
    }
}
