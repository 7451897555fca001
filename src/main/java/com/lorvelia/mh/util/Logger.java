/*
 * Wraps android.util.Log behind a global enabled switch and tags each line with the caller's
 * class, method and line number. All four log methods return before building a stack trace while
 * logging is off.
 */
package com.lorvelia.mh.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class Logger {
    // 是否开启log输出
    public static boolean enabled;
    // 全局tag
    public static String tag = "k_log";

    // 构造日志的tag, 可以用于log定位
    private static String buildCallerTag() {
        // Frame 0 is this method, 1 the Logger method, 2 its caller, so it only works when called
        // directly from a Logger log method.
        StackTraceElement element = new Throwable().getStackTrace()[2];
        String className = element.getClassName();
        // e.g. com.lorvelia.mh.util.StorageUtils becomes StorageUtils, giving tags like
        // "k_log:StorageUtils.getSubDirectory(L:n)".
        String simpleName = className.substring(className.lastIndexOf(".") + 1);
        String callTag = String.format(Locale.getDefault(), "%s.%s(L:%d)",
                simpleName, element.getMethodName(), element.getLineNumber());
        // An empty global tag leaves only the caller part.
        return TextUtils.isEmpty(tag) ? callTag : tag + ":" + callTag;
    }

    public static void debug(String msg) {
        // enabled starts false, so nothing logs until it is set.
        if (!enabled)
            return;

        String callerTag = buildCallerTag();
        Log.d(callerTag, msg);
    }

    public static void exception(String msg, Throwable e) {
        if (!enabled)
            return;

        String callerTag = buildCallerTag();
        Log.e(callerTag, msg, e);
    }

    public static void error(String msg) {
        if (!enabled)
            return;

        String callerTag = buildCallerTag();
        Log.e(callerTag, msg);
    }

    public static void info(String msg) {
        if (!enabled)
            return;

        String callerTag = buildCallerTag();
        Log.i(callerTag, msg);
    }
}
