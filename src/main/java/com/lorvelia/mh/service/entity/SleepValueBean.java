/*
 * One graph point: a time string and a float value, both stored unchanged. value defaults to 0.0
 * and time to null until set.
 */
package com.lorvelia.mh.service.entity;

public class SleepValueBean {
    private String time;
    private float value;

    public String getTime() {
        return time;
    }

    public float getValue() {
        return value;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "SleepValueBean{" +
                "time='" + time + '\'' +
                ", value=" + value +
                '}';
    }
}
