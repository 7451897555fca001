/*
 * Pairs a duration in minutes with a percent; both are ints that default to 0.
 */
package com.lorvelia.mh.service.entity;

public class DurationPercentBean {

    /**
     * duration_minute : 0
     * percent : 1
     */

    private int duration_minute;
    private int percent;

    public int getDuration_minute() {
        return duration_minute;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * True only when both values are 0; a 0-minute entry with a nonzero percent, or the reverse,
     * does not count as null.
     */
    public boolean isNull() {
        return duration_minute == 0 && percent == 0;
    }

    public void setDuration_minute(int duration_minute) {
        this.duration_minute = duration_minute;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return "DurationPercentBean{" +
                "duration_minute=" + duration_minute +
                ", percent=" + percent +
                '}';
    }
}
