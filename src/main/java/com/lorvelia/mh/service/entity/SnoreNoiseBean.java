/*
 * Holds one day's snore and noise durations in whole minutes, together with its date string and a
 * day-of-week integer. Unlike the chart beans, it has no getDay method and no current-month flag.
 */
package com.lorvelia.mh.service.entity;

public class SnoreNoiseBean {

    /**
     * Kept as given; no date format is parsed here.
     */
    private String date;
    private int day_week;
    /**
     * Whole minutes as ints that default to 0; the setters store any value, negatives included.
     */
    private int snore_duration_minute;

    private int noise_duration_minute;

    public String getDate() {
        return date;
    }

    public int getDay_week() {
        return day_week;
    }

    public int getNoise_duration_minute() {
        return noise_duration_minute;
    }

    public int getSnore_duration_minute() {
        return snore_duration_minute;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay_week(int day_week) {
        this.day_week = day_week;
    }

    public void setNoise_duration_minute(int noise_duration_minute) {
        this.noise_duration_minute = noise_duration_minute;
    }

    public void setSnore_duration_minute(int snore_duration_minute) {
        this.snore_duration_minute = snore_duration_minute;
    }

    @Override
    public String toString() {
        return "SnoreNoiseBean{" +
                "date='" + date + '\'' +
                ", day_week=" + day_week +
                ", snore_duration_minute=" + snore_duration_minute +
                ", noise_duration_minute=" + noise_duration_minute +
                '}';
    }
}
