/*
 * Shows a modal picker of nine age groups and, once one is confirmed, loads the matching
 * experience content before closing. A row click stores the group's content name in ageValue and
 * its statistics label in ageStatKey, then highlights that row. OK runs submitAge, which reports
 * the label and requests the experience package. When that request succeeds it starts the album
 * request, whose success handler saves albums and media through GreenDaoManager, records the
 * publication number once, calls the listener and dismisses. A failed request is repeated on the
 * handler after one second, with no limit, while the fragment is attached; onDestroy cancels
 * pending repeats.
 */
package com.qh.tesla.pad.qh_tesla_pad.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.AgeSelectBean;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumPublish;
import com.qh.tesla.pad.qh_tesla_pad.bean.AlbumXMedias;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.util.DateUtil2;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LogUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.RecordUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择年龄窗口
 */
public class AgeSelectDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Nine clickable rows. bindViews and highlightAge use the same one-to-nine order, so row N
     * here is index N in highlightAge.
     */
    private LinearLayout layoutOne, layoutTwo, layoutThree, layoutFour;
    private LinearLayout layoutFive, layoutSix, layoutSeven, layoutEight, layoutNine;
    private ImageView imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix, imageSeven, imageEight, imageNine;
    private TextView okText;
    /**
     * Stays empty until a row is clicked, and submitAge treats empty as no choice. The value is
     * sent with both content requests and stored in the AgeSelectBean.
     */
    private String ageValue = "";//年龄版名称

    /**
     * Sent only with the statistic call, never with the content requests.
     */
    private String ageStatKey = "";//统计用年龄值

    /**
     * Checked for null before use, so leaving it unset only skips the notification.
     */
    private AgeSelectListener selectListener;

    /**
     * Bound to the looper of the thread that creates the fragment. It runs the one-second retries,
     * and onDestroy empties it.
     */
    private Handler handler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        // The transparent window background lets the layout draw its own shape. A dimAmount of 0.6
        // darkens the screen behind the dialog.
        android.view.Window window = getDialog().getWindow();
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_background));

        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f;
        window.setAttributes(params);

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Size comes from the configuration's dp extents. With screenWidthDp 1280 and
            // screenHeightDp 800, adaptSize receives 384 and 560; the int casts drop any fraction.
            int heightSize = getResources().getConfiguration().screenHeightDp;
            int widthSize = getResources().getConfiguration().screenWidthDp;
            int width = DeviceUtil.adaptSize((int) (0.3 * widthSize));
            int height = DeviceUtil.adaptSize((int) (0.7 * heightSize));
            dialog.getWindow().setLayout(width, height);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every pending runnable stops a queued retry from sending a request after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Requested before the layout is inflated and before the dialog receives its content view,
        // which requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.age_selector, container);

        bindViews(rootView);

        // Together with the BACK key listener below, this leaves the user no way to close the
        // dialog except by confirming an age.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes BACK; other keys get their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Every row shares this fragment as its click listener, and onClick tells the rows apart by
     * view id.
     */
    private void bindViews(View rootView) {
        layoutOne = (LinearLayout) rootView.findViewById(R.id.ll_one);
        layoutTwo = (LinearLayout) rootView.findViewById(R.id.ll_two);
        layoutThree = (LinearLayout) rootView.findViewById(R.id.ll_three);
        layoutFour = (LinearLayout) rootView.findViewById(R.id.ll_four);
        layoutFive = (LinearLayout) rootView.findViewById(R.id.ll_five);
        layoutSix = (LinearLayout) rootView.findViewById(R.id.ll_six);
        layoutSeven = (LinearLayout) rootView.findViewById(R.id.ll_seven);
        layoutEight = (LinearLayout) rootView.findViewById(R.id.ll_eight);
        layoutNine = (LinearLayout) rootView.findViewById(R.id.ll_nine);

        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        layoutFive.setOnClickListener(this);
        layoutSix.setOnClickListener(this);
        layoutSeven.setOnClickListener(this);
        layoutEight.setOnClickListener(this);
        layoutNine.setOnClickListener(this);

        imageOne = (ImageView) rootView.findViewById(R.id.iv_one);
        imageTwo = (ImageView) rootView.findViewById(R.id.iv_two);
        imageThree = (ImageView) rootView.findViewById(R.id.iv_three);
        imageFour = (ImageView) rootView.findViewById(R.id.iv_four);
        imageFive = (ImageView) rootView.findViewById(R.id.iv_five);
        imageSix = (ImageView) rootView.findViewById(R.id.iv_six);
        imageSeven = (ImageView) rootView.findViewById(R.id.iv_seven);
        imageEight = (ImageView) rootView.findViewById(R.id.iv_eight);
        imageNine = (ImageView) rootView.findViewById(R.id.iv_nine);

        okText = (TextView) rootView.findViewById(R.id.tv_ok);
        okText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicking another row overwrites both strings, so only the last choice is submitted. The
        // statistics label is a shortened form of the content name; for example, "7-12月龄体验版"
        // becomes "7-12月".
        switch (v.getId()) {
            case R.id.ll_one:
                ageValue = "7-12月龄体验版";
                ageStatKey = "7-12月";
                highlightAge(1);
                break;
            case R.id.ll_two:
                ageValue = "13-24月龄体验版";
                ageStatKey = "13-24月";
                highlightAge(2);
                break;
            case R.id.ll_three:
                ageValue = "25-35月龄体验版";
                ageStatKey = "25-35月";
                highlightAge(3);
                break;
            case R.id.ll_four:
                ageValue = "2-3岁体验版";
                ageStatKey = "2-3岁";
                highlightAge(4);
                break;
            case R.id.ll_five:
                ageValue = "3-4岁体验版";
                ageStatKey = "3-4岁";
                highlightAge(5);
                break;
            case R.id.ll_six:
                ageValue = "4-5岁体验版";
                ageStatKey = "4-5岁";
                highlightAge(6);
                break;
            case R.id.ll_seven:
                ageValue = "5-6岁体验版";
                ageStatKey = "5-6岁";
                highlightAge(7);
                break;
            case R.id.ll_eight:
                ageValue = "6-7岁体验版";
                ageStatKey = "6-7岁";
                highlightAge(8);
                break;
            case R.id.ll_nine:
                ageValue = "7-8岁体验版";
                ageStatKey = "7-8岁";
                highlightAge(9);
                break;
            case R.id.tv_ok:
                submitAge();
                break;
        }
    }

    //回答问题成功后，回调关闭对话框
    public interface AgeSelectListener {
        /**
         * Called from the album success handler just before dismiss. This also happens when the
         * album response could not be parsed.
         */
        void onConfirmed();
    }

    /**
     * Has effect only after a row was chosen; while ageValue is empty it shows a toast and
     * returns.
     */
    private void submitAge() {
        if (ageValue.equals("")) {
            Toast.makeText(getContext(), "请选择宝宝的年龄", Toast.LENGTH_SHORT).show();
            return;
        }

        // 当前时间，用于统计上传
        Long time = DateUtil2.parseDayStart(DateUtil2.formatDayStart(System.currentTimeMillis()));
        // The statistic callback only logs, so its outcome never affects the content requests that
        // follow.
        ApiClient.statisticAgeGroup("age-group", ageStatKey, time, statsCallback);
        // OK stays disabled for the rest of the flow, which prevents duplicate submissions. Only
        // an empty album list turns it back on.
        okText.setEnabled(false);

        //加载专辑、记录
        ApiClient.getExperiencePackageByAge(ageValue, retryCallback);
    }

    /**
     * Highlights the row at order and resets the other eight, so at most one row looks selected.
     * An order outside 1 to 9 resets all nine.
     */
    private void highlightAge(int order) {
        if (order == 1) {
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutOne.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageOne.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutOne.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 2) {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutTwo.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutTwo.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 3) {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutThree.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageThree.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutThree.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 4) {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutFour.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageFour.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutFour.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 5) {
            imageFive.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutFive.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageFive.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutFive.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 6) {
            imageSix.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutSix.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageSix.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutSix.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 7) {
            imageSeven.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutSeven.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageSeven.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutSeven.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 8) {
            imageEight.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutEight.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageEight.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutEight.setBackgroundColor(getResources().getColor(R.color.white));
        }

        if (order == 9) {
            imageNine.setImageDrawable(getResources().getDrawable(R.drawable.age_select));
            layoutNine.setBackgroundColor(getResources().getColor(R.color.gray_ac));
        } else {
            imageNine.setImageDrawable(getResources().getDrawable(R.drawable.age_select_bg));
            layoutNine.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    //统计回调
    private static x statsCallback = new x() {
        // Static and holds no fragment references. The three-argument override logs onSuccess and
        // the Throwable overload logs onFailure.
        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            LogUtil.info("statistics_new", "统计年龄onSuccess" + response);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String response, Throwable throwable) {
            LogUtil.info("statistics_new", "统计年龄onFailure" + response);
        }
    };

    //选择年龄后，拉取专辑和记录
    private x submitCallback = new x() {
        // The three-argument override parses the album response, saves it and closes the dialog.
        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            // A detached fragment has no context or views to use, so the response is dropped.
            if (getActivity() == null) {
                return;
            }
            // Set on every success, before parsing, whatever the response contains.
            AppContext.getInstance().setHideTabs(true);
            AlbumPublish albumPublish = JsonUtil.parseObject(response, AlbumPublish.class);
            if (albumPublish != null) {
                List<String> yearMonth = new ArrayList<>();
                // The nested list is read again from the raw JSON rather than taken from the
                // parsed AlbumPublish.
                String albumXMedias = JsonUtil.parseJsonObject(response).get("albumXMedias").toString();
                List<AlbumXMedias> albumXMediasList = JsonUtil.parseList(albumXMedias, AlbumXMedias.class);
                // An empty list clears the stored selection and re-enables OK. The dialog stays
                // open and the listener is not notified, so the user can pick again.
                if (albumXMediasList.size() == 0) {
                    AppContext.getInstance().setAgeSelect(null);
                    okText.setEnabled(true);
                    return;
                }

                // The selection is stored only once at least one album entry exists.
                AgeSelectBean bean = new AgeSelectBean();
                bean.setAge(ageValue);
                AppContext.getInstance().setAgeSelect(bean);

                for (AlbumXMedias item : albumXMediasList) {
                    yearMonth.add(item.getYearsMonth());
                }
                // Saves the publication row with the raw response, then each entry's medias under
                // the publication's cbsNumber and that entry's yearsMonth.
                GreenDaoManager.getInstance().saveAlbumPublish(albumPublish, response);
                for (AlbumXMedias item : albumXMediasList) {
                    GreenDaoManager.getInstance()
                            .saveMedias(item.getMedias(), albumPublish.getCbsNumber(), item.getYearsMonth());
                }

                // A SharedPrefs flag keyed by cbsNumber makes the record step run once per number.
                // The first response with number "A" writes the flag and adds the records; later
                // responses for "A" skip this step.
                String number = albumPublish.getCbsNumber();
                if (number != null && !number.equals("") &&
                        !SharedPrefsUtil.getBoolean2(getContext(), number, false)) {
                    SharedPrefsUtil.putValue(getContext(), number, true);
                    RecordUtil.addRecord(getContext(), number);
                    RecordUtil.addRecordYearsMonths(number, yearMonth);
                }
            } else {
                // An unparsable response clears the selection but still goes on to notify the
                // listener and dismiss.
                AppContext.getInstance().setAgeSelect(null);
            }

            if (selectListener != null) {
                selectListener.onConfirmed();
            }
            dismiss();
        }

        // Only the album request is repeated here, because the experience-package step has already
        // succeeded.
        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            //出错后间隔1秒后再次请求。无限次
            if (getActivity() == null) {
                // Once the fragment is detached, no further retry is posted, so the loop ends.
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getAlbumsRound(ageValue, submitCallback);
                }
            }, 1000);
        }
    };

    //选择年龄后，记录用户选择的年龄信息到后台。
    private x retryCallback = new x() {
        // The package response itself is not used; success only starts the album request.
        @Override
        public void a(int statusCode, e_2[] headers, String response) {
            //拉取专辑和记录
            ApiClient.getAlbumsRound(ageValue, submitCallback);
        }

        @Override
        public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
            //出错后向后台提交，间隔1秒后再次提交。无限次
            if (getActivity() == null) {
                // Retries resend the experience-package request with the same ageValue. With OK
                // disabled, the dialog waits here until a request succeeds or the fragment
                // detaches.
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ApiClient.getExperiencePackageByAge(ageValue, retryCallback);
                }
            }, 1000);
        }
    };
}
