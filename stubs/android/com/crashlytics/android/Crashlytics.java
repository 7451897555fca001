package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit handed to Fabric.with (AppContext). No registry serves it; it
 * reports nothing.
 */
public class Crashlytics extends Kit {
}
