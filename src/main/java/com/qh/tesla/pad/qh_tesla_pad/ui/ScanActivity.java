/*
 * Runs a camera QR scanner and turns a recognized code into video playback. startScanning, called
 * from both onStart and onResume, asks for the camera permission when needed and otherwise starts
 * preview and recognition. A scanned text is accepted only if it contains fileBaseUrl and a query
 * string with an id parameter; that id is looked up through ApiClient.getQrCode, and a non-empty
 * reply is parsed as ScanAlbumBean, reported as a scan success and opened in
 * MediaPlayScanActivity. A rejected code shows a modal dialog that pauses recognition until
 * dismissed. A 401 reply with an expired token triggers a token refresh, after which onRetry with
 * pending action 10 replays the lookup.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import b.a.a.a.Header;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alibaba.fastjson.JSONObject;
import com.c.a.a.TextHttpResponseHandler;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.bean.ScanAlbumBean;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private ImageView backButton;
    private RelativeLayout topLayout;
    /**
     * Prefix a scanned code must contain to be looked up; initData sets its final value.
     */
    private String fileBaseUrl = "http://files-test.example";
    private QRCodeView qrCodeView; // 二维码Layout
    /**
     * Kept between the scan and the lookup so onRetry can query the same id again after a token
     * refresh.
     */
    private String qrId;
    private String scannedResult;

    private TextHttpResponseHandler qrLookupCallback = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String result) {
            Log.e("ScanActivity", "onSuccess statusCode:" + statusCode + "responseString:" + result);
            // An empty body counts as an invalid code rather than an error.
            if (!TextUtils.isEmpty(result)) {
                ScanAlbumBean video = JSONObject.parseObject(result, ScanAlbumBean.class);
                // Reports the scan for statistics with the numeric id turned into a string;
                // noopCallback ignores the reply, so this never blocks playback.
                ApiClient.statisticAppScanSuccess(video.qrNumber, video.name, video.id + "", noopCallback);
                // 播放该视频
                qrCodeView.stopSpot();
                // Recognition and preview stop before the player opens; onStart and onResume
                // restart them when the user comes back.
                qrCodeView.stopCamera();
                Intent intent = new Intent(ScanActivity.this, MediaPlayScanActivity.class);
                intent.putExtra("video", video);
                startActivity(intent);
            } else {
                showInvalidQrDialog();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                      String responseString, Throwable throwable) {
            Log.e("ScanActivity", "onFailure statusCode:" + statusCode + "responseString:" + responseString);
            // Only 401 is retried. Other failures are logged and show the invalid-code dialog.
            if (statusCode == 401) {
                // Pending action 10 marks the QR lookup, which onRetry replays after the token is
                // refreshed.
                handleError(statusCode, responseString, 10);
            } else {
                showInvalidQrDialog();
            }
        }
    };

    /**
     * Discards both outcomes; used only for the fire-and-forget statistics call.
     */
    private TextHttpResponseHandler noopCallback = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                      String responseString) {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                      String responseString, Throwable throwable) {
        }
    };


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * 获得视图上元素
     */
    @Override
    public void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.scan_top);
        qrCodeView = (ZXingView) findViewById(R.id.zxingview);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        qrCodeView.setDelegate(this);
    }

    @Override
    public void initData() {
        // Picks which prefix onScanQRCodeSuccess requires of a scanned code.
        if ("https://auth.example".contains("ttauthts")) {
            fileBaseUrl = "http://files-test.example";
        } else {
            fileBaseUrl = "http://files.example";
        }
    }

    @Override
    protected void onAudioChanged() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called from both onStart and onResume, so a normal launch runs startScanning twice.
        startScanning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }

    @Override
    protected void onStop() {
        // The preview is stopped on every stop and restarted by onStart, so the camera is free
        // while another screen is shown.
        qrCodeView.stopCamera();  //关闭摄像头预览
        super.onStop();
    }

    @Override
    public void onDestroy() {
        qrCodeView.onDestroy();  //销毁二维码扫描控件
        super.onDestroy();

    }

    @Override
    protected void onRetry(int pendingAction) {
        // Only action 10, the QR lookup, is replayed, reusing the qrId saved by the last accepted
        // scan.
        if (pendingAction == 10) {
            ApiClient.getQrCode(qrId, qrLookupCallback);
        }
    }


    /**
     * 扫码时振动
     */
    private void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }


    @Override
    public void onScanQRCodeSuccess(final String result) {
        scannedResult = result;
        Log.e("ScanActivity", "onScanQRCodeSuccess: result=" + result);
        vibrateDevice();
        // Cleared before the checks so a rejected scan cannot leave an old id for onRetry to
        // reuse.
        qrId = "";
        // All three tests must pass: for the prefix followed by ?id=42 the id is 42 and a lookup
        // is sent, while the prefix followed by ?x=1 gives a null id and shows the dialog.
        if (!TextUtils.isEmpty(result) && result.contains(fileBaseUrl) && result.contains("?")) {
            // Recognition pauses during the lookup so a second result cannot start a parallel
            // request.
            qrCodeView.stopSpot();
            Uri uri = Uri.parse(result);
            qrId = uri.getQueryParameter("id");      //获取二维码ID
            if (qrId == null) {
                showInvalidQrDialog();
            } else {
                ApiClient.getQrCode(qrId, qrLookupCallback);
            }
        } else {
            showInvalidQrDialog();
        }
    }

    /**
     * 显示无效二维码对话框
     */
    private void showInvalidQrDialog() {
        qrCodeView.stopSpot();
        // The dialog cannot be cancelled, so only its button resumes recognition.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("二维码无效")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        qrCodeView.startSpot();
                    }
                }).setCancelable(false).create().show();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Uses the same request code 999 as startScanning, so the answer goes through
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Uses the same request code 999 as startScanning, so the answer goes through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 999);
        }
    }

    /**
     * Below API 23 the camera permission is granted at install time, so scanning starts without a
     * runtime check.
     */
    public void startScanning() {
        //android6.0及以上获取相机权限
        if (Build.VERSION.SDK_INT >= 23) {
            //判断app是否有相机权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 999);
            } else {
                qrCodeView.startCamera();         //打开摄像头预览
                qrCodeView.startSpot();          //开始识别二维码
                qrCodeView.showScanRect();       //显示扫描框
            }
        } else {
            qrCodeView.startCamera();         //打开摄像头预览
            qrCodeView.startSpot();          //开始识别二维码
            qrCodeView.showScanRect();       //显示扫描框
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED: a grant restarts scanning, a
        // denial closes the screen, and an empty result from a cancelled request does neither; the
        // request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            startScanning();
        } else if (grantResults.length > 0 && grantResults[0] == -1) {
            finish();
        }
    }


    @Override
    public void handleError(int statusCode, String responseString, int pendingAction) {
        ErrorMessage error = JsonUtil.parseObject(responseString, ErrorMessage.class);
        if (error != null) {
            // Acts only on a 401 whose description contains expired; pending action 0 means
            // nothing to replay, so the user goes to login, otherwise the action is stored and the
            // token refreshed.
            if (statusCode == 401 && error.getError_description().contains("expired")) {
                if (pendingAction == 0) {
                    LoginNavigator.startLoginActivity(this);
                } else {
                    this.pendingAction = pendingAction;
                    ApiClient.refreshTokenWithCallback(tokenCallback2);
                }
            }
        }
    }

    /**
     * Stores the new access token and replays pendingAction; on failure it calls handleError with
     * 0, so a second expired 401 sends the user to login instead of refreshing again.
     */
    protected TextHttpResponseHandler tokenCallback2 = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String result) {
            JSONObject json = JsonUtil.parseJson(result);
            String accessToken = json.get("access_token").toString();
            AppContext.getInstance().setAccessToken(accessToken);
            // Retry the original action
            ScanActivity.this.onRetry(pendingAction);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                      String responseString, Throwable throwable) {
            handleError(statusCode, responseString, 0);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

}
