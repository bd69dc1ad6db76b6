// Stand-in for the JPush Android SDK (cn.jpush.android.api), which no public Maven registry serves.
// Only the members the app calls, written from its callers: no push service is contacted.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    /** Starts push for this installation: it gets its registration id. */
    public static void init(Context context) {
        getRegistrationID(context);
    }

    /**
     * The id under which the push service knows this installation: made on first use and kept in
     * the app's preferences, so it stays the same across runs.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush_registration", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
