/*
 * Shows the signed-in user's profile page: an avatar picked from six built-in images, the nickname
 * and the ordered versions, with rows for changing the avatar, nickname or password and for
 * logging out. onCreateView wires the rows in onViewReady and fills the labels in onRefresh. The
 * avatar and nickname screens report back to onActivityResult under request codes 1 and 2, which
 * update the page and broadcast the change. Logout clears login state, releases a started player,
 * queues a sign-out event in the stored statistics and removes every download task.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.IPlayer;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadManager;
import com.qh.tesla.pad.qh_tesla_pad.d.DownloadTask;
import com.qh.tesla.pad.qh_tesla_pad.d.MediaPlayManager;
import com.qh.tesla.pad.qh_tesla_pad.ui.ChangePwdActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.MainActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.NickNameActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.SelectAvatorActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InformationFragment extends BaseFragment {

    private LinearLayout avatarRow, nicknameRow, changePwdRow, logoutRow; // 头像，昵称, 修改密码, 退出登录
    private TextView nicknameText; // 昵称
    private TextView versionText; // 版本
    /**
     * Rebuilt as a comma-joined string on each onRefresh.
     */
    private String versionList = new String(); // 版本
    private ImageView avatarView; // 头像

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_me_information, container, false);
        onViewReady(v);
        onRefresh();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            PageTracker.trackPageStart(getActivity(), "个人信息");
        } else {
            PageTracker.trackPageEnd(getActivity(), "个人信息");
        }

    }

    /**
     * Ends the page timing on pause as well as when the page is hidden.
     */
    public void onPause() {
        PageTracker.trackPageEnd(getActivity(), "个人信息");
        super.onPause();
    }

    @Override
    public void onViewReady(View contentView) {
        avatarRow = (LinearLayout) contentView.findViewById(R.id.rl_avator);
        avatarRow.setOnClickListener(this); // 设置头像
        nicknameRow = (LinearLayout) contentView.findViewById(R.id.rl_nickname);
        nicknameRow.setOnClickListener(this); // 设置昵称
        changePwdRow = (LinearLayout) contentView.findViewById(R.id.rl_changepwd);
        changePwdRow.setOnClickListener(this); // 修改密码
        nicknameText = (TextView) contentView.findViewById(R.id.my_nickname);
        logoutRow = (LinearLayout) contentView.findViewById(R.id.rl_loginout);
        logoutRow.setOnClickListener(this); // 退出登录
        nicknameText = (TextView) contentView.findViewById(R.id.my_nickname);
        versionText = (TextView) contentView.findViewById(R.id.me_version);
        avatarView = (ImageView) contentView.findViewById(R.id.iv_avatar);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Stored avatar index 0 to 5 selects headphoto1 to headphoto6, with 0 used when nothing is
        // stored; any other value leaves the current image.
        int image_id = SharedPrefsUtil.getInt2(getActivity(), "settings_avator", 0);
        switch (image_id) {
            case 0:
                avatarView.setImageResource(R.drawable.headphoto1);
                break;
            case 1:
                avatarView.setImageResource(R.drawable.headphoto2);
                break;
            case 2:
                avatarView.setImageResource(R.drawable.headphoto3);
                break;
            case 3:
                avatarView.setImageResource(R.drawable.headphoto4);
                break;
            case 4:
                avatarView.setImageResource(R.drawable.headphoto5);
                break;
            case 5:
                avatarView.setImageResource(R.drawable.headphoto6);
                break;
        }
        nicknameRow.setClickable(true);
        nicknameText.setText(AppContext.getInstance().getNickName());

        // Versions exactly 3 characters long are taken out, the rest are sorted as strings, and
        // the 3-character ones are appended in their original order; [2021, abc, 2020] becomes
        // 2020,2021,abc. The list returned by getOrderVersions is reordered in place.
        List<String> syslist = AppContext.getInstance().getOrderVersions();
        List<String> deleteList = new ArrayList<>();
        for (String version : syslist) {
            if (version.length() == 3) {
                deleteList.add(version);
            }
        }
        if (deleteList.size() > 0) {
            syslist.removeAll(deleteList);
        }
        Collections.sort(syslist);
        syslist.addAll(deleteList);
        // Each version is followed by a comma and substring cuts the last one; an empty list shows
        // 暂无订购版本 instead.
        versionList = "";
        if (syslist.size() > 0) {
            for (String version : syslist) {
                versionList += version + ",";
            }
            versionText.setText(versionList.toString().substring(0, versionList.toString().length() - 1));
        } else {
            versionText.setText("暂无订购版本");
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_avator: // 设置头像
                // Request codes 1 and 2 are the ones onActivityResult switches on.
                startActivityForResult(new Intent(getActivity(), SelectAvatorActivity.class), 1);
                break;
            case R.id.rl_nickname: // 设置昵称
                // Changing the nickname or password needs a network connection; without one a
                // toast is shown and no screen opens.
                if (!DeviceUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(getActivity(), R.string.no_net_tag);
                    return;
                }
                startActivityForResult(new Intent(getActivity(), NickNameActivity.class), 2);
                break;
            case R.id.rl_changepwd: // 修改密码
                if (!DeviceUtil.isNetworkAvailable()) {
                    ToastUtil.showToast(getActivity(), R.string.no_net_tag);
                    return;
                }
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.rl_loginout: // 退出登录
                confirmLogout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled screen leaves the page as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The chosen index arrives in the avator extra, defaulting to 0;
                    // user_icon_changed is broadcast before the image here is set, and an index
                    // outside 0 to 5 leaves the image unchanged.
                    int intExtra = data.getIntExtra("avator", 0);
                    Intent intent = new Intent();
                    intent.setAction("user_icon_changed");
                    getActivity().sendBroadcast(intent);
                    switch (intExtra) {
                        case 0:
                            avatarView.setImageResource(R.drawable.headphoto1);
                            break;
                        case 1:
                            avatarView.setImageResource(R.drawable.headphoto2);
                            break;
                        case 2:
                            avatarView.setImageResource(R.drawable.headphoto3);
                            break;
                        case 3:
                            avatarView.setImageResource(R.drawable.headphoto4);
                            break;
                        case 4:
                            avatarView.setImageResource(R.drawable.headphoto5);
                            break;
                        case 5:
                            avatarView.setImageResource(R.drawable.headphoto6);
                            break;
                    }
                    break;
                case 2:
                    // The new nickname is read from the nickName property rather than from the
                    // returned intent, and action.nickname is then broadcast.
                    nicknameText.setText(AppContext.getInstance().getProperty("nickName"));
                    Intent mIntent = new Intent("action.nickname");
                    getActivity().sendBroadcast(mIntent);
                    break;
                default:
                    break;
            }
        }
    }

    private void confirmLogout() {
        // Builds the logout confirmation; only the positive button changes any state.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定退出登录？");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Events are reported while the login is still recorded, and
                // recordSignOutStatistic runs before clearUserData.
                BehaviorReporter.reportLogout();
                AppContext.getInstance().setAgeSelectBean((AgeSelectBean) null);
                AppContext.getInstance().setLogin(false);
                StatisticsReporter.getInstance().reportAppExit();
                // The player is released only when it exists and its state equals IPlayer.started.
                if (MediaPlayManager.getInstance(getActivity().getApplicationContext()).getPlayer() != null &&
                        MediaPlayManager.getInstance(getActivity().getApplicationContext()).getState() == IPlayer.started) {
                    MediaPlayManager.getInstance(getActivity().getApplicationContext()).getPlayer().release();
                }
                recordSignOutStatistic();
                AppContext.getInstance().clearUserData();
                MainActivity.hideMessageBadge();
                AppContext.getInstance().setOrderVersions(new ArrayList<String>());
                SharedPrefsUtil.putValue(getContext(), "already_show", false);
                // 退出登陆时,删除所有下载信息
                DownloadManager downloadManager = DownloadManager.getInstance(mContext);
                List<DownloadTask> tasks = downloadManager.getTasks();
                for (DownloadTask task : tasks) {
                    downloadManager.removeTask(task);
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Overrides the earlier setCancelable(true), so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void recordSignOutStatistic() {
        // One sign-out event with a timestamp 4000 ms before now, the device model and the Android
        // version.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", System.currentTimeMillis() - 4000);
            jsonObject.put("op", "sign-out");
            jsonObject.put("devm", DeviceUtil.getDeviceModel());
            jsonObject.put("devs", "Android " + DeviceUtil.getOsVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is appended to the JSON array stored under statistics, starting from [] when
        // nothing is stored, and the whole array is written back.
        String loadStr = SharedPrefsUtil.getString2(getActivity(), "statistics", "[]");
        List<JSONObject> loads = JsonUtil.parseArray(loadStr);
        loads.add(jsonObject);
        SharedPrefsUtil.putValue(this.getActivity(), "statistics", JsonUtil.toJsonString(loads));
    }

}
