/*
 * Combines snore and noise minute totals with the per-day SnoreNoiseBean list they accompany. The
 * totals are set separately and are not summed from chart_data in this class.
 */
package com.lorvelia.mh.service.entity;

import java.util.List;

public class SnoreNoiseChartBean {

    /**
     * For example, if chart_data holds days with 30 and 45 snore minutes, this still reads 0 until
     * setAll_snore_duration_minute(75) is called.
     */
    private int all_snore_duration_minute;
    private int all_noise_duration_minute;

    /**
     * Null until setChart_data is called.
     */
    private List<SnoreNoiseBean> chart_data;

    public int getAll_noise_duration_minute() {
        return all_noise_duration_minute;
    }

    public int getAll_snore_duration_minute() {
        return all_snore_duration_minute;
    }

    public List<SnoreNoiseBean> getChart_data() {
        return chart_data;
    }

    public void setAll_noise_duration_minute(int all_noise_duration_minute) {
        this.all_noise_duration_minute = all_noise_duration_minute;
    }

    public void setAll_snore_duration_minute(int all_snore_duration_minute) {
        this.all_snore_duration_minute = all_snore_duration_minute;
    }

    public void setChart_data(List<SnoreNoiseBean> chart_data) {
        this.chart_data = chart_data;
    }

    @Override
    public String toString() {
        return "SnoreNoiseChartBean{" +
                "all_snore_duration_minute=" + all_snore_duration_minute +
                ", all_noise_duration_minute=" + all_noise_duration_minute +
                ", chart_data=" + chart_data +
                '}';
    }

}
