package com.vendor.sdk;

import android.content.Context;

/**
 * Stand-in for the analytics vendor's SDK configuration (init with context, device type and push
 * secret), kept under the name its caller (AppContext) uses. No registry serves it; a no-op.
 */
public class SdkConfig {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
