/*
 * Schedules and cancels one-shot wake-up broadcasts through AlarmManager. scheduleDailyReminder
 * works out the next time a clock time occurs and sends action com.lorvelia.mh.remind with request
 * code 34; scheduleAfterDelay fires a caller's intent after a delay. Both use FLAG_CANCEL_CURRENT,
 * so a new schedule with the same request code and matching intent replaces the pending one.
 * cancelAlarm finds an alarm by the same action and request code.
 */
package com.lorvelia.mh.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * 闹钟管理类, 管理定时广播的创建和取消
 */
public class AlarmScheduler {
    /**
     * Keeps today's date and current milliseconds, sets hour, minute and second 1; e.g. at 22:00
     * with hour 7 today's 07:00:01 has passed, so one day is added for tomorrow 07:00:01.
     */
    private static long nextTimeMillis(int hour, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 1);

        long alarmTimeMillis = calendar.getTimeInMillis();
        if (alarmTimeMillis > System.currentTimeMillis()) {
            return alarmTimeMillis;
        }

        // 今天的时间已过, 推迟到明天
        return alarmTimeMillis + AlarmManager.INTERVAL_DAY;
    }

    public static void scheduleDailyReminder(Context context, int hours, int minutes) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;

        // The alarm fires once; nothing here sets it again for the next day.
        long triggerAt = nextTimeMillis(hours, minutes);

        int REQUEST_CODE_EVENT = 34;
        // The request code is also put in the extras so the receiver can read it.
        PendingIntent alarm = PendingIntent.getBroadcast(context, REQUEST_CODE_EVENT,
                new Intent("com.lorvelia.mh.remind")
                        .putExtra("requestCode", REQUEST_CODE_EVENT), PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KITKAT, setWindow lets delivery fall anywhere within 2000 ms after the trigger;
            // older versions use an exact set.
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerAt, 2000, alarm);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, alarm);
        }
    }

    // 指定毫秒数延迟启动
    public static void scheduleAfterDelay(Context context, long delayTime, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;

        // The request code comes from the intent's "requestCode" extra, 0 when absent; cancelAlarm
        // needs that same value.
        PendingIntent alarm = PendingIntent.getBroadcast(context, intent.getIntExtra("requestCode", 0),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP uses wall-clock time, so changing the device clock moves the trigger.
        long triggerTime = System.currentTimeMillis() + delayTime;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerTime, 2000, alarm);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, alarm);
        }
    }

    public static void cancelAlarm(Context context, String action, int requestCode) {
        Intent intent = new Intent(action);
        // Intent matching ignores extras, so action and request code are enough to find the alarm
        // made above.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;

        alarmManager.cancel(sender);
    }
}
