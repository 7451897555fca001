/*
 * Holds one week's sleep summary: the best day as date text and as an int, three int scores and a
 * list of per-day EvaluateBean entries. Nothing is computed or checked; getters return what the
 * setters last stored.
 */
package com.lorvelia.mh.service.entity;

import java.util.List;

/**
 * 一周睡眠
 */

public class WeekSummaryBean {

    private String best_date;
    private int best_day_week;
    /**
     * Int scores read 0 until set, with no range check, so 0 cannot be told apart from an unset
     * score.
     */
    private int score_avg;
    private int score_weekday;
    private int score_weekend;
    /**
     * Null until setChart_data; the list is kept by reference, so the caller's later changes show
     * through getChart_data.
     */
    private List<EvaluateBean> chart_data;

    public String getBest_date() {
        return best_date;
    }

    public int getBest_day_week() {
        return best_day_week;
    }

    public List<EvaluateBean> getChart_data() {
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

    public void setBest_day_week(int best_day_week) {
        this.best_day_week = best_day_week;
    }

    public void setChart_data(List<EvaluateBean> chart_data) {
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
        return "WeekSummaryBean{" +
                "best_date='" + best_date + '\'' +
                ", best_day_week=" + best_day_week +
                ", score_avg=" + score_avg +
                ", score_weekday=" + score_weekday +
                ", score_weekend=" + score_weekend +
                ", chart_data=" + chart_data +
                '}';
    }
}
