/*
 * One chart point with a date string, two integer values and a current-month flag that starts
 * true. A value of -1 in both fields marks a point with no data.
 */
package com.lorvelia.mh.service.entity;

public class TwoValueChartBean {
    private String date;
    /**
     * Both values start at -1, so a new instance reports isNull true until either one is set to
     * something else.
     */
    private int leftValue=-1;
    private int rightValue=-1;
    private boolean isCurrMonth=true;

    public String getDate() {
        return date;
    }

    /**
     * Returns the text from index 8 onward, the two-digit day for a yyyy-MM-dd string. It throws
     * on a null date or one shorter than 8 characters.
     */
    public String getDay() {
        return date.substring(8);
    }

    public int getLeftValue() {
        return leftValue;
    }

    public int getRightValue() {
        return rightValue;
    }

    public boolean isCurrMonth() {
        return isCurrMonth;
    }

    /**
     * Requires both values to be -1. For example, leftValue 0 with rightValue -1 counts as data.
     */
    public boolean isNull(){
        return leftValue ==-1 && rightValue ==-1;
    }

    public void setCurrMonth(boolean currMonth) {
        isCurrMonth = currMonth;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLeftValue(int leftValue) {
        this.leftValue = leftValue;
    }

    public void setRightValue(int rightValue) {
        this.rightValue = rightValue;
    }

    @Override
    public String toString() {
        return "TwoValueChartBean{" +
                "date='" + date + '\'' +
                ", leftValue=" + leftValue +
                ", rightValue=" + rightValue +
                '}';
    }
}
