/*
 * Connects H5PuzzleActivity to its layout. The constructor finds five views under source, stores
 * them in the activity's fields, and attaches listeners to four of them that forward clicks to the
 * activity's onClick. unbind reverses this. The binding keeps its own references to the four
 * clickable views, so it can still detach their listeners after clearing the activity's fields.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qh.tesla.pad.qh_tesla_pad.R;

public class H5PuzzleActivity_ViewBinding implements Unbinder {
  private H5PuzzleActivity target;

  private View ivBackView;
  private View tvGoView;
  private View tvRefreshView;
  private View tvBackView;

  @UiThread
  public H5PuzzleActivity_ViewBinding(final H5PuzzleActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself after handling the
    // current one, then calls doClick, which forwards to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go, "field 'tvGo' and method 'onClick'");
    target.tvGo = Utils.castView(view, R.id.tv_go, "field 'tvGo'", ImageView.class);
    tvGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refresh, "field 'tvRefresh' and method 'onClick'");
    target.tvRefresh = Utils.castView(view, R.id.tv_refresh, "field 'tvRefresh'", ImageView.class);
    tvRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onClick'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", ImageView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The WebView has no click handler, so no separate reference is kept for unbind.
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    H5PuzzleActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvGo = null;
    target.tvRefresh = null;
    target.tvBack = null;
    target.webview = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // forwarding lambdas.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvGoView.setOnClickListener(null);
    tvGoView = null;
    tvRefreshView.setOnClickListener(null);
    tvRefreshView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
  }
}
