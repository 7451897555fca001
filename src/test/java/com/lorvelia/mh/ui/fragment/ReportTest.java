/*
 * Tests of the report tab, OneFragment with its day, week and month pages, run against the test
 * server. uploadNights stores synthetic two-minute samples through the monitor screen's private
 * saveRecordResult. It then hands MainActivity result code 5 for the monitor intent it started,
 * which leads to the upload and opens the fragment tagged "one". The tests poll views with waitFor
 * for scores, times and charts, tap chart hit areas, and read private fields by reflection. One
 * test swaps in an Rx test clock and makes the server hold jobs; tearDown undoes both after every
 * test.
 */
package com.lorvelia.mh.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.ResultModel;
import com.lorvelia.mh.service.entity.SleepCycleChartBean;
import com.lorvelia.mh.service.entity.SleepTimeChartBean;
import com.lorvelia.mh.ui.activity.MainActivity;
import com.lorvelia.mh.ui.activity.MonitorRecordActivity;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.chart.DayScoreView;
import com.lorvelia.mh.widget.chart.EvaluateChatView;
import com.lorvelia.mh.widget.chart.WeekSleepCycleChartView;
import com.lorvelia.mh.widget.chart.WeekSleepTimeChartView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Uploading the night, and the day, week and month reports of the report tab. */
public class ReportTest extends AppTestBase {

    @After
    public void tearDown() {
        // Reset even after a failure, so held jobs or a test clock cannot spill into the next
        // test.
        server.setHoldJobs(false);
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /** A new account logged in on the login screen; returns the main screen once the user is loaded. */
    private ActivityController<MainActivity> logIn() throws Exception {
        logInNewAccount();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserState.getInstance().getUser() != null);
        return main;
    }

    /**
     * Local time moved back by whole days, then set to the hour and minute with seconds zeroed;
     * daysAgo(1, 23, 0) is yesterday at 23:00:00, with the current milliseconds left in place.
     */
    private static Calendar daysAgo(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c;
    }

    private static String date(int daysAgo, String format) {
        // Noon keeps the formatted day well away from midnight.
        return new SimpleDateFormat(format, Locale.getDefault()).format(daysAgo(daysAgo, 12, 0).getTime());
    }

    /**
     * Records every two minutes from 23:00 for the given hours on the nights that began these many
     * days ago, kept the way the monitoring screen keeps them; the screen then hands back a valid
     * night and the report tab opens.
     */
    private OneFragment uploadNights(MainActivity main, int hours, int... nights) throws Exception {
        MonitorRecordActivity monitor = Robolectric.buildActivity(MonitorRecordActivity.class).get();
        Method save = MonitorRecordActivity.class.getDeclaredMethod("saveRecordResult", ResultModel.class);
        save.setAccessible(true);
        for (int night : nights) {
            // Start of the night in epoch seconds: 23:00, `night` days back.
            long start = daysAgo(night, 23, 0).getTimeInMillis() / 1000;
            // A night lasts hours − night + 1 hours: with hours 7, night 1 runs 7 h (23:00 to
            // 06:00, 210 samples) and night 2 runs 6 h.
            for (int minute = 0; minute < (hours - night + 1) * 60; minute += 2) {
                // Snoring falls on minutes 128, 136, … 192: nine samples strictly between 120 and
                // 200 that are multiples of 8.
                boolean snoring = minute > 120 && minute < 200 && minute % 8 == 0;
                // The first ten samples (minute < 20) take fixed values in the first and seventh
                // arguments; later ones vary with the minute. The snoring flag drives the fifth,
                // eighth and last.
                ResultModel m = new ResultModel(minute < 20 ? 60 : minute % 3, 0.5f, minute % 34 == 0 ? 12 : 0, 40,
                        snoring ? 40 : 0, 50, minute < 20 ? 10 : 60 + minute % 60, snoring ? 1 : 0, 10, 10, snoring ? 0.9f : 0);
                // Seconds since the epoch, narrowed to int.
                m.setTimestamp((int) (start + minute * 60));
                save.invoke(monitor, m);
            }
        }
        // Start sleep launches the monitor; marking the user ready and then answering its intent
        // with code 5 acts as a valid night coming back.
        main.findViewById(R.id.tv_start_sleep).performClick();
        UserState.getInstance().setReady(true);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 5, null);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("one") != null);
        return (OneFragment) main.getSupportFragmentManager().findFragmentByTag("one");
    }

    private static boolean scoreShown(View root) {
        TextView score = root.findViewById(R.id.tv_evaluate_score);
        // Shown and not the empty placeholder, so a real score has loaded.
        return score.isShown() && !score.getText().toString().equals(score.getContext().getString(R.string.tv_empty));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void draw(View view) {
        // At least 1×1, since Bitmap.createBitmap rejects a zero size and views that were never
        // laid out measure 0.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /**
     * First child fragment of the requested type; throws AssertionError when that page is not
     * there.
     */
    private static <T extends Fragment> T page(OneFragment one, Class<T> type) {
        for (Fragment f : one.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }

    private static void tap(View view, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, sent straight to the view in its own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void uploadShowsTheNightOnTheDayReport() throws Exception {
        ActivityController<MainActivity> controller = logIn();
        MainActivity main = controller.get();
        // four recordings kept last night, saved out of time order
        String[] times = {"01:30", "23:05", "03:45", "00:10"};
        for (String time : times) {
            int hour = Integer.parseInt(time.substring(0, 2));
            // Hours above 12 belong to yesterday evening (23:05), the rest to after midnight
            // today; each name is the start time in milliseconds plus "_900".
            StorageUtils.createRecordFile(daysAgo(hour > 12 ? 1 : 0, hour, Integer.parseInt(time.substring(3))).getTimeInMillis() + "_900");
        }
        // and one in yesterday's folder whose name holds no time: its file time is shown
        File clip = new File(StorageUtils.getSubDirectory(4) + date(1, "yyyy-MM-dd"), "clip.mp3");
        // Both must succeed: the date folder under subdirectory 4 is new and the clip did not
        // exist.
        assertTrue(clip.getParentFile().mkdirs() && clip.createNewFile());
        clip.setLastModified(daysAgo(1, 23, 0).getTimeInMillis());
        // Every media source reports 60 s, so playback can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Seven hours, nights beginning two and one days ago, which should give two report days.
        OneFragment one = uploadNights(main, 7, 2, 1);
        View root = one.getView();
        waitFor(() -> scoreShown(root));
        int uid = PreferenceStore.getInt("main_user_id", -1);
        assertEquals(Arrays.asList(date(2, "yyyy-MM-dd"), date(1, "yyyy-MM-dd")), server.reportDays(uid));
        // The stored nights in subdirectory 5 are cleared once uploaded.
        assertEquals(0, new File(StorageUtils.getSubDirectory(5)).list().length);
        assertEquals(date(1, "yyyy.MM.dd"), text(root, R.id.tv_select_date));
        assertEquals(View.GONE, root.findViewById(R.id.ll_refresh).getVisibility());
        assertTrue(text(root, R.id.tv_defeat_users).matches(".*\\d+%.*"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ev_user_evaluate).getVisibility());
        waitFor(() -> root.findViewById(R.id.layout_record).getVisibility() == View.VISIBLE);
        // The 7-hour night gives sleep at 23:00 and waking at 06:00.
        assertEquals("23:00", text(root, R.id.tv_sleep_time));
        assertEquals("06:00", text(root, R.id.tv_awake_time));
        assertEquals(View.VISIBLE, root.findViewById(R.id.aiv_sleep_duration_status).getVisibility());
        assertNotEquals(main.getString(R.string.tv_empty), text(root, R.id.tv_snoring_duration));
        assertEquals(View.VISIBLE, root.findViewById(R.id.dss_day_fragment).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.snc_day_fragment).getVisibility());
        draw(root);
        // Yesterday's night lists the clip (23:00), then 23:05 and 00:10; later recordings follow
        // past the three slots.
        assertEquals(Arrays.asList("23:00", "23:05", "00:10"), Arrays.asList(text(root, R.id.tv_record_time_1),
                text(root, R.id.tv_record_time_2), text(root, R.id.tv_record_time_3)));

        root.findViewById(R.id.layout_record_play_2).performClick();
        // The playing state changes the icon's level away from 2.
        waitFor(() -> ((android.widget.ImageView) root.findViewById(R.id.rpi_record_2)).getDrawable().getLevel() != 2);
        // The player is read before leaving, so its release can be checked at the end.
        Field playerField = DayFragment.class.getDeclaredField("mediaPlayer");
        playerField.setAccessible(true);
        MediaPlayer player = (MediaPlayer) playerField.get(page(one, DayFragment.class));

        root.findViewById(R.id.layout_record_play_1).performLongClick();
        // Confirming the delete on the first slot removes the clip file, and each later recording
        // moves up one slot.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.tv_confirm)).performClick();
        assertFalse(clip.exists());
        assertEquals(Arrays.asList("23:05", "00:10", "01:30"), Arrays.asList(text(root, R.id.tv_record_time_1),
                text(root, R.id.tv_record_time_2), text(root, R.id.tv_record_time_3)));

        root.findViewById(R.id.layout_chunyu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.title_sleep_advice)) != null);

        // leaving the screen releases the player
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void userWithoutReportsSeesTheSampleNight() throws Exception {
        MainActivity main = logIn().get();
        main.findViewById(R.id.aiv_tab_one).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("one") != null);
        View root = main.getSupportFragmentManager().findFragmentByTag("one").getView();
        waitFor(() -> scoreShown(root) && root.findViewById(R.id.dss_day_fragment).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.title_simulation_data), text(root, R.id.tv_select_date));
        assertEquals("Mira", text(root, R.id.tv_user_name));
    }

    @Test
    public void emptyDayShowsPlaceholders() throws Exception {
        OneFragment one = uploadNights(logIn().get(), 5, 1);
        View root = one.getView();
        // the night's charts arrived too, so no late answer for it lands on the day before
        waitFor(() -> scoreShown(root) && root.findViewById(R.id.dss_day_fragment).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.snc_day_fragment).getVisibility() == View.VISIBLE);
        String empty = one.getString(R.string.tv_empty);
        // The day before the only night has no report, so every section must fall back to its
        // placeholder.
        root.findViewById(R.id.aiv_previous).performClick();
        waitFor(() -> text(root, R.id.tv_select_date).equals(date(2, "yyyy.MM.dd"))
                && text(root, R.id.tv_evaluate_score).equals(empty)
                && root.findViewById(R.id.aiv_no_chart_data).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.aiv_no_record_data).getVisibility() == View.VISIBLE);
        assertEquals(empty, text(root, R.id.tv_sleep_time));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ev_user_evaluate).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.dss_day_fragment).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_record).getVisibility());
        // Drawing with empty data must not throw.
        draw(root);
    }

    /** Week charts skip what the server left out: a day without its sleep phases, a sleep segment without times. */
    @Test
    public void weekChartsSkipEntriesLeftOut() {
        Gson gson = new Gson();
        WeekSleepCycleChartView cycles = new WeekSleepCycleChartView(RuntimeEnvironment.getApplication());
        // "line" is an empty object, so the day has no sleep phases.
        cycles.setChartData(gson.fromJson("[{\"date\":\"2026-12-14\",\"line\":{}}]", new TypeToken<List<SleepCycleChartBean>>() {}.getType()));
        WeekSleepTimeChartView times = new WeekSleepTimeChartView(RuntimeEnvironment.getApplication());
        // The middle segment has neither start nor end.
        times.setChartData(gson.fromJson("[{\"date\":\"2026-12-14\",\"line\":[{\"start\":\"23:00\",\"end\":\"23:30\"},{},"
                + "{\"start\":\"01:00\",\"end\":\"06:00\"}]}]", new TypeToken<List<SleepTimeChartBean>>() {}.getType()));
        for (View chart : new View[]{cycles, times}) {
            // A fixed 700×500 layout gives the charts a real size to draw in; the test passes if
            // drawing does not throw.
            chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 700, 500);
            draw(chart);
        }
    }

    @Test
    public void weekAndMonthReportsOpenATappedDay() throws Exception {
        logInNewAccount();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserState.getInstance().getUser() != null);
        // One seven-hour night beginning yesterday.
        waitFor(() -> scoreShown(uploadNights(first.get(), 7, 1).getView()));
        // the main screen is left and opened again in the same process
        first.pause().stop().destroy();
        // A fresh MainActivity instance; reports must reload from the server, not from the
        // destroyed screen.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.aiv_tab_one).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("one") != null);
        OneFragment one = (OneFragment) main.getSupportFragmentManager().findFragmentByTag("one");
        View root = one.getView();
        waitFor(() -> scoreShown(root));
        TabLayout tabs = root.findViewById(R.id.tl_fragment_one);
        ViewPager pager = root.findViewById(R.id.vp_fragment_one);
        String empty = main.getString(R.string.tv_empty);
        Calendar today = Calendar.getInstance();

        tabs.getTabAt(1).select();
        // When today is Monday, yesterday lies in the previous week, so the week page steps back
        // once.
        if (today.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) root.findViewById(R.id.aiv_previous).performClick();
        View week = page(one, WeekFragment.class).getView();
        waitFor(() -> !text(week, R.id.tv_avg_score).equals(empty) && !text(week, R.id.tv_avg_sleep_cycle).equals(empty)
                && !text(week, R.id.tv_avg_sleep_time).equals(empty) && !text(week, R.id.tv_avg_snore).equals(empty));
        // An English weekday name is used, so this check assumes the app formats the best day in
        // English.
        String weekday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(daysAgo(1, 12, 0).getTime());
        assertTrue(text(week, R.id.tv_best_sleep_day), text(week, R.id.tv_best_sleep_day).contains(weekday));
        draw(week);
        EvaluateChatView scores = week.findViewById(R.id.ecv_week_fragment);
        Field balls = EvaluateChatView.class.getDeclaredField("hitRects");
        balls.setAccessible(true);
        // Hit rectangles are keyed by Rect; with one night there is one ball, and tapping its
        // centre must switch the pager to the day page for that date.
        Rect ball = ((Map<Rect, ?>) balls.get(scores)).keySet().iterator().next();
        tap(scores, ball.centerX(), ball.centerY());
        waitFor(() -> pager.getCurrentItem() == 0 && text(root, R.id.tv_select_date).equals(date(1, "yyyy.MM.dd")));

        tabs.getTabAt(2).select();
        // On the first of the month yesterday belongs to last month, so the month page steps back
        // once.
        if (today.get(Calendar.DATE) == 1) root.findViewById(R.id.aiv_previous).performClick();
        View month = page(one, MonthFragment.class).getView();
        waitFor(() -> !text(month, R.id.tv_avg_score).equals(empty) && !text(month, R.id.tv_avg_sleep_cycle).equals(empty)
                && !text(month, R.id.tv_avg_sleep_time).equals(empty));
        // The best day shows as the two-digit day of the month.
        assertEquals(date(1, "dd"), text(month, R.id.tv_best_sleep_evaluate));
        draw(month);
        ViewGroup calendar = month.findViewById(R.id.sec_month_fragment);
        View day = null;
        // Keeps the last clickable day cell; with one night that should be yesterday, which the
        // date check after the click confirms.
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i) instanceof DayScoreView && calendar.getChildAt(i).isClickable()) day = calendar.getChildAt(i);
        }
        day.performClick();
        waitFor(() -> pager.getCurrentItem() == 0 && text(root, R.id.tv_select_date).equals(date(1, "yyyy.MM.dd")));

        // a month before any night has no best day (the score is blanked to see this month's reload arrive first)
        ((TextView) month.findViewById(R.id.tv_avg_score)).setText("");
        tabs.getTabAt(2).select();
        waitFor(() -> !text(month, R.id.tv_avg_score).isEmpty());
        root.findViewById(R.id.aiv_previous).performClick();
        waitFor(() -> text(month, R.id.tv_avg_score).equals(empty));
        assertEquals(empty, text(month, R.id.tv_best_sleep_evaluate));
    }

    /** Nights whose day file can't be written (a file stands where the report folder goes) stay stored for the next run. */
    @Test
    public void nightsThatCannotBeWrittenStayStored() throws Exception {
        MainActivity main = logIn().get();
        File reports = new File(StorageUtils.getSubDirectory(5));
        // The report folder is replaced by a plain file of the same name, so writing day files
        // there fails.
        assertTrue(reports.delete() && reports.createNewFile());
        OneFragment one = uploadNights(main, 5, 1);
        Field grouped = OneFragment.class.getDeclaredField("reportsByDate");
        grouped.setAccessible(true);
        // Grouping by date has finished once the map is non-empty.
        waitFor(() -> grouped.get(one) != null && !((Map<?, ?>) grouped.get(one)).isEmpty());
        // Entering and leaving an empty block on the fragment's monitor waits until
        // saveLocalReports releases it.
        synchronized (one) {
            // saveLocalReports holds this lock until it is done
        }
        // The stored nights are still listed under "report_model_log" after the failed write.
        assertNotNull(PreferenceStore.getStringSetOrDefault("report_model_log", null));
    }

    @Test
    public void pollTimeoutShowsTheRefreshTip() throws Exception {
        MainActivity main = logIn().get();
        // Computation-scheduler delays now advance only when the test moves the clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Held jobs never finish, so polling must run until it times out.
        server.setHoldJobs(true);
        OneFragment one = uploadNights(main, 5, 1);
        View root = one.getView();
        waitFor(() -> {
            // Each poll of waitFor moves virtual time on 3 s, until the timeout toast and the
            // refresh bar both show.
            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            return main.getString(R.string.tip_load_fail).equals(ShadowToast.getTextOfLatestToast())
                    && root.findViewById(R.id.ll_refresh).getVisibility() == View.VISIBLE;
        });
        // The night stays in subdirectory 5 for a later try.
        assertEquals(1, new File(StorageUtils.getSubDirectory(5)).list().length);

        server.setHoldJobs(false);
        RxJavaPlugins.setComputationSchedulerHandler(null);
        // With jobs released and real time restored, the refresh tap must load the report and hide
        // the bar.
        root.findViewById(R.id.iv_refresh).performClick();
        waitFor(() -> scoreShown(root));
        assertEquals(View.GONE, root.findViewById(R.id.ll_refresh).getVisibility());
    }
}
