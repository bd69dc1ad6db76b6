/*
 * Left sidebar of the "me" screen: it shows the user's nickname and chosen avatar, plus four radio
 * buttons that switch pages in the me_content container. onCreateView inflates the layout and
 * binds views in onViewReady. Then onRefresh builds fresh page fragments, removes pages left from
 * an earlier view and selects the information page. onClick hides the page held in currentFragment
 * and then shows or adds the chosen one. A receiver registered in onCreate and unregistered in
 * onDestroy updates the avatar and nickname from broadcasts.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的左边栏
 */
public class MyLeftFragment extends BaseFragment implements View.OnClickListener{
    private RadioButton informationButton;
    private RadioButton settingButton;
    private RadioButton versionButton;
    private RadioButton feedBackButton;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private CircleImageView avatarView;
    private TextView nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("action.AVATOR_CHANGE");
        filter.addAction("action.LOGOUT");
        filter.addAction("action.nickname");
        // The receiver is registered on the hosting activity, and onDestroy unregisters this same
        // receiver object, so the two calls must stay paired.
        getActivity().registerReceiver(userInfoReceiver,filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_me_left,container,false);
        // onViewReady must run before onRefresh, because onRefresh writes to nameText and
        // avatarView and checks informationButton.
        onViewReady(view);
        onRefresh();
        return view;
    }

    @Override
    public void onViewReady(View view) {
        informationButton = (RadioButton) view.findViewById(R.id.me_information);
        informationButton.setOnClickListener(this);

        settingButton= (RadioButton) view.findViewById(R.id.me_setting);
        settingButton.setOnClickListener(this);

        versionButton = (RadioButton) view.findViewById(R.id.me_version);
        versionButton.setOnClickListener(this);

        nameText = (TextView)view.findViewById(R.id.me_tv_name);
        avatarView = (CircleImageView)view.findViewById(R.id.me_iv_avatar);

        feedBackButton = (RadioButton)view.findViewById(R.id.me_back_message);
        feedBackButton.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        String nickname = AppContext.getInstance().getNickname();
        if(!TextUtils.isEmpty(nickname))//如果有缓存就显示
            nameText.setText(nickname);
        // The stored avatar key 0 to 5 picks headphoto1 to headphoto6, so key 2 shows headphoto3;
        // any other value leaves the image as the layout set it.
        int key= SharedPrefsUtil.getInt2(getActivity(), "settings_avator",0);//头像的key
        switch (key){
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

        //保存碎片 唯一的存在
        fragmentManager = getFragmentManager();
        // A new list is built on every refresh, so initFragments never appends to entries left
        // from an earlier refresh.
        fragments = new ArrayList<>();
        initFragments();
        // Pages added for an earlier view are removed so only the new instances stay added.
        FragmentTransaction cleanup = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // Tags follow the list index, so this looks up me_content_0 to me_content_3, the tags
            // onClick gives to the pages it adds.
            Fragment old = fragmentManager.findFragmentByTag("me_content_" + i);
            if (old != null) {
                cleanup.remove(old);
            }
        }
        // This is committed before onClick's transaction, so the old pages are removed before new
        // ones are added under the same tags.
        cleanup.commit();
        // This marks the information entry as selected. setChecked does not fire the
        // OnClickListener, so onClick is called here to show the information page.
        informationButton.setChecked(true);
        onClick(informationButton);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The buttons in the order of the fragments list; the chosen page is shown in me_content.
        int index = Arrays.asList(R.id.me_information, R.id.me_setting, R.id.me_version, R.id.me_back_message).indexOf(view.getId());
        // The listener is set only on the four buttons in this list, so index is 0 to 3; for
        // example, the setting button gives index 1 and the tag me_content_1.
        Fragment target = fragments.get(index);
        // Right after a refresh, currentFragment is the placeholder from initFragments, which was
        // never added, so no page is hidden on that first switch.
        FragmentTransaction transaction = fragmentManager.beginTransaction().hide(currentFragment);
        // A page is added once under its tag and is afterwards only shown or hidden, so its state
        // stays while the user switches between entries.
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.me_content, target, "me_content_" + index);
        }
        transaction.commit();
        // Remembered so the next click hides this page.
        currentFragment = target;
    }

    /**
     * 保存已经有的碎片
     */
    private void initFragments() {
        // The order here must match the button id list in onClick: information, setting, version,
        // feedback.
        this.fragments.add(new InformationFragment());
        this.fragments.add(new SettingFragment());
        this.fragments.add(new VersionFragment());
        this.fragments.add(new FeedBackFragment());
        // A blank placeholder, so that currentFragment is not null when onClick first hides it.
        this.currentFragment=new Fragment();
    }

    /**
     * Updates the header views directly when an avatar or nickname broadcast arrives.
     */
    private BroadcastReceiver userInfoReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("action.AVATOR_CHANGE")){
                // Uses the same key mapping as onRefresh, but reads the key from the broadcast
                // extra; a missing extra counts as 0, which shows headphoto1.
                int pos = intent.getIntExtra("avator_change",0);//头像的key
                switch (pos){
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
            }else if(action.equals("action.nickname")){
                // The broadcast does not carry the nickname; it is read back from AppContext.
                nameText.setText(AppContext.getInstance().getNickname());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(userInfoReceiver);
    }
}
