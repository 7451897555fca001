/*
 * Holds one time/value/type sample; only value has a setter, so time and type can only be read
 * here.
 */
package com.lorvelia.mh.service.entity;

public class TimeValueBean {

    /**
     * time : 23:15
     * value : 60
     * type : snore      snore or noise
     */

    private String time;
    private int value;
    private String type;

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
