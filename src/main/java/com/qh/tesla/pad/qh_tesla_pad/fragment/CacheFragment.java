/*
 * Hosts the offline-cache page, embedding an OfflineFragment as a child and showing storage usage
 * from FileUtils as text and a progress bar. The inflated root view is kept in a field and reused,
 * so setup runs once and later onCreateView calls only detach it from its old parent. Page start
 * and end are reported to PageTracker with the same label on resume and pause.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.util.FileUtils;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;

public class CacheFragment extends BaseFragment {




    private FrameLayout memoryLayout;
    private ProgressBar memoryProgress;
    private TextView memoryText;

    private View rootView;

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.trackPageStart(getActivity(), "离线缓存");
    }

    @Override
    public void onPause() {
        PageTracker.trackPageEnd(getActivity(), "离线缓存");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // Only the first call inflates the view and runs onViewReady and onRefresh; later calls
        // return the kept view with its state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cache, parent, false);
            onViewReady(rootView);
            onRefresh();
        }

        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        // A reused root view may still be attached to its previous container, and adding a view
        // that already has a parent throws, so it is detached first.
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);

        // The check keeps a second OfflineFragment from being added when the child manager already
        // holds one.
        if (getChildFragmentManager().findFragmentById(R.id.cache_left_fragment) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.cache_left_fragment,new OfflineFragment()).commit();
        }

        memoryText = (TextView) rootView.findViewById(R.id.cache_memory_tv);
        memoryProgress = (ProgressBar) rootView.findViewById(R.id.cache_memory_pb);
        memoryLayout = (FrameLayout) rootView.findViewById(R.id.fl_memory);
        refreshMemoryInfo();

    }

    /**
     * Needs the views bound in onViewReady. The used percentage goes straight into setProgress on
     * the bar's default range.
     */
    public void refreshMemoryInfo() {
        memoryText.setText("已用空间:" + FileUtils.getUsedSpace()+ "/可用空间:" + FileUtils.getAvailableSpace());
        memoryProgress.setProgress(FileUtils.getUsedPercent());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
