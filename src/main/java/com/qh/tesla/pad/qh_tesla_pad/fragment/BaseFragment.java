/*
 * Shared base for fragments: it keeps the inflater, runs cache reads and writes in the background
 * through CacheStore, and turns failed HTTP replies into retries. handleRequestError handles an
 * expired token by logging out when retryType is 0, and otherwise by refreshing the token, after
 * which mTokenCallback stores the new token and calls onRetry with the saved type. A 429 reply
 * schedules onRetry after 800 ms. Subclasses act on these results by overriding onRetry,
 * onCacheLoaded and onCacheMiss, which are empty here.
 */
package com.qh.tesla.pad.qh_tesla_pad.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.a.a.a.Header;

import com.c.a.a.TextHttpResponseHandler;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.d.CacheStore;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.widget.EmptyLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment implements View.OnClickListener {

    public Context mContext;
    protected EmptyLayout mEmptyLayout;
    protected LayoutInflater mInflater;
    /**
     * On success the reply's access_token is saved and onRetry runs with mRetryType. On failure
     * the error goes back through handleRequestError with retryType 0, so a second expiry logs out
     * instead of refreshing again.
     */
    protected TextHttpResponseHandler mTokenCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            handleRequestError(statusCode, responseString, 0);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            String accessToken = JsonUtil.toMap(responseString).get("access_token").toString();
            AppContext.getInstance().setAccessToken(accessToken);
            BaseFragment.this.onRetry(mRetryType);
        }
    };
    /**
     * Keeps the retry type across the asynchronous token refresh for mTokenCallback to use.
     */
    protected int mRetryType = 0;
    private AsyncTask<String, Void, String> mLoadTask;
    private AsyncTask<String, Void, String> mSaveTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the load task stops its onPostExecute, so onCacheLoaded and onCacheMiss are
        // not called after the fragment is destroyed.
        cancelSaveTask();
        cancelLoadTask();
    }

    public void onRefresh() {
    }

    private void cancelSaveTask() {
        if (mSaveTask != null) {
            mSaveTask.cancel(true);
            mSaveTask = null;
        }
    }

    protected void loadCache(String key) {
        // Only the latest read is kept: a read still pending is cancelled, so its result cannot
        // arrive after the result for the newer key.
        cancelLoadTask();
        mLoadTask = new CacheReadTask(getActivity()).execute(key);
    }

    private void cancelLoadTask() {
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }

    protected void saveCache(String data, String key) {
        // Each call starts its own write task, and the string is stored as the Serializable that
        // loadCache reads back.
        new CacheWriteTask(getActivity(), data, key).execute();
    }

    public void handleRequestError(final int statusCode, String responseString, final int retryType) {
        ErrorMessage errorMessage = JsonUtil.fromJson(responseString, ErrorMessage.class);
        if (errorMessage != null) {
            // Only a 401 whose error_description contains "expired" leads to logout or refresh.
            // For example, a 401 with retryType 2 stores 2 and refreshes, and mTokenCallback later
            // calls onRetry(2).
            if (statusCode == 401 && errorMessage.getError_description().contains("expired")) {
                if (retryType == 0) {
                    AppContext.getInstance().logout();
                    LoginNavigator.startLoginActivity(getActivity());
                } else {
                    mRetryType = retryType;
                    ApiClient.refreshTokenWithCallback(mTokenCallback);
                }
            }
        }
        // Checked whether or not the body parsed, so a 429 retries after 800 ms even with an
        // unreadable body. new Handler() posts to the calling thread's looper.
        if(statusCode == 429){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRetry(retryType);
                }
            },800);
        }
    }

    protected void onRetry(int code) {
    }

    public void onViewReady(View view) {
    }

    @Override
    public void onClick(View view) {
    }

    protected void onCacheLoaded(String data) {
    }

    ;

    protected void onCacheMiss(Object data) {
    }

    ;

    private class CacheReadTask extends AsyncTask<String, Void, String> {

        /**
         * A weak reference lets the activity be collected while a read is still pending.
         */
        private final WeakReference<Context> mContextRef;

        private CacheReadTask(Context context) {
            mContextRef = new WeakReference<Context>(context);
        }


        @Override
        protected void onPostExecute(String responseString) {
            onReadResult(responseString);
        }

        protected String readCache(String... key) {
            Context context = mContextRef.get();
            Serializable serializable = CacheStore.read(context, key[0]);
            // A missing entry gives null, which onReadResult reports as a cache miss; a stored
            // entry must be a String for the cast to succeed.
            if (serializable == null) return null;
            return (String) serializable;
        }

        protected void onReadResult(String responseString) {
            super.onPostExecute(responseString);
            // Exactly one hook runs per finished read: onCacheLoaded for data, onCacheMiss
            // otherwise.
            if (responseString != null) {
                onCacheLoaded(responseString);
            } else {
                onCacheMiss(null);
            }
        }

        @Override
        protected String doInBackground(String[] params) {
            return readCache(params);
        }
    }

    private class CacheWriteTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Context> mContextRef;
        /**
         * The data is held strongly until the write runs, while the context is held only weakly.
         */
        private final Serializable mData;
        private final String mKey;

        protected CacheWriteTask(Context context, Serializable data, String key) {
            mContextRef = new WeakReference<Context>(context);
            mData = data;
            mKey = key;
        }

        protected Void writeCache(Void... params) {
            Context context = mContextRef.get();
            CacheStore.save(context, mData, mKey);
            return null;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            return writeCache(params);
        }
    }

}
