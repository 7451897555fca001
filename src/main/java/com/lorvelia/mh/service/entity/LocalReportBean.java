/*
 * Pairs a numeric user id with a list of ResultModel entries that make up the report.
 */
package com.lorvelia.mh.service.entity;

import java.util.List;

public class LocalReportBean {

    /**
     * user_id : 用户ID
     * data : 报告内容
     */

    private int user_id;
    /**
     * Stays null until set; toString prints it through List.toString.
     */
    private List<ResultModel> data;

    public List<ResultModel> getData() {
        return data;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setData(List<ResultModel> data) {
        this.data = data;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "LocalReportBean{" +
                "user_id=" + user_id +
                ", data=" + data +
                '}';
    }
}
