/*
 * Holds a start time and an end time as hour:minute strings and derives seconds from them.
 * getDuration gives the span between the two, and getStart and getEnd give positions computed by
 * CommonUtils. isNull reports whether both strings are empty.
 */
package com.lorvelia.mh.service.entity;

import android.text.TextUtils;

import com.lorvelia.mh.util.CommonUtils;

public class StartEndBean {

    private String start;
    private String end;



    public int getDuration() {
        // Returns -1 before any parsing when either string is empty or lacks a colon. The text on
        // each side of the colon must still parse as an integer, or parseInt throws.
        if (TextUtils.isEmpty(start) || !start.contains(":") ||TextUtils.isEmpty(end) ||!end.contains(":")) {
            return -1;
        }

        int hourStart = Integer.parseInt(start.substring(0,start.indexOf(":")));
        int minuteStart = Integer.parseInt(start.substring(start.indexOf(":")+1));
        int hourEnd = Integer.parseInt(end.substring(0,end.indexOf(":")));
        int minuteEnd = Integer.parseInt(end.substring(end.indexOf(":")+1));

        // an end hour before the start hour means the end is on the next day
        if (hourEnd<hourStart){
            hourEnd+=24;
        }

        // Example: start "23:30" and end "06:15". hourEnd 6 becomes 30, giving (30-23)*3600 +
        // (15-30)*60 = 25200 - 900 = 24300 seconds.
        return (hourEnd-hourStart)*3600+(minuteEnd-minuteStart)*60;
    }

    public int getEnd() {
        // Both getStart and getEnd pass 18 and the "HH:mm" pattern to CommonUtils.toSecondsOfDay
        // and return its result unchanged.
        return CommonUtils.toSecondsOfDay(18,end,"HH:mm");
    }

    public int getStart() {
        return CommonUtils.toSecondsOfDay(18,start,"HH:mm");
    }

    /**
     * Uses &&, so this is true only when both strings are empty; a bean with just one empty side
     * still makes getDuration return -1.
     */
    public boolean isNull() {
        return TextUtils.isEmpty(start) && TextUtils.isEmpty(end);
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public String toString() {
        return "StartEndBean{" +
                "start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }
}
