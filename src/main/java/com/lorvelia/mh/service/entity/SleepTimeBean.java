/*
 * Pairs an average sleep duration in minutes with per-day SleepTimeChartBean entries. Nothing here
 * computes the average from the entries.
 */
package com.lorvelia.mh.service.entity;

import java.util.List;

public class SleepTimeBean {
    /**
     * Defaults to 0 until set.
     */
    private int sleep_duration_avg_minute;
    /**
     * Null until setChart_data is called; the same list reference is returned.
     */
    private List<SleepTimeChartBean> chart_data;

    public List<SleepTimeChartBean> getChart_data() {
        return chart_data;
    }

    public int getSleep_duration_avg_minute() {
        return sleep_duration_avg_minute;
    }

    public void setChart_data(List<SleepTimeChartBean> chart_data) {
        this.chart_data = chart_data;
    }

    public void setSleep_duration_avg_minute(int sleep_duration_avg_minute) {
        this.sleep_duration_avg_minute = sleep_duration_avg_minute;
    }

    @Override
    public String toString() {
        return "SleepDurationBean{" +
                "sleep_duration_avg_minute=" + sleep_duration_avg_minute +
                ", chart_data=" + chart_data +
                '}';
    }
}
