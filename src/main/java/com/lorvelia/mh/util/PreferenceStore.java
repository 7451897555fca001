/*
 * Holds one SharedPreferences in a static field and offers static typed reads and writes over it,
 * plus session helpers. AppContext passes the file in through getInstance().setPreferences at
 * startup, and most methods here use that field, so they only work after that call. saveLoginInfo
 * writes the keys that isLoggedIn reads and clearSession resets. The nap and smart-wake helpers
 * turn stored option numbers into durations.
 */
package com.lorvelia.mh.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorvelia.mh.service.entity.LoginRegisterBean;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {
    /**
     * Static, so every caller shares it even though it is set through an instance method.
     */
    private static SharedPreferences prefs;
    private static volatile PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    /**
     * Writes all session keys through one editor and applies them together. Only wayOfLogin 3 also
     * stores the nick and avatar under the temp keys, which clearSession later blanks.
     */
    public static void saveLoginInfo(LoginRegisterBean data, int wayOfLogin) {
        if (data == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("session_id", data.getSession_id());
        editor.putInt("main_user_id", data.getUser_id());
        editor.putString("username", data.getUsername());
        editor.putBoolean("has_init_user", data.isIs_inited());
        editor.putInt("way_of_login", wayOfLogin);
        if (wayOfLogin == 3) {
            editor.putString("tempNick", data.getNick());
            editor.putString("tempAvatar", data.getAvatar());
        }
        editor.apply();
    }

    public void setPreferences(SharedPreferences preferences) {
        prefs = preferences;
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Dispatches on the runtime type. A value of any other type, such as Double, is not stored,
     * though apply still runs. An empty key or a null value returns before anything is written.
     */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (TextUtils.isEmpty(key) || value == null) return;
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        }
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static Boolean getBoolean(String key, Boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).apply();
    }

    public static HashSet<String> getStringSet(String key) {
        // The default is a new empty HashSet, so a missing key gives an empty set rather than
        // null.
        return (HashSet<String>) prefs.getStringSet(key, new HashSet<String>());
    }

    public static Set<String> getStringSetOrDefault(String key, Set<String> defValue) {
        return prefs.getStringSet(key, defValue);
    }

    /**
     * Resets session keys only; way_of_login, username and token are left as they were.
     */
    public static void clearSession() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("set_cookies", new HashSet<String>());
        editor.putString("session_id", "");
        editor.putInt("main_user_id", -1);
        editor.putBoolean("has_init_user", false);
        editor.putString("tempNick", "");
        editor.putString("tempAvatar", "");
        editor.putBoolean("visitor_has_report", false);
        editor.apply();
    }

    public static boolean isLoggedIn() {
        // Needs both a non-empty session_id and has_init_user set to true, so a saved login whose
        // user is not initialised still counts as logged out.
        return !TextUtils.isEmpty(getString("session_id", ""))
                && getBoolean("has_init_user", false);
    }

    public static boolean isCelsius() {
        // Unit 0, which is also the default when nothing is stored, means Celsius; any other
        // stored value reads as not Celsius.
        return PreferenceStore.getInt("temperature_unit", 0) == 0;
    }

    public static long getNapDurationMillis() {
        // Example: with nap_switch true and nap_type 2, the result is 10 × 60 × 1000 = 600000 ms.
        // With the switch off, or a type outside 1 to 3, the result is 0. The 1000L literal makes
        // the product a long.
        int minutes = 0;
        if (prefs.getBoolean("nap_switch", false)) {
            switch (prefs.getInt("nap_type", 1)) {
                case 1:
                    minutes = 5;
                    break;
                case 2:
                    minutes = 10;
                    break;
                case 3:
                    minutes = 20;
                    break;
            }
        }
        return minutes * 60 * 1000L;
    }

    public static int getSmartWakeMinutes() {
        // Maps smart_type 1, 2 and 3 to 10, 20 and 30 minutes, with 1 as the default when nothing
        // is stored; any other value gives 0.
        switch (prefs.getInt("smart_type", 1)) {
            case 1:
                return 10;
            case 2:
                return 20;
            case 3:
                return 30;
            default:
                return 0;
        }
    }
}
