// Stand-in for the JAnalytics Android SDK (cn.jiguang.analytics.android.api), which no public Maven
// registry serves. Only the members the app calls, written from its callers: nothing is sent anywhere.
package cn.jiguang.analytics.android.api;

/** The user that analytics events are counted for. */
public class Account {
    private final String accountID;
    private String name;
    private int paid;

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

    /** Extra attributes are not kept. */
    public void setExtraAttr(String key, String value) {
    }
}
