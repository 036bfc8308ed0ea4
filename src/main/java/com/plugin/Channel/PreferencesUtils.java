/*
 * Saves one string in the app's default shared preferences with a synchronous commit, and returns
 * whether the write succeeded.
 */
package com.plugin.Channel;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    // 存入应用的默认SharedPreferences，游戏可按同一个key读回
    public static boolean putString(Context context, String key, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
