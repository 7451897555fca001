package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb (the sign-in SDK no registry serves): the signed-in platform
 * user, filled when showUser completes.
 */
public class PlatformDb {
    private final String platformName;
    String userId;
    String userName;
    String userIcon;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
