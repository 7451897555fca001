/*
 * Groups a user's session id, numeric user id, uid string, username, nick, avatar and the
 * is_inited flag, each with a plain getter and setter.
 */
package com.lorvelia.mh.service.entity;

public class LoginRegisterBean {

    /**
     * session_id : 用户sessionId
     * user_id : 用户ID
     * uid : 用户唯一标识
     * username : 用户名称
     * nick : 用户昵称
     * avatar : 用户头像
     * is_inited : 用户是否初始化
     */

    private String session_id;
    private int user_id;
    private String uid;
    private String username;
    private String nick;
    private String avatar;
    /**
     * is_inited defaults to false and user_id to 0 until set, while all the string fields start as
     * null.
     */
    private boolean is_inited;

    public String getAvatar() {
        return avatar;
    }

    public String getNick() {
        return nick;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getUid() {
        return uid;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The getter keeps the field's is_ prefix, which gives the name isIs_inited.
     */
    public boolean isIs_inited() {
        return is_inited;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIs_inited(boolean is_inited) {
        this.is_inited = is_inited;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Prints every field, session_id included, in field declaration order.
     */
    @Override
    public String toString() {
        return "LoginRegisterBean{" +
                "session_id='" + session_id + '\'' +
                ", user_id=" + user_id +
                ", uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", nick='" + nick + '\'' +
                ", avatar='" + avatar + '\'' +
                ", is_inited=" + is_inited +
                '}';
    }
}
