package cn.sharesdk.twitter;

/**
 * Stand-in for ShareSDK's Twitter platform (the sign-in SDK no registry serves): its name for
 * ShareSDK.getPlatform.
 */
public class Twitter {
    public static final String NAME = "Twitter";
}
