/*
 * Hosts a two-pane message screen: a list fragment that receives the launching "bean" extra, and a
 * web fragment that shows whichever message the list reports through onMessageSelected. A selected
 * message of type "2" opens MessageVideoActivity; any other type loads into the web pane. In both
 * cases the read state is updated and reported. onResume checks login first and shows a login
 * prompt instead of starting page tracking, and the pageTracking flag makes sure onPause only ends
 * tracking that was actually started.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.MessageApi;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;
import com.qh.tesla.pad.qh_tesla_pad.fragment.MessageListFragment;
import com.qh.tesla.pad.qh_tesla_pad.fragment.MessageWebFragment;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.MessageReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;

public class MessageActivity extends AppCompatActivity implements
        View.OnClickListener, MessageListFragment.OnMessageSelectedListener {
    private static final String TAG = "MessageActivity";
    private View backButton;
    private MessageBean selectedMessage;
    private MessageListFragment listFragment;
    private MessageWebFragment webFragment;

    /**
     * Kept so that repeated onResume calls while logged out reuse the visible dialog instead of
     * stacking new ones; it is cleared when the login button is pressed.
     */
    private Dialog loginDialog;
    /**
     * True only between a trackPageStart in onResume and its matching trackPageEnd in onPause; it
     * stays false while the user is logged out.
     */
    private boolean pageTracking;
    private void showLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.load_hint);
        builder.setCancelable(true);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginNavigator.startLoginActivity(MessageActivity.this);
                dialog.dismiss();
                loginDialog = null;
            }
        });
        // This later call overrides the earlier setCancelable(true), so back or an outside touch
        // cannot close the prompt; only the login button or onBackPressed dismisses it.
        builder.setCancelable(false);
        loginDialog = builder.create();
        loginDialog.show();
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtil.setupActivity(this);

        // This may be null when the extra is absent; it is passed on to the list fragment
        // unchanged.
        selectedMessage = getIntent().getParcelableExtra("bean");
        setContentView(R.layout.activity_message);

        backButton =  findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        listFragment = new MessageListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("bean", selectedMessage);
        listFragment.setArguments(bundle);

        webFragment = new MessageWebFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_list, listFragment);

        transaction.replace(R.id.fl_web, webFragment);
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first, so that getIntent below returns the new intent rather than
        // the one that first launched the activity.
        setIntent(intent);
        super.onNewIntent(intent);
        selectedMessage = getIntent().getParcelableExtra("bean");
        // listFragment was created in onCreate, which has already run for any instance that
        // receives onNewIntent.
        listFragment.updateMessage(selectedMessage);

    }

    @Override
    public void onClick(View v) {
        if (backButton == v){
            onBackPressed();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning here skips page tracking, so pageTracking stays false and onPause ends
        // nothing.
        if(!AppContext.getInstance().isLogin())
        {
            showLoginDialog();
            return;
        }

        PageTracker.trackPageStart(this, "信息中心");
        pageTracking = true;
    }

    @Override
    public void onPause() {
        if (pageTracking) {
            PageTracker.trackPageEnd(this, "信息中心");
            pageTracking = false;
        }
        super.onPause();
    }

    @Override
    public void onMessageSelected(MessageBean message, String clickUrl) {
        // A missing or empty URL ignores the selection entirely, so read state is not touched
        // either.
        if (message == null || clickUrl == null || TextUtils.isEmpty(clickUrl)) {
            return;
        }

        if ("2".equals(message.getType())) {
            Intent intent = new Intent(this, MessageVideoActivity.class);
            intent.putExtra("bean", message);
            // Request code 291 is matched in onActivityResult to reset the web pane once the video
            // screen closes.
            startActivityForResult(intent, 291);
        } else {

            webFragment.loadMessage(message, clickUrl);
        }

        // This runs for both branches, so video messages are marked read here and again by
        // MessageVideoActivity on its start.
        MessageApi.updateReadState(message);
        MessageReporter.reportMessageRead(message);
        message.setIsRead("2");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(291 == requestCode) {
            // The web pane is cleared whatever the resultCode is.
            webFragment.loadMessage(null, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // The login dialog is dismissed before the activity finishes, so its window does not
        // outlive the activity.
        if(loginDialog != null)
            loginDialog.dismiss();
        // When the app has not gone through its startup, SplashActivity is started before this
        // screen finishes.
        if(!AppContext.getInstance().isAppStarted())
        {
            startActivity(new Intent(this,SplashActivity.class));
        }
        super.onBackPressed();
    }

}
