package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Set;

public class MonitorTest extends AppTestBase {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.47);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        UserState.getInstance().setLocation(-1, -1);
    }

    private static boolean clickText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(t0 + 3600000L);
        System.out.println("EXPLORE time " + (System.currentTimeMillis() - t0) + " util " + com.lorvelia.mh.util.CommonUtils.formatCurrentTime("HH:mm:ss") + " vs " + new java.util.Date(t0));
        int uid = server.createAccount("explore@example.com", "Passw0rd1");
        ActivityController<LoginRegisterActivity> login = Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.aet_login_account)).setText("explore@example.com");
        ((EditText) login.get().findViewById(R.id.aet_login_password)).setText("Passw0rd1");
        login.get().findViewById(R.id.tv_login_in).performClick();
        waitFor(() -> !PreferenceStore.getString("session_id", "").isEmpty());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.userExtra(uid).containsKey("latitude"));
        System.out.println("EXPLORE extra " + server.userExtra(uid) + " state " + UserState.getInstance().getLatitude());
        main.get().findViewById(R.id.tv_start_sleep).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        System.out.println("EXPLORE intent " + intent.getExtras());
        ActivityController<MonitorRecordActivity> monitor = Robolectric.buildActivity(MonitorRecordActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("EXPLORE dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("EXPLORE city " + ((android.widget.TextView) monitor.get().findViewById(R.id.tv_weather_city)).getText()
                + " time " + ((android.widget.TextView) monitor.get().findViewById(R.id.tv_current_time)).getText());
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(dlg.getWindow().getDecorView(), monitor.get().getString(R.string.text_start_record));
        java.lang.reflect.Field f = MonitorRecordActivity.class.getDeclaredField("dropStartTime");
        f.setAccessible(true);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 7200000L);
        System.out.println("EXPLORE dropStart " + f.get(monitor.get()) + " now " + System.currentTimeMillis());
        View drop = monitor.get().findViewById(R.id.dhv_drop_head);
        int[] loc = new int[2];
        drop.getLocationInWindow(loc);
        System.out.println("EXPLORE drop " + loc[0] + "," + loc[1] + " " + drop.getWidth() + "x" + drop.getHeight());
        View cdv = monitor.get().findViewById(R.id.cdv_container);
        long t = SystemClock.uptimeMillis();
        float x = drop.getWidth() / 2f, y = drop.getTop() + drop.getHeight() / 2f;
        cdv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        cdv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_MOVE, x, y - drop.getTop() / 2f, 0));
        cdv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_MOVE, x, y - drop.getTop() - drop.getHeight(), 0));
        cdv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, x, y - drop.getTop() - drop.getHeight(), 0));
        System.out.println("EXPLORE after drag top " + drop.getTop() + " finishing " + monitor.get().isFinishing() + " result " + shadowOf(monitor.get()).getResultCode());
        System.out.println("EXPLORE records " + PreferenceStore.getStringSetOrDefault("report_model_log", null));
    }
}
