package com.qh.tesla.pad.qh_tesla_pad;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** TabHost.TabSpec's own code, beside RealTabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
