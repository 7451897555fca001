package com.b.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (MobclickAgent), kept under the name its callers use.
 * No registry serves it; every call is a no-op and nothing leaves the device.
 */
public class c_2 {

    /** Stand-in for the scenario type enum (EScenarioType). */
    public enum a_2 {
        E_UM_NORMAL
    }

    /** Called with a boolean setting at start-up (StartActivity). */
    public static void a(boolean enabled) {
    }

    /** Called with the scenario type at start-up (StartActivity). */
    public static void a(Context context, a_2 type) {
    }

    /** Called with the signed-in user name (TwoFragment). */
    public static void a(String userName) {
    }

    /** onPause of a page (BaseActivity). */
    public static void a(Context context) {
    }

    /** onResume of a page (BaseActivity). */
    public static void b(Context context) {
    }
}
