/*
 * Hosts a web puzzle page. onCreate binds views through ButterKnife, tints the status bar and
 * clears the fullscreen window flag. It then configures the WebView and loads a fixed URL. Four
 * image buttons route through onClick to either finish the activity or step, reload or move
 * through the WebView's history. Scripts on the page can also finish the activity through the
 * object registered as androidTV.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.util.StatusBarUtils;

public class H5PuzzleActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_go)
    ImageView tvGo;
    @BindView(R.id.tv_refresh)
    ImageView tvRefresh;
    @BindView(R.id.tv_back)
    ImageView tvBack;
    @BindView(R.id.webview)
    WebView webview;
    private String leyuanUrl ="https://puzzle.example/leyuan";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_puzzle);
        ButterKnife.bind(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.color_default), 0);
        StatusBarUtils.init(this);
        // Clearing FLAG_FULLSCREEN stops the window from being laid out fullscreen, even if the
        // theme asked for it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initWebView();
        initExtras();
    }

    @Override
    @OnClick({R.id.iv_back, R.id.tv_back, R.id.tv_refresh, R.id.tv_go})
    public void onClick(View view) {
        // The ids here match the @OnClick list. iv_back closes the screen, while tv_back only
        // steps back in WebView history.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();

                break;
            case R.id.tv_back:
                // Both history moves are guarded, so tapping on the first or last page does
                // nothing.
                if (webview.canGoBack()) webview.goBack();
                break;
            case R.id.tv_go:
                if (webview.canGoForward()) webview.goForward();
                break;
            case R.id.tv_refresh:
                webview.reload();
                break;

            default:
                break;
        }
    }

    public void initWebView() {
        // Returning true after loading the URL ourselves keeps every link navigation inside this
        // WebView.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当打开新的链接时，使用当前的 WebView，不会使用系统其他浏览器
               view.loadUrl(url);

                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器去打开
                return true;

            }
        });
        webview.setWebChromeClient(new WebChromeClient() {


        });
        WebSettings webSettings = webview.getSettings();

        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);


        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Registered before loadUrl, because injected objects only become visible to pages loaded
        // after registration; the first page reaches it as window.androidTV.
        webview.addJavascriptInterface(new AndroidTvInterface(), "androidTV");

        webview.loadUrl(leyuanUrl);

    }
    // JS API 接口
    public class AndroidTvInterface {
        /**
         * 关闭当前页面
         */
        @JavascriptInterface
        public void backHomeMethodAndroid() {
           // Lets the page close the screen, with the same result as tapping iv_back.
           finish();
        }
    }

    public void initExtras() {

    }
}
