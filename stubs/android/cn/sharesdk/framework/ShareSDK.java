package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's entry point (the sign-in SDK no registry serves). getPlatform hands out
 * one Platform per name. setPlatformUser is the stand-in's own: a test registers the user a
 * platform signs in with (null userId removes it); platforms without one answer onError.
 */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, String[]> users = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    public static synchronized void setPlatformUser(String name, String userId, String userName, String userIcon) {
        if (userId == null) {
            users.remove(name);
        } else {
            users.put(name, new String[]{userId, userName, userIcon});
        }
    }

    static synchronized String[] getPlatformUser(String name) {
        return users.get(name);
    }
}
