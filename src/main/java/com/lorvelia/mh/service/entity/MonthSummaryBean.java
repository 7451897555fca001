/*
 * Holds one month's summary figures: a best-date string, three integer scores and a list of
 * per-day score entries for a chart. Values are stored and returned as given, with no range
 * checks. Nothing is derived between fields, so score_avg is not computed from chart_data here.
 */
package com.lorvelia.mh.service.entity;

import java.util.List;

/**
 * 月统计
 */
public class MonthSummaryBean {

    /**
     * Kept as a plain string; no date format is checked or parsed in this class.
     */
    private String best_date;
    private int score_weekday;
    private int score_weekend;
    /**
     * All three scores are ints that default to 0 when never set.
     */
    private int score_avg;

    /**
     * Null until setChart_data runs; the getter returns the same list reference the setter stored.
     */
    private List<DayScoreBean> chart_data;

    public String getBest_date() {
        return best_date;
    }

    public List<DayScoreBean> getChart_data() {
        return chart_data;
    }

    public int getScore_avg() {
        return score_avg;
    }

    public int getScore_weekday() {
        return score_weekday;
    }

    public int getScore_weekend() {
        return score_weekend;
    }

    public void setBest_date(String best_date) {
        this.best_date = best_date;
    }

    public void setChart_data(List<DayScoreBean> chart_data) {
        this.chart_data = chart_data;
    }

    public void setScore_avg(int score_avg) {
        this.score_avg = score_avg;
    }

    public void setScore_weekday(int score_weekday) {
        this.score_weekday = score_weekday;
    }

    public void setScore_weekend(int score_weekend) {
        this.score_weekend = score_weekend;
    }

    @Override
    public String toString() {
        return "MonthSummaryBean{" +
                "best_date='" + best_date + '\'' +
                ", score_avg=" + score_avg +
                ", score_weekday=" + score_weekday +
                ", score_weekend=" + score_weekend +
                ", chart_data=" + chart_data +
                '}';
    }
}
