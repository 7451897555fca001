package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's entry point (Fabric.with). No registry serves it; starting the kits is a
 * no-op and nothing leaves the device.
 */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
