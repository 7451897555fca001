/*
 * Holds a date string, a day_week number and a score for one day, with a check that treats a zero
 * score as empty.
 */
package com.lorvelia.mh.service.entity;

public class EvaluateBean {

    /**
     * date : 2018-08-30
     * day_week : 1
     * score : 0
     */

    private String date;
    private int day_week;
    private int score = 0;

    public String getDate() {
        return date;
    }

    /**
     * Returns the date text from index 8 unparsed, so 2018-08-30 gives "30" and any leading zero
     * is kept, as in "05". A null or shorter date throws.
     */
    public String getDay(){
        return date.substring(8);
    }

    public int getDay_week() {
        return day_week;
    }

    public int getScore() {
        return score;
    }

    /**
     * Treats a score of 0 as no data, whatever date and day_week hold.
     */
    public boolean isNull(){
        return score == 0;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay_week(int day_week) {
        this.day_week = day_week;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "EvaluateBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", score=" + score +
                '}';
    }
}
