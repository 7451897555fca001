package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (the sign-in SDK no registry serves). No platform client is
 * installed here: showUser answers onError unless a test registered a user for this platform with
 * ShareSDK.setPlatformUser, then it signs that user in and answers onComplete.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformDb db;
    private boolean authValid;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authValid;
    }

    public void removeAccount(boolean removeCookie) {
        authValid = false;
        db = new PlatformDb(name);
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        String[] user = ShareSDK.getPlatformUser(name);
        if (user == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR, new Throwable(name + " client is not installed"));
            }
            return;
        }
        db.userId = user[0];
        db.userName = user[1];
        db.userIcon = user[2];
        authValid = true;
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("id", user[0]);
            res.put("nickname", user[1]);
            res.put("icon", user[2]);
            listener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }
}
