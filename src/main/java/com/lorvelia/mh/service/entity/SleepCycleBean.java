/*
 * Groups an average deep-sleep duration in minutes with a list of per-day chart entries. Values
 * are stored and returned unchanged, and the average is not derived from the list here.
 */
package com.lorvelia.mh.service.entity;

import java.util.List;

public class SleepCycleBean {

    /**
     * Defaults to 0 when never set.
     */
    private int sleep_deep_duration_avg_minute;

    /**
     * Null until setChart_data is called; the stored list reference is the one returned.
     */
    private List<SleepCycleChartBean> chart_data;

    public List<SleepCycleChartBean> getChart_data() {
        return chart_data;
    }

    public int getSleep_deep_duration_avg_minute() {
        return sleep_deep_duration_avg_minute;
    }

    public void setChart_data(List<SleepCycleChartBean> chart_data) {
        this.chart_data = chart_data;
    }

    public void setSleep_deep_duration_avg_minute(int sleep_deep_duration_avg_minute) {
        this.sleep_deep_duration_avg_minute = sleep_deep_duration_avg_minute;
    }

    @Override
    public String toString() {
        return "WeekSleepCycleBean{" +
                "sleep_deep_duration_avg_minute='" + sleep_deep_duration_avg_minute + '\'' +
                ", chart_data=" + chart_data +
                '}';
    }
}
