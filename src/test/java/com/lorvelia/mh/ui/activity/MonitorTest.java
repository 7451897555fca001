/*
 * Drives the main screen and the night monitor end to end under Robolectric. A logged-in account,
 * a fixed last-known GPS location and a scripted microphone feed the real activities, and the
 * tests read back what the app left in preferences, the record folder, the fake server, the alarm
 * manager and the music stream volume. setUp resets the shared user state and installs one audio
 * source per AudioRecord, built from snoreMinutes at the moment the app first reads that record,
 * so a test sets snoreMinutes before the monitor starts recording. Screens are moved by synthetic
 * touches and dialog clicks, and the main looper is advanced by explicit idle calls after each
 * step that posts work.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.MTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Main screen, the night monitor and its alarm, from TwoFragment on. */
public class MonitorTest extends AppTestBase {
    /**
     * Samples in one minute of microphone audio, at the 16000 samples a second that bedroom's
     * one-second snore of 16000 samples uses; twenty minutes is 19,200,000 samples.
     */
    private static final int MINUTE = 16000 * 60;

    private Application app;
    /** Minutes of snoring the next microphone opened hears before the room goes quiet. */
    private int snoreMinutes;
    /**
     * One scripted source per AudioRecord the app creates, so every read of the same record
     * continues from the same position; the keys also let the snoring test check that each record
     * was released. The map is concurrent because computeIfAbsent may run on whatever thread reads
     * the microphone.
     */
    private final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> microphones = new ConcurrentHashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so no permission prompt stands between the tests and recording,
        // location and storage.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The last known GPS fix; these coordinates come back in the location upload and in the
        // monitor's weather line.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // UserState is a singleton shared across tests, so it is reset before each one.
        UserState.getInstance().reset();
        // The lambda reads snoreMinutes when a record is first seen, not now, so resetting it on
        // the next line and setting it later in a test still reaches the next microphone opened; a
        // record already in the map keeps the minutes it was created with.
        ShadowAudioRecord.setSourceProvider(record -> microphones.computeIfAbsent(record, r -> bedroom(snoreMinutes)));
        snoreMinutes = 0;
    }

    @Test
    public void mainScreenStoresAndSendsLocationTicksAndSwitchesTabs() throws Exception {
        logInNewAccount();
        // The id the login stored, or -1 if it stored none.
        int uid = PreferenceStore.getInt("main_user_id", -1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Main uploads the location in the background, so the test polls the fake server until the
        // latitude arrives.
        waitFor(() -> server.userExtra(uid).containsKey("latitude"));

        // The location is kept both locally in UserState and as strings in the server's user
        // extras.
        assertEquals(31.23, UserState.getInstance().getLatitude(), 1e-9);
        assertEquals("31.23", server.userExtra(uid).get("latitude"));
        assertEquals("121.47", server.userExtra(uid).get("longitude"));
        // The clock shows hours and minutes, such as 07:05.
        waitFor(() -> text(main, R.id.tv_current_time).matches("\\d\\d:\\d\\d"));
        main.findViewById(R.id.aiv_tab_three).performClick();
        // Tab switches post fragment transactions; idling lets them commit before visibility is
        // checked.
        idle(Duration.ofMillis(100));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("three").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("two").isHidden());
        main.findViewById(R.id.aiv_tab_one).performClick();
        idle(Duration.ofMillis(100));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("one").isVisible());

        // recreated (a configuration change): the restored tabs are reused, one shows
        controller.recreate();
        idle(Duration.ofMillis(100));
        android.support.v4.app.FragmentManager tabs = controller.get().getSupportFragmentManager();
        // Exactly three tagged tab fragments after recreation show the restored ones were reused
        // rather than new ones added beside them.
        assertEquals(3, tabs.getFragments().stream().filter(f -> f.getTag() != null && f.getTag().matches("one|two|three")).count());
        // Tab two shows after recreation even though tab one was selected before it.
        assertTrue(tabs.findFragmentByTag("two").isVisible());
        assertTrue(tabs.findFragmentByTag("one").isHidden() && tabs.findFragmentByTag("three").isHidden());
    }

    /**
     * A monitor-only night: twenty minutes of snoring are classified minute by minute and the
     * loudest snores kept as three MP3 clips; the app is closed mid-night, reopened, the night
     * resumed from its records and ended, and Main turns to the report tab.
     */
    @Test
    public void snoringNightIsRecordedResumedAndOpensReport() throws Exception {
        logInNewAccount();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserState.getInstance().getUser() != null);
        MTabLayout modes = main.get().findViewById(R.id.mtl_alarm_detect);
        // The tap lands 20 px from the right edge, halfway down, and picks the tab at that end,
        // index 1, the monitor-only mode.
        tap(modes, modes.getWidth() - 20, modes.getHeight() / 2f);
        idle(Duration.ofSeconds(1));
        assertEquals(1, modes.getSelectTabIndex());

        // Set before the monitor starts so the microphone it opens plays twenty snoring minutes.
        snoreMinutes = 20;
        ActivityController<MonitorRecordActivity> monitor = startMonitor(main.get());
        // With no alarm mode chosen, the alarm clock line is kept invisible rather than gone.
        assertEquals(View.INVISIBLE, monitor.get().findViewById(R.id.tv_alarm_clock).getVisibility());
        // The weather line shows the setUp coordinates as latitude N and longitude E.
        waitFor(() -> text(monitor.get(), R.id.tv_weather_city).equals("31.23N 121.47E"));
        clickDialog(app.getString(R.string.text_start_record));
        // Recording runs on the app's own threads while the feed pauses between minutes, so the
        // test polls until all twenty minute records and three clips exist.
        waitFor(() -> records() != null && records().size() == 20 && clips().size() == 3);

        for (String record : records()) {
            // Every minute of the snoring feed must be classified with sound_type 1.
            assertTrue(record, record.contains("\"sound_type\":1"));
        }
        for (File clip : clips()) {
            // A clip name is digits, an underscore, a number and .mp3; the number is cut out and
            // must be at least 800.
            assertTrue(Integer.parseInt(clip.getName().replaceAll("^\\d+_|\\.mp3$", "")) >= 800);
            // Over 1000 bytes, so each clip holds encoded audio rather than an empty file.
            assertTrue(clip.length() > 1000);
        }
        // Closing the monitor mid-night must release every microphone it opened; the main screen
        // is then closed too, as when the app is shut.
        monitor.pause().stop().destroy();
        for (AudioRecord microphone : microphones.keySet()) {
            assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
        }
        main.pause().stop().destroy();

        // The reopened night hears a quiet room from its first read, so it adds no snoring
        // minutes.
        snoreMinutes = 0;
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ofMillis(100));
        // The reopened main screen offers to resume the unfinished night; answering yes makes it
        // start the monitor itself, so the next step reads that request instead of tapping start
        // sleep.
        clickDialog(app.getString(R.string.tv_yes));
        ActivityController<MonitorRecordActivity> resumed = startedMonitor(reopened);
        clickDialog(app.getString(R.string.text_start_record));
        // The clock appearing shows the resumed monitor is running before it is stopped.
        waitFor(() -> text(resumed.get(), R.id.tv_current_time).matches("\\d\\d:\\d\\d"));
        pullStopBar(resumed.get());

        assertTrue(resumed.get().isFinishing());
        // Result code 5 is what main gets from a night long enough to keep; the short-night test
        // checks it is absent.
        assertEquals(5, shadowOf(resumed.get()).getResultCode());
        assertTrue(UserState.getInstance().isReady());
        // At least twenty: the earlier records survived the restart, and the quiet resumed part
        // may add more.
        assertTrue(records().size() >= 20);
        // The finished monitor's result is handed to main through its shadow; main then shows tab
        // one.
        shadowOf(reopened).receiveResult(resumed.getIntent(), 5, null);
        idle(Duration.ofMillis(100));
        assertTrue(reopened.getSupportFragmentManager().findFragmentByTag("one").isVisible());
    }

    /** An alarm night: the wheel's time is set, the chosen ring rises in volume, snooze re-arms it, stopping cancels it. */
    @Test
    public void alarmRingsWithChosenRingSnoozesAndStopCancelsIt() throws Exception {
        // Alarm with nap (snooze), a volume that climbs on its own, and ring number 4, which must
        // play the raw resource ring_05.
        PreferenceStore.putValue("nap_switch", true);
        PreferenceStore.putValue("ring_volume_auto", true);
        PreferenceStore.putValue("ring_music_no", 4);
        List<DataSource> played = new ArrayList<>();
        // File descriptors differ on every open, so each is mapped to its offset; data sources
        // from the same raw resource then compare equal.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Every prepared player reports its source here and gets a 30-second duration with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
        logInNewAccount();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserState.getInstance().getUser() != null);
        // First child of the first child of the alarm setter, dragged below as the hours wheel;
        // its height holds three rows.
        View hours = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.ltl_alarm_set)).getChildAt(0)).getChildAt(0);
        int row = hours.getHeight() / 3;
        // Finger down on the middle row (1.5 rows down), a first 10 px up, then on to half a row
        // above the top: two rows and 10 px in all, after which the monitor shows 10:00.
        drag(hours, hours.getWidth() / 2f, row * 1.5f, row * 1.5f - 10, row * -0.5f - 10);
        // Half a second of looper time lets the wheel finish moving before the monitor opens.
        idle(Duration.ofMillis(500));

        ActivityController<MonitorRecordActivity> monitor = startMonitor(main);
        assertEquals("10:00", text(monitor.get(), R.id.tv_alarm_time_period));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        clickDialog(app.getString(R.string.text_start_record));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume must start below the maximum, or the automatic climb could not be seen.
        assertNotEquals(max, before);

        // Fired by hand; the 100 ms idle lets the ring start on the main looper.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(Duration.ofMillis(100));
        AssetFileDescriptor ring = app.getResources().openRawResourceFd(R.raw.ring_05);
        // The last source prepared is ring_05 itself, compared through the offset transform set
        // above.
        assertEquals(DataSource.toDataSource(ring.getFileDescriptor(), ring.getStartOffset(), ring.getLength()),
                played.get(played.size() - 1));
        // With ring_volume_auto on, the music stream climbs to its maximum while ringing.
        waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max);
        View snooze = monitor.get().findViewById(R.id.sv_recording);
        assertEquals(View.VISIBLE, snooze.getVisibility());

        // Taken before the tap so the snooze time can be bracketed: at least five minutes after
        // this, at most five minutes after the tap returns.
        long now = System.currentTimeMillis();
        snooze.performClick();
        // Snoozing returns the stream to the volume it had before ringing.
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, monitor.get().findViewById(R.id.ov_recording).getVisibility());
        // Still one alarm: the fired one is replaced by the snooze, not added to.
        assertEquals(1, alarms.getScheduledAlarms().size());
        long snoozeAt = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertTrue(snoozeAt >= now + 5 * 60000 && snoozeAt <= System.currentTimeMillis() + 5 * 60000);

        // rung again after the nap and snoozed at once: the volume stays restored, the ramp ended with the ring
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(Duration.ofMillis(100));
        snooze.performClick();
        // Real time, not just looper time, passes before the check, so a volume climb still
        // running anywhere would have moved the volume by now.
        Thread.sleep(1500);
        idle(Duration.ofMillis(100));
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        pullStopBar(monitor.get());
        assertTrue(monitor.get().isFinishing());
        // Ending the night also cancels the pending snooze alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void tooShortNightIsDropped() throws Exception {
        logInNewAccount();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserState.getInstance().getUser() != null);
        // One snoring minute, too short a night to keep.
        snoreMinutes = 1;
        ActivityController<MonitorRecordActivity> monitor = startMonitor(main);
        clickDialog(app.getString(R.string.text_start_record));
        // Waits until that one minute is stored, so the drop below removes real data.
        waitFor(() -> records() != null && records().size() == 1);

        pullStopBar(monitor.get());

        assertTrue(monitor.get().isFinishing());
        assertNotEquals(5, shadowOf(monitor.get()).getResultCode());
        // The stored minute records are removed entirely, so the key reads as absent (null), not
        // as an empty set.
        assertNull(records());
        assertEquals(app.getString(R.string.tip_not_enough_sleep), ShadowToast.getTextOfLatestToast());
        monitor.pause().stop().destroy();

        // a night whose recording never started (its start dialog left unanswered) is as short
        ShadowToast.reset();
        ActivityController<MonitorRecordActivity> unstarted = startMonitor(main);
        // Stopped straight away while the start dialog is still open.
        pullStopBar(unstarted.get());
        assertTrue(unstarted.get().isFinishing());
        assertNotEquals(5, shadowOf(unstarted.get()).getResultCode());
        assertEquals(app.getString(R.string.tip_not_enough_sleep), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps "start sleep" on TwoFragment and opens the monitor it asks for. */
    private static ActivityController<MonitorRecordActivity> startMonitor(MainActivity main) {
        // The click asks main to start the monitor for a result; Robolectric records the intent
        // instead of starting it.
        main.findViewById(R.id.tv_start_sleep).performClick();
        return startedMonitor(main);
    }

    private static ActivityController<MonitorRecordActivity> startedMonitor(MainActivity main) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Every monitor start is expected under request code 4.
        assertEquals(4, started.requestCode);
        ActivityController<MonitorRecordActivity> monitor =
                Robolectric.buildActivity(MonitorRecordActivity.class, started.intent).setup();
        // Lets work the monitor posts on creation run, so its start dialog is showing when the
        // test looks for it.
        idle(Duration.ofMillis(100));
        return monitor;
    }

    /**
     * The microphone: a snore of one second every six seconds for the given minutes, a pause after
     * each minute while it is classified, then a quiet room that has nothing more to give until
     * recording stops.
     */
    private static ShadowAudioRecord.AudioRecordSource bedroom(int minutes) {
        return new ShadowAudioRecord.AudioRecordSource() {
            // Samples handed out so far; it drives both the snore pattern and the minute pauses.
            long position;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // Three cases: past the last snoring minute the read sleeps until interrupted
                    // (the quiet room); a read starting within one buffer past a minute boundary,
                    // the very first included, sleeps 100 ms; any other read goes on at once. With
                    // 1600-sample reads, the one at position 960000 pauses (960000 % MINUTE is 0)
                    // and the one at 961600 does not (1600 is not below 1600).
                    Thread.sleep(position >= (long) minutes * MINUTE ? Long.MAX_VALUE : position % MINUTE < size ? 100 : 0);
                } catch (InterruptedException e) {
                    // An interrupt, as when recording stops, ends the wait; the buffer is filled
                    // with silence and the full size is returned, so the reader sees a normal
                    // read.
                    java.util.Arrays.fill(buffer, offset, offset + size, (short) 0);
                    return size;
                }
                for (int i = 0; i < size; i++, position++) {
                    // The first 16000 of every 96000 samples: one second of snore in every six.
                    boolean snore = position % 96000 < 16000;
                    // A sine whose peak rises by 100 each minute: 9000 in minute 0, 9100 in minute
                    // 1, 10900 in minute 19, all inside the short range; the other samples are 0.
                    buffer[offset + i] = snore ? (short) ((9000 + 100 * (position / MINUTE)) * Math.sin(position * 0.2)) : 0;
                }
                return size;
            }
        };
    }

    /**
     * The stored minute records, or null when the key is absent, which is how a dropped night
     * shows.
     */
    private static Set<String> records() {
        return PreferenceStore.getStringSetOrDefault("report_model_log", null);
    }

    /**
     * Every .mp3 anywhere under the record folder, subfolders included.
     */
    private static List<File> clips() {
        List<File> found = new ArrayList<>();
        collect(new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.RECORD)), found);
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist yet, which counts as no clips.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, found);
            else if (f.getName().endsWith(".mp3")) found.add(f);
        }
    }

    /** Pulls the stop bar at the foot of the monitor up until it has left the screen. */
    private static void pullStopBar(MonitorRecordActivity monitor) {
        View bar = monitor.findViewById(R.id.dhv_drop_head);
        // Middle of the bar, measured from the top of the bar's parent.
        float y = bar.getTop() + bar.getHeight() / 2f;
        // The drag goes to the container, not the bar: from the bar's middle, 20 px up, then to y
        // = -height/2, half a bar above the top. For a bar at top 1000 and height 200: from 1100
        // via 1080 to -100.
        drag(monitor.findViewById(R.id.cdv_container), bar.getWidth() / 2f, y, y - 20, y - bar.getTop() - bar.getHeight());
        idle(Duration.ofMillis(100));
    }

    /** A finger put down at (x, from), moved to via, then slowly on to to, and lifted. */
    private static void drag(View view, float x, float from, float via, float to) {
        // All events share one down time; only the event times advance.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, via, 0));
        // The long move spans 500 ms and the lift comes 600 ms after it, so the gesture ends
        // slowly.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, to, 0));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the button with this text in the newest dialog showing it. */
    private static void clickDialog(String text) {
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, so a dialog stacked over an older one with the same button text is the one
        // clicked; hidden dialogs are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && clickText(dialogs.get(i).getWindow().getDecorView(), text)) return;
        }
        // Fails the test when no showing dialog has that text.
        throw new AssertionError("no dialog shows " + text);
    }

    private static boolean clickText(View view, String text) {
        // contentEquals compares against the view's CharSequence directly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // performClick gives false when the view has no click listener; the parent then goes
            // on searching its next children.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs everything due in it;
        // background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
