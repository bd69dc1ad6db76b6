package com.qh.tesla.pad.qh_tesla_pad.util;

import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;

/**
 * The login screens' shared state, also the view model of frag_phone_login: whether a request is
 * loading, and how many attempts have failed (three or more bring up the captcha).
 */
public class LoadingManager extends BaseObservable {
    private static LoadingManager instance;

    public final ObservableBoolean loading = new ObservableBoolean(false);
    /** Failed attempts; failureCount and retryCount are the same counter under the names other screens use. */
    public final ObservableInt failCount = new ObservableInt(0);
    public final ObservableInt failureCount = failCount;
    public final ObservableInt retryCount = failCount;

    public static synchronized LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    public void addFailure() {
        failCount.set(failCount.get() + 1);
    }

    public void dismiss() {
        loading.set(false);
    }

    /** Tells a re-shown view to read the state again. */
    public void resume() {
        notifyChange();
    }
}
