/*
 * Reads and writes two boolean settings, premium and show_helper, in the private SharedPreferences
 * file named settings, and fetches the preferences again from the given context on each call.
 */
package com.mad.stack;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManagerUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isPremium(Context context) {
        return preferences(context).getBoolean("premium", false);
    }

    /**
     * apply() writes to disk asynchronously, but reads in the same process see the new value at
     * once.
     */
    public static void setPremium(Context context, boolean premium) {
        preferences(context).edit().putBoolean("premium", premium).apply();
    }

    /**
     * Defaults to true, so the helper shows until something stores false.
     */
    public static boolean isShowHelper(Context context) {
        return preferences(context).getBoolean("show_helper", true);
    }

    public static void setShowHelper(Context context, boolean showHelper) {
        preferences(context).edit().putBoolean("show_helper", showHelper).apply();
    }
}
