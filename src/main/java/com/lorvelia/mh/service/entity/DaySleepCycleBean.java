/*
 * Groups one sleep session's data: a duration chart, a duration/percent pair for each of deep,
 * light and awake, and the start and end time strings. It only stores and returns these values;
 * nothing is checked or derived, and every field stays null until set.
 */
package com.lorvelia.mh.service.entity;

public class DaySleepCycleBean {

    private SleepFragmentBean duration_chart;
    /**
     * Each phase uses a DurationPercentBean, whose isNull is true when both its minutes and its
     * percent are 0.
     */
    private DurationPercentBean deep;
    private DurationPercentBean light;
    private DurationPercentBean awake;
    private String sleep_start_time;
    private String sleep_end_time;

    public DurationPercentBean getAwake() {
        return awake;
    }

    public DurationPercentBean getDeep() {
        return deep;
    }

    public SleepFragmentBean getDuration_chart() {
        return duration_chart;
    }

    public DurationPercentBean getLight() {
        return light;
    }

    public String getSleep_end_time() {
        return sleep_end_time;
    }

    public String getSleep_start_time() {
        return sleep_start_time;
    }

    public void setAwake(DurationPercentBean awake) {
        this.awake = awake;
    }

    public void setDeep(DurationPercentBean deep) {
        this.deep = deep;
    }

    public void setDuration_chart(SleepFragmentBean duration_chart) {
        this.duration_chart = duration_chart;
    }

    public void setLight(DurationPercentBean light) {
        this.light = light;
    }

    public void setSleep_end_time(String sleep_end_time) {
        this.sleep_end_time = sleep_end_time;
    }

    public void setSleep_start_time(String sleep_start_time) {
        this.sleep_start_time = sleep_start_time;
    }

    /**
     * Nested beans print through their own toString, and an unset one prints as null.
     */
    @Override
    public String toString() {
        return "DaySleepCycleBean{" +
                "duration_chart=" + duration_chart +
                ", deep=" + deep +
                ", light=" + light +
                ", awake=" + awake +
                ", sleep_start_time='" + sleep_start_time + '\'' +
                ", sleep_end_time='" + sleep_end_time + '\'' +
                '}';
    }
}
