/*
 * Builds a fixed help list in which each entry of titles becomes a FeedBackTitleBean carrying one
 * FeedBackBean child, which holds the matching entry of contents. Before the text is wrapped, some
 * entries are formatted, partly coloured blue, or given tappable ranges. onCreate wires the two
 * buttons and then calls buildItems to fill the shared items list before FeedBackAdapter is
 * created over it. Each tappable range first reports a statistic through ApiClient with the shared
 * callback and then starts another activity. The next button opens FeedBackActivity and the back
 * icon finishes this screen.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import b.a.a.a.e_2;

import com.c.a.a.x;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.adapter.FeedBackAdapter;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.FeedBackBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.FeedBackTitleBean;
import com.qh.tesla.pad.qh_tesla_pad.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedBackListActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private Button nextButton;
    private ImageView backButton;
    private FeedBackAdapter adapter;
    /**
     * Filled only by buildItems and handed to FeedBackAdapter as is; a second call to buildItems
     * would append all eight entries again.
     */
    private List<MultiItemEntity> items = new ArrayList<>();
    /**
     * titles and contents are parallel arrays. buildItems walks titles.length and reads
     * contents[i] at each index, so contents must be at least as long as titles.
     */
    private String[] titles = {
            "视频没有更新",
            "显示非会员/无订购版本",
            "投屏问题",
            "修改地址",
            "忘记密码",
            "修改昵称",
            "订购和续订相关",
            "iPad有声音无画面"
    };
    /**
     * The spans in buildItems use fixed character offsets into these strings (entries 1, 3, 4, 5
     * and 6), so rewording one of them means recomputing its offsets. An end past the text length
     * makes setSpan throw. Entry 0 is a format pattern with two %s placeholders.
     */
    private String[] contents = {
            "您目前版本为：【%s】，请更新最新版本：【%s】；如您已为最新版本，请退出登录后重新登录",
            "如您已订购，请致电800-555-0101[免费]或400-555-0102[付费]，请客服绑定手机号",
            "目前阳光动画屋的投屏技术由乐播投屏提供，为了获得更好地支持和体验，请在电视端或互联网盒子端安装【乐播投屏TV】；如果乐播投屏未能支持您的投屏设备，请理解",
            "请到官网进行修改，官网修改地址",
            "点击此处重置密码",
            "【个人中心-修改昵称】中可以修改。用户昵称只能修改一次，再次修改无效",
            "请致电800-555-0101[免费] 或400-555-0102[付费]进行咨询",
            "请重启iPad后重试"
    };


    /**
     * Passed to every ApiClient statistic call on this screen; both overrides only log the
     * response body, so neither outcome changes the UI.
     */
    private x callback = new x() {
        @Override
        public void a(int statusCode, e_2[] headers, String responseBody) {
            Log.e("FeedBackListActivity", "onSuccess: " + responseBody);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseBody, Throwable error) {
            Log.e("FeedBackListActivity", "onFailure: " + responseBody);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_list);

        StatusBarUtils.init(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_default), 0);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        nextButton = (Button) findViewById(R.id.btn_next);
        backButton = (ImageView) findViewById(R.id.feedback_back_btn);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must run before the adapter is constructed, so the adapter starts with the complete
        // list.
        buildItems();

        adapter = new FeedBackAdapter(items);

        recyclerView.setAdapter(adapter);

    }

    private void buildItems() {
        for (int i = 0; i < titles.length; i++) {
            FeedBackTitleBean feedBackTitleBean = new FeedBackTitleBean(titles[i]);
            // The builder starts from the raw text, so the index-based spans below apply directly
            // to the stored string.
            SpannableStringBuilder sp = new SpannableStringBuilder(contents[i]);
            if (i == 0) {
                // Entry 0's raw text is a pattern, so it is cleared and replaced by the formatted
                // result. The first %s gets getVersionName() and the second gets AppContext's
                // getPushId(). A null version name is rendered as the text "null".
                sp.clear();
                sp.append(String.format(contents[i].toString(), getVersionName(), AppContext.getInstance().getPushId()));
            } else if (i == 1) {
                // Two end-exclusive blue ranges, characters 9 to 20 and 26 to 37 of entry 1.
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), 9, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), 26, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (i == 3) {
                // The tappable range runs from character 9 to the end of entry 3. A tap reports
                // the address statistic, then opens WebActivity with "url" and "title" extras. The
                // colour span below reuses the same range so the tappable part shows blue.
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ApiClient.statisticModifyAddress(callback);
                        Intent intent = new Intent(FeedBackListActivity.this, WebActivity.class);
                        intent.putExtra("url", "https://user.example/UserInfo/addressUpdate");
                        intent.putExtra("title", "修改地址");
                        startActivity(intent);
                    }
                }, 9, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), 9, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (i == 4) {
                // Characters 2 to 7 of entry 4 are tappable; a tap reports the password statistic,
                // then opens ResetPasswordActivity.
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ApiClient.statisticChangePasswordFromFeedback(callback);
                        startActivity(new Intent(FeedBackListActivity.this, ResetPasswordActivity.class));
                    }
                }, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if (i == 5) {
                // Characters 1 to 9 of entry 5 are tappable; a tap reports the nickname statistic,
                // then opens NickNameActivity.
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        ApiClient.statisticChangeNicknameFromFeedback(callback);
                        startActivity(new Intent(FeedBackListActivity.this, NickNameActivity.class));

                    }
                }, 1, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), 1, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (i == 6) {
                // Entry 6 gets two blue ranges; entries 2 and 7 match no branch and stay plain
                // text.
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), 3, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ForegroundColorSpan(Color.BLUE), 21, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Every title gets exactly one child, and titles are added in array order.
            feedBackTitleBean.addSubItem(new FeedBackBean(sp));
            items.add(feedBackTitleBean);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (v.getId() == R.id.feedback_back_btn) {
            finish();
        }
    }

    /**
     * Returns the installed versionName, or null if the lookup throws NameNotFoundException; the
     * exception is only printed.
     */
    private String getVersionName() {
        PackageManager manager = this.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            name = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return name;
    }
}
