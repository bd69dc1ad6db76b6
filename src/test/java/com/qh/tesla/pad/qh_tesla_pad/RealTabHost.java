package com.qh.tesla.pad.qh_tesla_pad;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets TabHost run its own code under Robolectric, whose built-in shadow keeps tabs without their
 * indicator views; MainActivity styles the tab widget's children.
 */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
}
