package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.bean.MessageBean;

/**
 * The page pane of the message centre: a WebView showing the selected message's page.
 */
public class MessageWebFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_web, container, false);
        onViewReady(view);
        return view;
    }

    @Override
    public void onViewReady(View view) {
        webView = (WebView) view.findViewById(R.id.message_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Loads the message's page; a null url clears the pane.
     */
    public void loadMessage(MessageBean message, String url) {
        if (url == null) {
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl(url);
        }
    }
}
