// Stand-in for the JAnalytics Android SDK (cn.jiguang.analytics.android.api), which no public Maven
// registry serves. Only the members the app calls, written from its callers: nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

import java.util.HashMap;
import java.util.Map;

/** The user that analytics events are counted for. */
public class Account {
    private final String accountID;
    private String name;
    private int paid;
    private final Map<String, Object> extraAttrs = new HashMap<>();

    public Account(String accountID) {
        this.accountID = accountID;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public Object getExtraAttr(String key) {
        return extraAttrs.get(key);
    }

    public void setExtraAttr(String key, String value) {
        extraAttrs.put(key, value);
    }
}
