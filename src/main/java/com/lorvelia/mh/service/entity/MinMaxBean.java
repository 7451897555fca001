/*
 * Holds a min/max int pair in which -1 in both fields marks an unset pair; isNull tests exactly
 * that, so a real pair of -1 and -1 also reads as unset.
 */
package com.lorvelia.mh.service.entity;

public class MinMaxBean {
    /**
     * Both values start at -1, so an entry never filled in reports isNull as true.
     */
    private int min=-1;
    private int max=-1;

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public boolean isNull(){
        return min ==-1 && max ==-1;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
