/*
 * Holds one night's snore and noise minute counts, a list of TimeValueBean fragments, and the
 * sleep start and end time strings. isNull tells whether any of these carries data, and toString
 * prints them all.
 */
package com.lorvelia.mh.service.entity;

import android.text.TextUtils;

import java.util.List;

public class DaySnoreBean {

    /**
     * snore_duration_minute : 3
     * noise_duration_minute : 2
     * sleep_start_time : 2018-08-05 22:00
     * sleep_end_time : 2018-08-06 05:00
     */

    private int snore_duration_minute;
    private int noise_duration_minute;
    /**
     * May be null or empty; isNull treats both cases alike.
     */
    private List<TimeValueBean> fragment;
    private String sleep_start_time;
    private String sleep_end_time;

    public List<TimeValueBean> getFragment() {
        return fragment;
    }

    public int getNoise_duration_minute() {
        return noise_duration_minute;
    }

    public String getSleep_end_time() {
        return sleep_end_time;
    }

    public String getSleep_start_time() {
        return sleep_start_time;
    }

    public int getSnore_duration_minute() {
        return snore_duration_minute;
    }

    /**
     * True only when both minute counts are 0, the fragment list is null or empty, and both time
     * strings are null or empty. For example, snore 0 with noise 2 makes it false.
     */
    public boolean isNull() {
        return snore_duration_minute == 0 && noise_duration_minute == 0 && (fragment == null || fragment.isEmpty()) && TextUtils.isEmpty(sleep_start_time) && TextUtils.isEmpty(sleep_end_time);
    }

    public void setFragment(List<TimeValueBean> fragment) {
        this.fragment = fragment;
    }

    public void setNoise_duration_minute(int noise_duration_minute) {
        this.noise_duration_minute = noise_duration_minute;
    }

    public void setSleep_end_time(String sleep_end_time) {
        this.sleep_end_time = sleep_end_time;
    }

    public void setSleep_start_time(String sleep_start_time) {
        this.sleep_start_time = sleep_start_time;
    }

    public void setSnore_duration_minute(int snore_duration_minute) {
        this.snore_duration_minute = snore_duration_minute;
    }

    /**
     * The fragment list prints through List.toString, so each entry shows via its own toString.
     */
    @Override
    public String toString() {
        return "DaySnoreBean{" +
                "snore_duration_minute=" + snore_duration_minute +
                ", noise_duration_minute=" + noise_duration_minute +
                ", fragment=" + fragment +
                ", sleep_start_time='" + sleep_start_time + '\'' +
                ", sleep_end_time='" + sleep_end_time + '\'' +
                '}';
    }
}
