package com.mob;

import android.content.Context;

/**
 * Stand-in for MobTech's MobSDK (initialises ShareSDK; no registry serves it): a no-op.
 */
public class MobSDK {

    public static void init(Context context) {
    }
}
