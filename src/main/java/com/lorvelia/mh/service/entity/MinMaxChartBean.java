/*
 * Holds one date's chart entry: the date string, a day_week number (1 for Sunday through 7 for
 * Saturday, per the field comment), a MinMaxBean line and a current-month flag.
 */
package com.lorvelia.mh.service.entity;

public class MinMaxChartBean {

    /**
     * date : 2018-07-01
     * day_week : 1     1（星期日）...7（星期六）
     * line : {"1":"8:19","3":"8:19","5":"8:20"}      台线数据
     */

    private String date;
    private int day_week;
    private MinMaxBean line;
    /**
     * Defaults to true; unlike the other fields, it is left out of toString.
     */
    private boolean isCurrMonth = true;

    public String getDate() {
        return date;
    }

    /**
     * Returns the date text from index 8 unparsed, so 2018-07-01 gives "01"; a null or shorter
     * date throws.
     */
    public String getDay(){
        return date.substring(8);
    }

    public int getDay_week() {
        return day_week;
    }

    public MinMaxBean getLine() {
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

    public void setLine(MinMaxBean line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return "MinMaxChartBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", line=" + line +
                '}';
    }
}
