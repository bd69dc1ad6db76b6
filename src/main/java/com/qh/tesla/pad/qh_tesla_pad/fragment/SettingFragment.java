package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.ui.CopyRightActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.DevActivity;
import com.qh.tesla.pad.qh_tesla_pad.ui.PrivacyActivity;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.FileSizeUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.PickerDialog;
import com.qh.tesla.pad.qh_tesla_pad.widget.SwitchView;

import java.io.File;

public class SettingFragment extends BaseFragment {
    private LinearLayout devLayout, faqLayout;
    private LinearLayout copyrightLayout, privacyLayout;
    private LinearLayout clearCacheLayout, timeLimitLayout;

    private TextView clearText;
    private TextView timeLimitText;
    private SwitchView switchEar;

    /**
     * Time limit in minutes, with 0 meaning no limit; loaded in initTimeLimit, updated on each
     * picker selection, and used to choose the picker's starting row.
     */
    private int timeLimit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.fragment_me_setting, container, false);
        onViewReady(rootView);
        onRefresh();
        return rootView;
    }

    @Override
    public void onViewReady(View rootView) {
        switchEar = (SwitchView) rootView.findViewById(R.id.my_switch_ear);
        // The switch starts from the stored earHealthPage value, which is false when nothing has
        // been stored yet.
        boolean earHealthOn = SharedPrefsUtil.getBoolean2(getActivity(), AppConstants.earHealthPage, false);
        switchEar.setOpened(earHealthOn);
        switchEar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes whatever isOpened() reports when the click arrives, so the stored value
                // follows the switch's state at that moment.
                SharedPrefsUtil.putValue(getActivity(), AppConstants.earHealthPage, switchEar.isOpened());
            }
        });

        copyrightLayout = (LinearLayout) rootView.findViewById(R.id.rl_copyright);
        // These rows pass this fragment as their listener, so all their clicks land in onClick and
        // are told apart by view id.
        copyrightLayout.setOnClickListener(this);
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.rl_privacy);
        privacyLayout.setOnClickListener(this);


        devLayout = (LinearLayout) rootView.findViewById(R.id.rl_dev);
        devLayout.setOnClickListener(this);
        faqLayout = (LinearLayout) rootView.findViewById(R.id.rl_faq);
        faqLayout.setOnClickListener(this);

        initTimeLimit(rootView);
        initClearCache(rootView);
    }

    private void initTimeLimit(View rootView){
        timeLimitLayout = (LinearLayout) rootView.findViewById(R.id.ll_time_limit);
        timeLimitLayout.setOnClickListener(this);
        timeLimitText = (TextView) rootView.findViewById(R.id.tv_limit_time);

        // Reads the stored minutes, 0 when unset; 0 shows the no-limit label and any other value
        // shows minutes, so 25 shows "25分钟".
        timeLimit = SharedPrefsUtil.getInt2(getActivity(), "sp_time_limit", 0);
        if(timeLimit == 0) {
            timeLimitText.setText("不限时");
        }else{
            timeLimitText.setText(timeLimit +"分钟");
        }
    }

    private void initClearCache(View rootView){
        clearCacheLayout = (LinearLayout) rootView.findViewById(R.id.ll_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        clearText = (TextView) rootView.findViewById(R.id.tv_clear);
        clearText.setText("已使用" + getCacheSize());
    }

    private String getCacheSize(){
        // Each user has a separate cache directory under the app's files dir, named by user id;
        // measuring and clearing use this same path.
        String path = getContext().getFilesDir() + "/watchcache/" + AppContext.getInstance().getUserId();
        // Returns the size as text from FileSizeUtil; clearCache compares this text against "0B".
        return FileSizeUtil.formatSize(path);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_copyright:
                startActivity(new Intent(getActivity(), CopyRightActivity.class));
                break;
            case R.id.rl_privacy:
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;
            case R.id.ll_time_limit:
                showTimeLimitDialog();
                break;
            case R.id.rl_dev:
                startActivity(new Intent(getActivity(), DevActivity.class));
                break;
            case R.id.ll_clear_cache:
                clearCache();
                break;
            case R.id.rl_faq:
                //用浏览器打开常见问题
                Uri uri = Uri.parse("http://app.vendor.example/faq");
                startActivity(new Intent(Intent.ACTION_VIEW,uri));
                break;
            default:
                break;
        }
    }

    private void clearCache(){
        // When the size text is exactly "0B", the directory is deleted without asking and a toast
        // says there is nothing to clear; any other size asks for confirmation first.
        if("0B".equals(getCacheSize())) {
            // 删除当前用户的缓存目录
            String path = getContext().getFilesDir() + "/watchcache/" + AppContext.getInstance().getUserId();
            FileUtils.deleteFile(new File(path));
            Toast.makeText(getContext(), "没有可清除的缓存", Toast.LENGTH_SHORT).show();
        }else{
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.deal_delete_cache);
            builder.setCancelable(true);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    // 删除当前用户的缓存目录
                    String path = getContext().getFilesDir() + "/watchcache/" + AppContext.getInstance().getUserId();
                    FileUtils.deleteFile(new File(path));
                    // The label is set to "已使用0B" directly instead of measuring the directory
                    // again.
                    clearText.setText("已使用0B");
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // This later call overrides setCancelable(true) above, so the dialog closes only
            // through its two buttons.
            builder.setCancelable(false);
            final android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void showTimeLimitDialog(){
        PickerDialog.Listener mListener = new PickerDialog.Listener() {
            @Override
            public void onSelected(String item) {
                //取消中的计时器
                if (AppContext.getInstance().getTimer() != null) {
                    // The running timer is cancelled, and the watched and start times are reset to
                    // 0, before the new limit is applied, so time counted under the old limit does
                    // not carry over.
                    AppContext.getInstance().getTimer().cancel();
                }
                //时间重新复位
                AppContext.getInstance().setWatchedTime(0);
                AppContext.getInstance().setWatchStartTime(0L);

                timeLimitText.setText(item);
                // Stores minutes. setTimeLimit gets the same value times 60, so "25分钟" stores 25 and
                // passes 1500.
                SharedPrefsUtil.putValue(getActivity(), "sp_time_limit", parseMinutes(item));
                timeLimit = parseMinutes(item);
                // Choosing the no-limit label gives 0 both stored and passed, since parseMinutes
                // maps it to 0.
                AppContext.getInstance().setTimeLimit(parseMinutes(item) * 60);
            }
        };

        // The start index is the stored minutes divided by 5: 0 gives index 0 and 25 gives index
        // 5. It reads the timeLimit field, which is set in initTimeLimit and on each selection.
        PickerDialog dialogFragment = new PickerDialog.Builder(getActivity(), mListener).setPositiveText("确定")
                .setNegativeText("取消")
                .setSelectedIndex(timeLimit/5)
                .setItemCount(16)
                .setTextSize(25)
                .setNormalColor(getActivity().getResources().getColor(R.color.black_3e))
                .setSelectedColor(getActivity().getResources().getColor(R.color.black_3e))
                .build();
        dialogFragment.show(getActivity());
    }

    /**
     * Maps a label such as "35分钟" to 35 for labels from 5 to 60 in steps of 5; every other string,
     * the no-limit label included, gives 0. The initial 10 is never returned, because every branch
     * assigns minute.
     */
    private int parseMinutes(String time){
        int minute = 10;
        switch (time){
            case "5分钟":
                minute = 5;
                break;
            case "10分钟":
                minute = 10;
                break;
            case "15分钟":
                minute = 15;
                break;
            case "20分钟":
                minute = 20;
                break;
            case "25分钟":
                minute = 25;
                break;
            case "30分钟":
                minute = 30;
                break;
            case "35分钟":
                minute = 35;
                break;
            case "40分钟":
                minute = 40;
                break;
            case "45分钟":
                minute = 45;
                break;
            case "50分钟":
                minute = 50;
                break;
            case "55分钟":
                minute = 55;
                break;
            case "60分钟":
                minute = 60;
                break;
            default:
                minute = 0; //默认
                break;
        }
        return minute;
    }

}
