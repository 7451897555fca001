/*
 * Gathers stateless static helpers for unit conversion, text placement, date and time parsing,
 * input checks, locale and device information, version comparison and upload setup. Apart from the
 * two compiled patterns they keep nothing between calls; they read the device configuration, the
 * system clock and time zone, UserState and one JVM property each time they run.
 */
package com.lorvelia.mh.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorvelia.mh.R;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommonUtils {
    /**
     * Exactly 11 digits starting with 1, e.g. 12345678901 matches; spaces or a leading + fail.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    /**
     * Needs local part, @, domain and a letters-only top-level part of at least two characters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    // dp转px
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 5dp at
        // density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // sp转px
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Baseline that centres the paint's text vertically in a band of boxHeight that ends at bottom.
     */
    public static float getTextBaseline(Paint paint, float bottom, float boxHeight) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so their mean is the baseline-to-centre offset;
        // e.g. bottom 36, box 30, ascent -12, descent 4 gives 36 - 15 + 4 = 25.
        return bottom - boxHeight / 2 - (fm.ascent + fm.descent) / 2;
    }

    // 当前时间按pattern格式化
    public static String formatCurrentTime(String pattern) {
        return formatDate(System.currentTimeMillis(), pattern);
    }

    // 时间戳按pattern格式化
    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat per call, since one instance is not safe to share across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd" as {year, month (1-based), day}.
     */
    public static int[] parseDateParts(String date) {
        String[] parts = date.split("-");
        // Fewer than three dash-separated parts throw ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
    }

    /**
     * A time in the given pattern as {hour, minute}; {0, 0} when it can't be read.
     */
    public static int[] parseTime(String time, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The Calendar and the format both use the default time zone, so the parsed hour and
            // minute come back as written.
            calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return new int[]{0, 0};
        }
        return new int[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }

    /**
     * Seconds from baseHour:00 to the time, wrapping past midnight into 0..86399. For example, with
     * base hour 18, "18:00" gives 0 and "06:30" gives 45000.
     */
    public static int toSecondsOfDay(int baseHour, String time, String pattern) {
        int[] hourMinute = parseTime(time, pattern);
        // An unreadable time reads as {0, 0}: with base hour 18 that gives -64800, wrapped to
        // 21600, the same as midnight.
        int seconds = (hourMinute[0] - baseHour) * 3600 + hourMinute[1] * 60;
        if (seconds < 0) {
            seconds += 24 * 3600;
        }
        return seconds;
    }

    // 某年某月(1-12)的天数
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, and the month is shifted because Calendar months
        // start at 0; February of a leap year gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 隐藏软键盘
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Guards against a missing input method service.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Tells the user a permission is missing; confirm opens this app's system settings page, where
     * it can be granted.
     */
    public static void showPermissionTip(final Activity activity, String tip) {
        // A finishing activity gets no dialog, since a window shown from it may fail to attach.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(tip)
                .setCancelable(false)
                .setPositiveButton(R.string.tv_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: uri selects this app's own details page.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.tv_cancel, null)
                .show();
    }

    // 手机号格式
    public static boolean isPhoneNumber(String phone) {
        // TextUtils.isEmpty also covers null.
        return !TextUtils.isEmpty(phone) && PHONE_PATTERN.matcher(phone).matches();
    }

    // 邮箱格式
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    // 密码为6-16位
    public static boolean isValidPassword(String password) {
        // Only the length is checked, counted in UTF-16 chars; any characters are allowed.
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    /**
     * The device language for the server: type 3 (ChunYu advice) the language alone, e.g. "zh";
     * otherwise language and country, e.g. "zh_CN".
     */
    @SuppressWarnings("deprecation")
    public static String getLanguage(Context context, int type) {
        // Configuration.locale is deprecated, which the SuppressWarnings covers.
        Locale locale = context.getResources().getConfiguration().locale;
        if (type == 3) {
            return locale.getLanguage();
        }
        // An empty country still yields the separator, e.g. "zh_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    // 当前时区相对UTC的小时数，如8.0、5.5
    public static float getTimeZone() {
        // getOffset at the current instant includes daylight saving; dividing by 3600000 ms per
        // hour turns 19800000 into 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    // user-agent-custom请求头
    public static String getUserAgent() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The avatar value for user/edit: the Qiniu key of an uploaded avatar, or the original URL of a
     * third-party avatar, both as they are.
     */
    public static String toAvatarParam(String avatarKey) {
        return avatarKey;
    }

    // 当前版本名
    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName becomes "", which hasNewVersion reads as version 0.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the latest version the server gave (kept in UserState by StartActivity) is
     * newer than this one, compared number by number ("1.2.10" > "1.2.9").
     */
    public static boolean hasNewVersion(Context context) {
        String latest = UserState.getInstance().getLatestVersion();
        if (TextUtils.isEmpty(latest)) {
            return false;
        }
        // The dots are regex metacharacters, hence the escaped split.
        String[] latestParts = latest.split("\\.");
        String[] currentParts = getAppVersionName(context).split("\\.");
        // Runs to the longer length with missing parts as 0, so "1.2" equals "1.2.0"; e.g. "1.3"
        // against "1.2.9" stops at index 1 with 3 > 2 and returns true.
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int latestNumber = i < latestParts.length ? parseNumber(latestParts[i]) : 0;
            int currentNumber = i < currentParts.length ? parseNumber(currentParts[i]) : 0;
            if (latestNumber != currentNumber) {
                return latestNumber > currentNumber;
            }
        }
        // Every part equal: not newer.
        return false;
    }

    private static int parseNumber(String text) {
        try {
            // Surrounding spaces are trimmed; anything else non-numeric, e.g. "3-beta", counts as
            // 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 是否安装了微信
    public static boolean isWeChatInstalled(Context context) {
        try {
            // The lookup of com.tencent.mm throws when the package is absent, which means not
            // installed.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 手机号绑定只对中文地区显示
    @SuppressWarnings("deprecation")
    public static boolean isPhoneBindVisible(Context context) {
        // Any zh locale passes, whatever its country.
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    // 微信绑定只对中文地区显示
    @SuppressWarnings("deprecation")
    public static boolean isWeChatBindVisible(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    // 摄氏度转华氏度
    public static float celsiusToFahrenheit(float celsius) {
        // e.g. 37 gives 37 * 9 / 5 + 32 = 98.6.
        return celsius * 9 / 5 + 32;
    }

    /**
     * 七牛上传管理器. With the JVM property mh.server set, uploads go to that host instead of
     * Qiniu's own zones.
     */
    public static UploadManager newUploadManager() {
        // Without the property, the default UploadManager configuration is used.
        String server = System.getProperty("mh.server");
        if (server == null) {
            return new UploadManager();
        }
        Configuration configuration = new Configuration.Builder()
                .zone(new FixedZone(new String[]{URI.create(server).getAuthority()}))
                .build();
        return new UploadManager(configuration);
    }
}
