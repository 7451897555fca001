package cn.sharesdk.facebook;

/**
 * Stand-in for ShareSDK's Facebook platform (the sign-in SDK no registry serves): its name for
 * ShareSDK.getPlatform.
 */
public class Facebook {
    public static final String NAME = "Facebook";
}
