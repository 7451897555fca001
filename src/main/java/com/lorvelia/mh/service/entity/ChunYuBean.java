/*
 * Holds three string values, sleep_len, asleep and deep, with getters, setters and a check that
 * reports when none of them carries text.
 */
package com.lorvelia.mh.service.entity;

import android.text.TextUtils;

public class ChunYuBean {

    /**
     * sleep_len : 520 平均睡眠时长
     * asleep : 5 平均入睡时长
     * deep : 292
     */

    private String sleep_len;
    private String asleep;
    private String deep;

    public String getAsleep() {
        return asleep;
    }

    public String getDeep() {
        return deep;
    }

    public String getSleep_len() {
        return sleep_len;
    }

    /**
     * True only when all three strings are null or empty; a single non-empty field, such as deep =
     * "292", makes it false.
     */
    public boolean isNull() {
        return TextUtils.isEmpty(sleep_len) && TextUtils.isEmpty(asleep) && TextUtils.isEmpty(deep);
    }

    public void setAsleep(String asleep) {
        this.asleep = asleep;
    }

    public void setDeep(String deep) {
        this.deep = deep;
    }

    public void setSleep_len(String sleep_len) {
        this.sleep_len = sleep_len;
    }

    @Override
    public String toString() {
        return "ChunYuBean{" +
                "sleep_len='" + sleep_len + '\'' +
                ", asleep='" + asleep + '\'' +
                ", deep='" + deep + '\'' +
                '}';
    }
}
