/*
 * Shows the installed app version by filling the version_current string with the version name from
 * DeviceUtil, once the view is inflated.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;

/**
 * The "version" page of MyLeftFragment: shows the installed app version.
 */
public class VersionFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_version, container, false);
        onViewReady(view);
        return view;
    }

    @Override
    public void onViewReady(View view) {
        TextView versionView = (TextView) view.findViewById(R.id.tv_version_name);
        // The version is read from the package each time the view is created, so it always matches
        // the running install.
        versionView.setText(getString(R.string.version_current, DeviceUtil.getVersionName(getContext())));
    }
}
