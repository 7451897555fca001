/*
 * Shows one user's monthly sleep statistics. A bus event of type 6 supplies the user id, year and
 * month. Four loaders then start together, and each reports to its own callback, which writes text
 * into the bound views and hands chart data to a chart view. All four callbacks share one header
 * map, requestParams, which is rebuilt before every round of requests, and setStatValue turns
 * their numbers into display text. Tapping a score ball in the calendar view parses the chosen day
 * and posts it back on the bus as an event of type 9.
 */
package com.lorvelia.mh.ui.fragment;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.entity.MonthSummaryBean;
import com.lorvelia.mh.service.entity.SleepCycleBean;
import com.lorvelia.mh.service.entity.SleepTimeBean;
import com.lorvelia.mh.service.entity.SnoreNoiseChartBean;
import com.lorvelia.mh.service.entity.TwoValueChartBean;
import com.lorvelia.mh.service.message.DisposableManager;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.message.SafeConsumer;
import com.lorvelia.mh.service.request.MonthSummaryLoader;
import com.lorvelia.mh.service.request.SleepCycleLoader;
import com.lorvelia.mh.service.request.SleepTimeLoader;
import com.lorvelia.mh.service.request.SnoreChartLoader;
import com.lorvelia.mh.ui.base.BaseScrollAbleFragment;
import com.lorvelia.mh.ui.listener.Callback;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.widget.chart.MonthSignChartView;
import com.lorvelia.mh.widget.chart.MonthSleepCycleChartView;
import com.lorvelia.mh.widget.chart.MonthSleepTimeChartView;
import com.lorvelia.mh.widget.chart.SleepEvaluateCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MonthFragment extends BaseScrollAbleFragment {

    /**
     * Minus one means no user has been chosen yet. While it is -1, or while yearMonth is empty,
     * requestAllData sends nothing; only an event of type 6 sets these two fields.
     */
    private int userId = -1;
    /**
     * Sent as the "month" header, in the form built by subscribeEvents, such as "0007-03" for year
     * 7 and month 3.
     */
    private String yearMonth = "";
    /**
     * Placeholder that setStatValue and the summary callback show when there is no value; it is
     * read from resources in initData.
     */
    private String emptyText;

    /**
     * Current bus subscription. subscribeEvents removes the old one before replacing it, so this
     * fragment registers at most one subscription at a time.
     */
    private io.reactivex.disposables.Disposable busDisposable;
    /**
     * Reused across responses: the snore callback clears and refills it, then passes the same list
     * object to the chart each time.
     */
    private List<TwoValueChartBean> twoValueData;

    /**
     * These view fields are filled by MonthFragment_ViewBinding from the ids below and set back to
     * null by its unbind, so they hold views only between binding and unbinding.
     */
    @BindView(R.id.tv_sleep_evaluate)
    TextView tvSleepEvaluate;
    @BindView(R.id.tv_sleep_evaluate_best)
    TextView tvSleepEvaluateBest;
    @BindView(R.id.tv_best_sleep_evaluate)
    TextView tvBestSleepEvaluate;
    @BindView(R.id.sec_month_fragment)
    SleepEvaluateCalendarView secMonthFragment;
    @BindView(R.id.tv_avg_score)
    TextView tvAvgScore;
    @BindView(R.id.tv_work_day_score)
    TextView tvWorkDayScore;
    @BindView(R.id.tv_weekend_score)
    TextView tvWeekendScore;
    @BindView(R.id.aiv_sleep_evaluate_mark)
    AppCompatImageView aivSleepEvaluateMark;
    @BindView(R.id.tv_sleep_time)
    TextView tvSleepTime;
    @BindView(R.id.tv_avg_sleep_time_text)
    TextView tvAvgSleepTimeText;
    @BindView(R.id.tv_avg_sleep_time)
    TextView tvAvgSleepTime;
    @BindView(R.id.mtc_month_fragment)
    MonthSleepTimeChartView mtcMonthFragment;
    @BindView(R.id.aiv_sleep_time_mark)
    AppCompatImageView aivSleepTimeMark;
    @BindView(R.id.tv_sleep_cycle)
    TextView tvSleepCycle;
    @BindView(R.id.tv_avg_sleep_cycle_text)
    TextView tvAvgSleepCycleText;
    @BindView(R.id.tv_avg_sleep_cycle)
    TextView tvAvgSleepCycle;
    @BindView(R.id.mcc_sleep_cycle)
    MonthSleepCycleChartView mccSleepCycle;
    @BindView(R.id.aiv_sleep_cycle_mark)
    AppCompatImageView aivSleepCycleMark;
    @BindView(R.id.tv_avg_noise_text)
    TextView tvAvgNoiseText;
    @BindView(R.id.tv_avg_noise)
    TextView tvAvgNoise;
    @BindView(R.id.tv_avg_snore_text)
    TextView tvAvgSnoreText;
    @BindView(R.id.tv_avg_snore)
    TextView tvAvgSnore;
    @BindView(R.id.tv_icon_noise)
    TextView tvIconNoise;
    @BindView(R.id.msc_snore_noise)
    MonthSignChartView mscSnoreNoise;
    @BindView(R.id.aiv_snore_mark)
    AppCompatImageView aivSnoreMark;
    @BindView(R.id.root_scroll_view)
    ScrollView rootScrollView;

    /**
     * One map shared by all four callbacks through getHeaders. It stays null until the first
     * buildRequestParams, which then updates it in place for later requests.
     */
    private Map<String, String> requestParams;
    private MonthSummaryLoader monthSummaryLoader;
    private SleepTimeLoader sleepTimeLoader;
    private SleepCycleLoader sleepCycleLoader;
    private SnoreChartLoader snoreNoiseLoader;

    /**
     * Receives the month summary: the best date, three score averages and the calendar's per-day
     * chart data.
     */
    private HeaderProvider<MonthSummaryBean> summaryCallback = new HeaderProvider<MonthSummaryBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(MonthSummaryBean data) {
            if (data == null) return;
            // Only the text after the first eight characters of the best date is shown, so a
            // ten-character value keeps its last two. A null or empty date shows emptyText, and a
            // non-empty date needs at least eight characters for substring(8).
            tvBestSleepEvaluate.setText(TextUtils.isEmpty(data.getBest_date()) ? emptyText : data.getBest_date().substring(8));
            // Type 0 treats a score of zero as no data.
            setStatValue(tvAvgScore, data.getScore_avg(), 0);
            setStatValue(tvWorkDayScore, data.getScore_weekday(), 0);
            setStatValue(tvWeekendScore, data.getScore_weekend(), 0);
            // The calendar gets the full best date, not the shortened text, together with the
            // chart data.
            secMonthFragment.setData(data.getChart_data(), data.getBest_date());
        }
    };

    /**
     * Receives the month's average sleep duration in minutes and the data for the sleep-time
     * chart.
     */
    private HeaderProvider<SleepTimeBean> sleepTimeCallback = new HeaderProvider<SleepTimeBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(SleepTimeBean data) {
            if (data == null) return;
            int sleepDuration = data.getSleep_duration_avg_minute();
            // Type 1 shows the minutes as hours and minutes, or shows emptyText when the value is
            // not positive.
            setStatValue(tvAvgSleepTime, sleepDuration, 1);
            mtcMonthFragment.setChartData(data.getChart_data());
        }
    };

    private HeaderProvider<SleepCycleBean> sleepCycleCallback = new HeaderProvider<SleepCycleBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(SleepCycleBean data) {
            if (data == null) return;
            // The deep-sleep average fills the average sleep-cycle text.
            int sleepCycle = data.getSleep_deep_duration_avg_minute();
            setStatValue(tvAvgSleepCycle, sleepCycle, 1);
            mccSleepCycle.setChartData(data.getChart_data());
        }
    };

    /**
     * Receives total noise and snore minutes and per-day rows, which it turns into left/right
     * pairs for the two-column chart.
     */
    private HeaderProvider<SnoreNoiseChartBean> snoreNoiseCallback = new HeaderProvider<SnoreNoiseChartBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(SnoreNoiseChartBean data) {
            if (data == null) return;
            setStatValue(tvAvgNoise, data.getAll_noise_duration_minute(), 1);
            setStatValue(tvAvgSnore, data.getAll_snore_duration_minute(), 1);
            // Cleared before refilling, so rows from an earlier month never carry over.
            twoValueData.clear();
            // A missing or empty row list sends null to the chart rather than the empty list.
            if (data.getChart_data() != null && !data.getChart_data().isEmpty()) {
                TwoValueChartBean bean;
                // Each row becomes one bean, in the order the response lists them: the date, noise
                // minutes as the left value and snore minutes as the right value.
                for (int i = 0; i < data.getChart_data().size(); i++) {
                    bean = new TwoValueChartBean();
                    bean.setDate(data.getChart_data().get(i).getDate());
                    bean.setLeftValue(data.getChart_data().get(i).getNoise_duration_minute());
                    bean.setRightValue(data.getChart_data().get(i).getSnore_duration_minute());
                    twoValueData.add(bean);
                }
                mscSnoreNoise.setTwoColumnData(twoValueData);
            } else
                mscSnoreNoise.setTwoColumnData(null);
        }
    };

    /**
     * Handles a tap on a score ball in the calendar view, which supplies the date string.
     */
    private Callback scoreBallClickListener = new Callback() {
        @Override
        public void onResult(String date) {
            Logger.debug(date);
            // The params carry userId and boxed int year, month and day. userId is whatever the
            // last type 6 event set, or -1 if none has arrived.
            Map<String, Object> params = new HashMap<>();
            // The date needs at least three dash-separated parts, each parseable as an int. For
            // example, "123-4-7" gives 123, 4 and 7.
            String[] dateParts = date.split("-");
            params.put("userId", userId);
            params.put("year", Integer.parseInt(dateParts[0]));
            params.put("month", Integer.parseInt(dateParts[1]));
            params.put("day", Integer.parseInt(dateParts[2]));
            // 发送所选日期
            RxBus.getInstance().post(new Event(9, params));
        }
    };

    /**
     * 根据类型 为统计项设置文本
     *
     * @param textView
     * @param data     ：数值
     * @param type     ：0 分数，为 0 时显示 emptyText；1 分钟时长，不大于 0 时显示 emptyText
     */
    private void setStatValue(TextView textView, Object data, int type) {
        String text = "";
        // The unboxing cast needs data to be an Integer: another boxed type throws
        // ClassCastException, and null throws NullPointerException.
        int value = (int) data;
        // Any type other than 0 or 1 leaves the text empty.
        switch (type) {
            case 0:
                // Only zero counts as empty here; a negative score is shown as its number.
                if (value == 0)
                    text = emptyText;
                else
                    text += value;
                break;
            case 1:
                // Examples: 135 minutes passes 2 and 15 to the hours-and-minutes string, exactly
                // 60 passes 1 and 0, and 45 becomes "45 " followed by the minute string.
                if (value <= 0)
                    text = emptyText;
                else if (value >= 60)
                    text = getString(R.string.tv_avg_sleep_time
                            , value / 60, value % 60);
                else
                    text = value
                            + " "
                            + getString(R.string.tv_minute);
                break;
        }
        textView.setText(text);
    }

    /**
     * 构建 请求参数
     */
    private void buildRequestParams() {
        // Created on first use and reused afterwards.
        if (requestParams == null)
            requestParams = new HashMap<>();
        // put overwrites, so the map always holds the latest user and month; userId is sent as its
        // decimal string, for example 42 becomes "42".
        requestParams.put("user_id", userId + "");
        requestParams.put("month", yearMonth);
    }

    private void subscribeEvents() {
        // Removing the earlier subscription first stops a repeated call from leaving two handlers
        // that would each start a load for the same event.
        DisposableManager.removeDisposable(busDisposable);
        busDisposable = RxBus.getInstance()
                .toObservable(Event.class)
                .subscribe(new SafeConsumer<Event>() {

                    @Override
                    protected void onSuccess(Event event) {
                        // Other event types are ignored.
                        if (event == null) return;
                        switch (event.getType()) {
                            // 按用户和月份加载数据
                            case 6:
                                // The params must hold Integer values under userId, year and
                                // month, or these casts throw.
                                userId = (int) event.getParams().get("userId");
                                int year = (int) event.getParams().get("year");
                                int month = (int) event.getParams().get("month");
                                // Pads the year to four digits and the month to two: year 7 and
                                // month 3 give "0007-03".
                                yearMonth = String.format(Locale.getDefault(), "%04d-%02d", year, month);
                                // Every type 6 event starts a full reload, even when the user and
                                // month have not changed.
                                requestAllData();
                                break;
                        }
                    }
                });
        DisposableManager.addDisposable(busDisposable);
    }

    private void requestAllData() {
        if (userId == -1 || TextUtils.isEmpty(yearMonth))
            return;
        // The headers are rebuilt before any loader starts, because each loader reads them through
        // its callback's getHeaders.
        buildRequestParams();
        // The four loads start one after another without waiting. Their callbacks may arrive in
        // any order, and each one touches only its own views.
        monthSummaryLoader.loadMonthSummary(activity);
        sleepTimeLoader.loadSleepTime(activity);
        sleepCycleLoader.loadSleepCycle(activity);
        snoreNoiseLoader.loadSnoreChart(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month;
    }

    @Override
    protected void initData() {
        // Must exist before any snore response arrives, since that callback clears and fills it.
        twoValueData = new ArrayList<>();
        emptyText = getString(R.string.tv_empty);
        monthSummaryLoader = new MonthSummaryLoader();
        // setView gives each loader its callback, which both supplies the headers and receives the
        // result.
        monthSummaryLoader.setView(summaryCallback);
        sleepTimeLoader = new SleepTimeLoader();
        sleepTimeLoader.setView(sleepTimeCallback);
        sleepCycleLoader = new SleepCycleLoader();
        sleepCycleLoader.setView(sleepCycleCallback);
        snoreNoiseLoader = new SnoreChartLoader();
        snoreNoiseLoader.setView(snoreNoiseCallback);
    }

    @Override
    protected void initViews() {
        // The event handler and the callbacks it triggers write into bound views.
        subscribeEvents();
        // Sends calendar taps to scoreBallClickListener.
        secMonthFragment.setOnScoreBallClickListener(scoreBallClickListener);
    }

    @Override
    public void onDestroyView() {
        // Disposing the loaders and the bus subscription here keeps late results and events from
        // writing into views that are being destroyed.
        monthSummaryLoader.dispose();
        sleepTimeLoader.dispose();
        sleepCycleLoader.dispose();
        snoreNoiseLoader.dispose();
        DisposableManager.removeDisposable(busDisposable);
        super.onDestroyView();
    }

    /**
     * Each of the four mark icons opens a confirm dialog with its own title and tip string; any
     * other id returns without showing one.
     */
    @OnClick({R.id.aiv_sleep_evaluate_mark, R.id.aiv_sleep_time_mark, R.id.aiv_sleep_cycle_mark,
            R.id.aiv_snore_mark})
    public void onViewClicked(View view) {
        String title, msg;
        switch (view.getId()) {
            case R.id.aiv_sleep_evaluate_mark:
                title = getString(R.string.text_sleep_evaluate);
                msg = getString(R.string.tip_month_sleep_evaluate);
                break;
            case R.id.aiv_sleep_time_mark:
                title = getString(R.string.text_sleep_time_distribution);
                msg = getString(R.string.tip_month_sleep_time);
                break;
            case R.id.aiv_sleep_cycle_mark:
                title = getString(R.string.text_sleep_cycle_analysis);
                msg = getString(R.string.tip_month_sleep_cycle);
                break;
            case R.id.aiv_snore_mark:
                title = getString(R.string.text_snore_noise);
                msg = getString(R.string.tip_month_snore_noise);
                break;
            default:
                return;
        }
        showConfirmDialog(title, msg);
    }
}
