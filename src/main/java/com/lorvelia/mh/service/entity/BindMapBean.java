/*
 * Holds six independent boolean flags named mobile, email, weibo, weixin, facebook and twitter,
 * each with its own getter and setter.
 */
package com.lorvelia.mh.service.entity;

public class BindMapBean {
    /**
     * All flags default to false, so a flag that is never set reads as false.
     */
    private boolean mobile;
    private boolean email;
    private boolean weibo;
    private boolean weixin;
    private boolean facebook;
    private boolean twitter;

    public boolean isEmail() {
        return email;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public boolean isMobile() {
        return mobile;
    }

    public boolean isTwitter() {
        return twitter;
    }

    public boolean isWeibo() {
        return weibo;
    }

    public boolean isWeixin() {
        return weixin;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public void setTwitter(boolean twitter) {
        this.twitter = twitter;
    }

    public void setWeibo(boolean weibo) {
        this.weibo = weibo;
    }

    public void setWeixin(boolean weixin) {
        this.weixin = weixin;
    }

    /**
     * Lists every flag in field declaration order.
     */
    @Override
    public String toString() {
        return "BindMapBean{" +
                "mobile=" + mobile +
                ", email=" + email +
                ", weibo=" + weibo +
                ", weixin=" + weixin +
                ", facebook=" + facebook +
                ", twitter=" + twitter +
                '}';
    }
}
