/*
 * Stores four sleep-stage durations (deep, light, rem, awake) as strings and converts each to an
 * int minute count only when it is read. isNull reports whether all four are empty. The parsing
 * getters depend on the specific field they read holding digits.
 */
package com.lorvelia.mh.service.entity;

import android.text.TextUtils;

public class SleepDurationBean {
    /**
     * All four are held as strings. The setters store any text unchecked, and conversion happens
     * only in the getters.
     */
    private String deep_duration_minute;
    private String light_duration_minute;
    private String rem_duration_minute;
    private String awake_duration_minute;

    /**
     * Parses on every call with Integer.parseInt. "45" returns 45, while a null, empty or
     * non-numeric value such as "12.5" throws NumberFormatException. The other three getters
     * behave the same way.
     */
    public int getAwake_duration_minute() {
        return Integer.parseInt(awake_duration_minute);
    }

    public int getDeep_duration_minute() {
        return Integer.parseInt(deep_duration_minute);
    }

    public int getLight_duration_minute() {
        return Integer.parseInt(light_duration_minute);
    }

    public int getRem_duration_minute() {
        return Integer.parseInt(rem_duration_minute);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. A bean with only some fields filled returns
     * false here, yet calling a getter for one of its empty fields still throws.
     */
    public boolean isNull() {
        // True only when all four fields are empty or unset.
        return TextUtils.isEmpty(deep_duration_minute) && TextUtils.isEmpty(light_duration_minute)
                && TextUtils.isEmpty(rem_duration_minute) && TextUtils.isEmpty(awake_duration_minute);
    }

    public void setAwake_duration_minute(String awake_duration_minute) {
        this.awake_duration_minute = awake_duration_minute;
    }

    public void setDeep_duration_minute(String deep_duration_minute) {
        this.deep_duration_minute = deep_duration_minute;
    }

    public void setLight_duration_minute(String light_duration_minute) {
        this.light_duration_minute = light_duration_minute;
    }

    public void setRem_duration_minute(String rem_duration_minute) {
        this.rem_duration_minute = rem_duration_minute;
    }

    @Override
    public String toString() {
        return "SleepDurationBean{" +
                "deep_duration_minute='" + deep_duration_minute + '\'' +
                ", light_duration_minute='" + light_duration_minute + '\'' +
                ", rem_duration_minute='" + rem_duration_minute + '\'' +
                ", awake_duration_minute='" + awake_duration_minute + '\'' +
                '}';
    }
}
