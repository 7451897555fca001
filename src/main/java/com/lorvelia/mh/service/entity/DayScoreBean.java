/*
 * Holds one day's date string and score plus three display flags: weekend, current month and best
 * score. getDay extracts the day-of-month number from the date.
 */
package com.lorvelia.mh.service.entity;

public class DayScoreBean {

    private String date;

    /**
     * Defaults are score 0, not weekend, in the current month and not best score, until the
     * setters change them.
     */
    private int score = 0;

    private boolean isWeekend = false;

    private boolean isCurrMonth = true;

    private boolean isBestScore = false;

    public String getDate() {
        return date;
    }

    /**
     * Parses the text from index 8 on, so a date shaped like 2018-08-05 gives 5. A null or shorter
     * date throws, and a non-numeric tail throws NumberFormatException.
     */
    public int getDay(){
        return Integer.parseInt(date.substring(8));
    }

    public int getScore() {
        return score;
    }

    public boolean isBestScore() {
        return isBestScore;
    }

    public boolean isCurrMonth() {
        return isCurrMonth;
    }

    public boolean isWeekend() {
        return isWeekend;
    }

    public void setBestScore(boolean bestScore) {
        isBestScore = bestScore;
    }

    public void setCurrMonth(boolean currMonth) {
        isCurrMonth = currMonth;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setWeekend(boolean weekend) {
        isWeekend = weekend;
    }

    @Override
    public String toString() {
        return "DayScoreBean{" +
                "date='" + date + '\'' +
                ", score=" + score +
                ", isWeekend=" + isWeekend +
                ", isCurrMonth=" + isCurrMonth +
                ", isBestScore=" + isBestScore +
                '}';
    }
}
