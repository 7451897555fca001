/*
 * Holds one flag, is_finish, which defaults to false until set; the getter keeps the field's
 * prefix, giving isIs_finish.
 */
package com.lorvelia.mh.service.entity;

public class DealFileResultBean {

    /**
     * is_finish : true
     */

    private boolean is_finish;

    public boolean isIs_finish() {
        return is_finish;
    }

    public void setIs_finish(boolean is_finish) {
        this.is_finish = is_finish;
    }

    @Override
    public String toString() {
        return "DealFileResultBean{" +
                "is_finish=" + is_finish +
                '}';
    }
}
