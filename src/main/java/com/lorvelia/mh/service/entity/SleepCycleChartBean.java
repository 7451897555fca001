/*
 * Describes one chart entry: a date string, a day-of-week integer, one SleepDurationBean of stage
 * durations, and a current-month flag.
 */
package com.lorvelia.mh.service.entity;

public class SleepCycleChartBean {
    private String date;
    private int day_week;

    private SleepDurationBean line;
    /**
     * Starts true and stays true unless setCurrMonth(false) is called.
     */
    private boolean isCurrMonth = true;

    public String getDate() {
        return date;
    }

    /**
     * Returns the text from index 8 onward, which for a yyyy-MM-dd string is the two-digit day. A
     * null date throws NullPointerException, and one shorter than 8 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String getDay() {
        return date.substring(8);
    }

    public int getDay_week() {
        return day_week;
    }

    public SleepDurationBean getLine() {
        return line;
    }

    public boolean isCurrMonth() {
        return isCurrMonth;
    }

    public void setCurrMonth(boolean currMonth) {
        isCurrMonth = currMonth;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay_week(int day_week) {
        this.day_week = day_week;
    }

    public void setLine(SleepDurationBean line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return "SleepCycleChartBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", line=" + line +
                '}';
    }
}
