/*
 * Holds one user's profile: identifiers, login names, contact strings, body measurements with
 * separate unit codes, a birthday, password and report flags, a simulation-report user id and day,
 * and a visitor flag. Every field has a plain getter and setter, with no validation or conversion.
 * Height and weight are strings while their units are ints, so any unit handling happens outside
 * this class. id starts at -1, every other int starts at 0, and the booleans start false.
 */
package com.lorvelia.mh.service.entity;

public class UserBean {

    /**
     * -1 is the only non-default initial value in the class, so a new instance can be told apart
     * from one whose id was set to 0.
     */
    private int id = -1;
    /**
     * Defaults to 0 when unset.
     */
    private int parent_id;
    private String username;
    private String nick;
    private String email;
    private String mobile;
    private String avatar;
    private String sex;
    /**
     * Stored as text; height_unit is a separate int code, and this class never checks one against
     * the other. weight and weight_unit follow the same pattern.
     */
    private String height;
    private int height_unit;
    private String weight;
    private int weight_unit;
    /**
     * Kept as a string; no date format is parsed here.
     */
    private String birthday;
    /**
     * An int flag, unlike the boolean has_report; its getter returns the raw number.
     */
    private int has_password;
    private boolean has_report;
    /**
     * Defaults to 0, while simulation_report_day defaults to null. The two are set independently,
     * and nothing here requires both to be present.
     */
    private int simulation_report_user_id;
    private String simulation_report_day;
    private boolean is_visitor;

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public int getHas_password() {
        return has_password;
    }

    public String getHeight() {
        return height;
    }

    public int getHeight_unit() {
        return height_unit;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNick() {
        return nick;
    }

    public int getParent_id() {
        return parent_id;
    }

    public String getSex() {
        return sex;
    }

    public String getSimulation_report_day() {
        return simulation_report_day;
    }

    public int getSimulation_report_user_id() {
        return simulation_report_user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getWeight() {
        return weight;
    }

    public int getWeight_unit() {
        return weight_unit;
    }

    public boolean isHas_report() {
        return has_report;
    }

    public boolean isIs_visitor() {
        return is_visitor;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHas_password(int has_password) {
        this.has_password = has_password;
    }

    public void setHas_report(boolean has_report) {
        this.has_report = has_report;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHeight_unit(int height_unit) {
        this.height_unit = height_unit;
    }

    /**
     * Accepts any int, including -1, which restores the initial value.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIs_visitor(boolean is_visitor) {
        this.is_visitor = is_visitor;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSimulation_report_day(String simulation_report_day) {
        this.simulation_report_day = simulation_report_day;
    }

    public void setSimulation_report_user_id(int simulation_report_user_id) {
        this.simulation_report_user_id = simulation_report_user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setWeight_unit(int weight_unit) {
        this.weight_unit = weight_unit;
    }

    @Override
    public String toString() {
        // Lists all eighteen fields in declaration order, quoting the string fields and leaving
        // the ints and booleans unquoted.
        return "UserBean{" +
                "id=" + id +
                ", parent_id=" + parent_id +
                ", username='" + username + '\'' +
                ", nick='" + nick + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", avatar='" + avatar + '\'' +
                ", sex='" + sex + '\'' +
                ", height='" + height + '\'' +
                ", height_unit=" + height_unit +
                ", weight='" + weight + '\'' +
                ", weight_unit=" + weight_unit +
                ", birthday='" + birthday + '\'' +
                ", has_password=" + has_password +
                ", has_report=" + has_report +
                ", simulation_report_user_id=" + simulation_report_user_id +
                ", simulation_report_day='" + simulation_report_day + '\'' +
                ", is_visitor=" + is_visitor +
                '}';
    }
}
