/*
 * Carries five integer values (rem, deep, leave, fall_in_sleep, sleep_length) and a test for
 * whether all of them hold the -1 marker. Setters store values unchanged.
 */
package com.lorvelia.mh.service.entity;

public class RadarBean {
    /**
     * All five fields default to 0, so a new instance reports isNull false until every field has
     * been set to -1.
     */
    private int rem;
    private int deep;
    private int leave;
    private int fall_in_sleep;
    private int sleep_length;

    public int getDeep() {
        return deep;
    }

    public int getFall_in_sleep() {
        return fall_in_sleep;
    }

    public int getLeave() {
        return leave;
    }

    public int getRem() {
        return rem;
    }

    public int getSleep_length() {
        return sleep_length;
    }

    /**
     * True only when all five equal -1. For example, deep set to 0 while the other four are -1
     * makes it false.
     */
    public boolean isNull(){
        return rem==-1&&deep==-1&&leave==-1&&fall_in_sleep==-1&&sleep_length==-1;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public void setFall_in_sleep(int fall_in_sleep) {
        this.fall_in_sleep = fall_in_sleep;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public void setRem(int rem) {
        this.rem = rem;
    }

    public void setSleep_length(int sleep_length) {
        this.sleep_length = sleep_length;
    }

    @Override
    public String toString() {
        return "RadarBean{" +
                "rem=" + rem +
                ", deep=" + deep +
                ", leave=" + leave +
                ", fall_in_sleep=" + fall_in_sleep +
                ", sleep_length=" + sleep_length +
                '}';
    }
}
