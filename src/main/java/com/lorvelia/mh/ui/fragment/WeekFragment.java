/*
 * Shows one week of sleep statistics for one user. A bus event of type 5 sets the user id and the
 * week range, and loadWeekData then starts four requests that share one header map: a summary with
 * scores and best day, average sleep time, average deep sleep, and noise and snore durations. Each
 * callback fills its labels through setStatText and passes its chart data to a chart view.
 * Clicking a day's score ball posts a type 9 bus event with that day's date parts, and
 * onDestroyView stops all four requests and the subscription.
 */
package com.lorvelia.mh.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.service.message.DisposableManager;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.message.SafeConsumer;
import com.lorvelia.mh.service.request.SleepCycleRequest;
import com.lorvelia.mh.service.request.SleepTimeRequest;
import com.lorvelia.mh.service.request.SnoreNoiseChartTask;
import com.lorvelia.mh.service.request.WeekSummaryTask;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.entity.SleepCycleBean;
import com.lorvelia.mh.service.entity.SleepTimeBean;
import com.lorvelia.mh.service.entity.SnoreNoiseChartBean;
import com.lorvelia.mh.service.entity.TwoValueChartBean;
import com.lorvelia.mh.service.entity.WeekSummaryBean;
import com.lorvelia.mh.ui.listener.Callback;
import com.lorvelia.mh.ui.base.BaseScrollAbleFragment;
import com.lorvelia.mh.widget.chart.EvaluateChatView;
import com.lorvelia.mh.widget.chart.WeekSignChartView;
import com.lorvelia.mh.widget.chart.WeekSleepCycleChartView;
import com.lorvelia.mh.widget.chart.WeekSleepTimeChartView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * 此界面用于展示某一指定周内用户睡眠数据的统计信息
 */
public class WeekFragment extends BaseScrollAbleFragment {

    @BindView(R.id.tv_avg_score) TextView tvAvgScore;
    @BindView(R.id.tv_avg_sleep_time) TextView tvAvgSleepTime;
    @BindView(R.id.tv_avg_sleep_cycle) TextView tvAvgSleepCycle;
    @BindView(R.id.tv_avg_noise) TextView tvAvgNoise;
    @BindView(R.id.tv_avg_snore) TextView tvAvgSnore;
    @BindView(R.id.tv_best_sleep_day) TextView tvBestSleepDay;
    @BindView(R.id.tv_work_day_score) TextView tvWorkDayScore;
    @BindView(R.id.tv_weekend_score) TextView tvWeekendScore;
    @BindView(R.id.wsc_snore_noise) WeekSignChartView wscSnoreNoise;
    @BindView(R.id.stc_week_fragment) WeekSleepTimeChartView stcWeekFragment;
    @BindView(R.id.wcc_sleep_cycle) WeekSleepCycleChartView wccSleepCycle;
    @BindView(R.id.ecv_week_fragment) EvaluateChatView ecvWeekFragment;
    /**
     * Subscription for week range events; replaced in subscribeWeekEvents and removed in
     * onDestroyView.
     */
    private Disposable busDisposable;

    /**
     * Reused row list for the snore and noise chart; cleared and refilled on every result.
     */
    private List<TwoValueChartBean> chartItems;

    private WeekSummaryTask weekSummaryLoader;
    private SleepTimeRequest sleepTimeLoader;
    private SleepCycleRequest sleepCycleLoader;
    private SnoreNoiseChartTask snoreNoiseLoader;

    private String[] weekDayNames;
    private String emptyText;

    /**
     * Request inputs set by the type 5 event; -1 and empty strings mean no week is chosen yet, and
     * loadWeekData returns early for them.
     */
    private int userId = -1;
    private String weekStart = "";
    private String weekEnd = "";
    /**
     * One map returned by all four callbacks' getHeaders; buildRequestParams overwrites its
     * entries before each load, so all four requests carry the same user and week.
     */
    private Map<String, String> requestParams;

    private HeaderProvider<WeekSummaryBean> weekSummaryCallback = new HeaderProvider<WeekSummaryBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(WeekSummaryBean result) {
            if (result == null) {
                return;
            }

            String bestDate = result.getBest_date();
            // substring(8) keeps everything after index 7, which is the two-digit day of a
            // yyyy-MM-dd string. A missing date gives the placeholder for both the day and the
            // weekday.
            String day = TextUtils.isEmpty(bestDate) ? emptyText : bestDate.substring(8);
            // best_day_week counts from 1: a value of 1 picks weekDayNames[0].
            String weekDay = emptyText.equals(day) ? emptyText : weekDayNames[result.getBest_day_week() - 1];

            tvBestSleepDay.setText(getString(R.string.text_best_sleep_day, day, weekDay));

            // Scores use type 0, so a score of exactly 0 shows the placeholder.
            setStatText(tvAvgScore, result.getScore_avg(), 0);
            setStatText(tvWorkDayScore, result.getScore_weekday(), 0);
            setStatText(tvWeekendScore, result.getScore_weekend(), 0);

            // The chart gets the full best date string, not the trimmed day.
            ecvWeekFragment.setData(result.getChart_data(), result.getBest_date());
        }
    };

    private HeaderProvider<SleepTimeBean> sleepTimeCallback = new HeaderProvider<SleepTimeBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(SleepTimeBean result) {
            if (result == null) {
                return;
            }

            // Average minutes shown as type 1, e.g. 450 gives hours 7 and minutes 30.
            int count = result.getSleep_duration_avg_minute();
            setStatText(tvAvgSleepTime, count, 1);

            stcWeekFragment.setChartData(result.getChart_data());
        }
    };

    private HeaderProvider<SleepCycleBean> sleepCycleCallback = new HeaderProvider<SleepCycleBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(SleepCycleBean result) {
            if (result == null) {
                return;
            }

            // Average deep sleep in minutes, formatted the same way as sleep time.
            int count = result.getSleep_deep_duration_avg_minute();
            setStatText(tvAvgSleepCycle, count, 1);

            wccSleepCycle.setChartData(result.getChart_data());
        }
    };

    private HeaderProvider<SnoreNoiseChartBean> snoreNoiseCallback = new HeaderProvider<SnoreNoiseChartBean>() {
        @Override
        public Map<String, String> getHeaders() {
            return requestParams;
        }

        @Override
        public void onSuccess(SnoreNoiseChartBean result) {
            if (result == null) {
                return;
            }

            int noiseCount = result.getAll_noise_duration_minute();
            setStatText(tvAvgNoise, noiseCount, 1);

            int snoreCount = result.getAll_snore_duration_minute();
            setStatText(tvAvgSnore, snoreCount, 1);

            // Each chart row becomes one two-value bar with its date: noise minutes on the left,
            // snore minutes on the right. Null or empty chart data clears the chart by passing
            // null.
            chartItems.clear();
            if (result.getChart_data() != null && !result.getChart_data().isEmpty()) {
                for (int i = 0; i < result.getChart_data().size(); i++) {
                    TwoValueChartBean bean = new TwoValueChartBean();
                    bean.setDate(result.getChart_data().get(i).getDate());
                    bean.setLeftValue(result.getChart_data().get(i).getNoise_duration_minute());
                    bean.setRightValue(result.getChart_data().get(i).getSnore_duration_minute());

                    chartItems.add(bean);
                }
                wscSnoreNoise.setTwoColumnData(chartItems);
            } else {
                wscSnoreNoise.setTwoColumnData(null);
            }
        }
    };

    /**
     * Turns a clicked day into bus event 9. The date must be non-null and split on '-' into three
     * numeric parts (year, month, day), or the array index or parseInt throws. userId is the value
     * set by the last type 5 event.
     */
    private Callback scoreBallClickListener = new Callback() {
        @Override
        public void onResult(String date) {
            Logger.debug(date);
            Map<String, Object> params = new HashMap<>();
            String[] dateParts = date.split("-");

            params.put("userId", userId);
            params.put("year", Integer.parseInt(dateParts[0]));
            params.put("month", Integer.parseInt(dateParts[1]));
            params.put("day", Integer.parseInt(dateParts[2]));

            // notify that a day's score ball was clicked
            RxBus.getInstance().post(new Event(9, params));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week;
    }

    @Override
    protected void initData() {
        chartItems = new ArrayList<>();
        // Kept because the summary callback compares against it and setStatText shows it for
        // missing values.
        emptyText = getString(R.string.tv_empty);

        // Indexed by best_day_week - 1 in the summary callback.
        weekDayNames = getResources().getStringArray(R.array.completeWeekDay);

        weekSummaryLoader = new WeekSummaryTask();
        weekSummaryLoader.setView(weekSummaryCallback);

        sleepTimeLoader = new SleepTimeRequest();
        sleepTimeLoader.setView(sleepTimeCallback);

        sleepCycleLoader = new SleepCycleRequest();
        sleepCycleLoader.setView(sleepCycleCallback);

        snoreNoiseLoader = new SnoreNoiseChartTask();
        snoreNoiseLoader.setView(snoreNoiseCallback);
    }

    @Override
    protected void initViews() {
        subscribeWeekEvents();
        // Score ball clicks go to scoreBallClickListener, which posts event 9.
        ecvWeekFragment.setOnScoreBallClickListener(scoreBallClickListener);
    }

    @Override
    public void onDestroyView() {
        // The requests and the bus handler all write into bound views, so each is stopped as the
        // view is destroyed.
        weekSummaryLoader.dispose();
        sleepTimeLoader.dispose();
        sleepCycleLoader.dispose();
        snoreNoiseLoader.dispose();

        DisposableManager.removeDisposable(busDisposable);
        super.onDestroyView();
    }

    @OnClick({R.id.aiv_sleep_evaluate_mark, R.id.aiv_sleep_time_mark, R.id.aiv_snore_mark, R.id.aiv_sleep_cycle_mark})
    public void onViewClicked(View view) {
        String title;
        String message;
        // Each help icon maps to a title and message for the confirm dialog; an unknown id returns
        // without showing one.
        switch (view.getId()) {
            case R.id.aiv_sleep_evaluate_mark:
                title = getString(R.string.text_sleep_evaluate);
                message = getString(R.string.tip_week_sleep_evaluate);
                break;
            case R.id.aiv_sleep_time_mark:
                title = getString(R.string.text_sleep_time_distribution);
                message = getString(R.string.tip_week_sleep_time);
                break;
            case R.id.aiv_snore_mark:
                title = getString(R.string.text_snore_noise);
                message = getString(R.string.tip_week_snore_noise);
                break;
            case R.id.aiv_sleep_cycle_mark:
                title = getString(R.string.text_sleep_cycle_analysis);
                message = getString(R.string.tip_week_sleep_cycle);
                break;
            default:
                return;
        }

        showConfirmDialog(title, message);
    }

    /**
     * The map is created once and then only overwritten, so the object returned by the callbacks'
     * getHeaders stays the same. It is called only after loadWeekData's guard, so userId is never
     * -1 here.
     */
    private void buildRequestParams() {
        if (requestParams == null) {
            requestParams = new HashMap<>();
        }
        requestParams.put("user_id", "" + userId);
        requestParams.put("week_start", weekStart);
        requestParams.put("week_end", weekEnd);
    }

    private void subscribeWeekEvents() {
        // The earlier subscription is removed so that repeated calls do not load each week twice.
        DisposableManager.removeDisposable(busDisposable);
        busDisposable = RxBus.getInstance().toObservable(Event.class).subscribe(new SafeConsumer<Event>() {
            @Override
            protected void onSuccess(Event event) {
                if (event == null) {
                    return;
                }

                switch (event.getType()) {
                    // selected week range changed
                    case 5:
                        // Type 5 params must hold Integer values for all seven keys; a missing key
                        // unboxes null and throws NullPointerException, and another type throws
                        // ClassCastException.
                        userId = (int) event.getParams().get("userId");

                        int startYear = (int) event.getParams().get("startYear");
                        int startMonth = (int) event.getParams().get("startMonth");
                        int startDay = (int) event.getParams().get("startDay");
                        int endYear = (int) event.getParams().get("endYear");
                        int endMonth = (int) event.getParams().get("endMonth");
                        int endDay = (int) event.getParams().get("endDay");

                        // Zero-padded to four, two and two digits, e.g. month 3 and day 7 become
                        // 03 and 07.
                        weekStart = String.format(Locale.getDefault(), "%04d-%02d-%02d", startYear, startMonth, startDay);
                        weekEnd = String.format(Locale.getDefault(), "%04d-%02d-%02d", endYear, endMonth, endDay);
                        // Every range change reloads all four sections.
                        loadWeekData();
                        break;
                    default:
                        break;
                }
            }
        });
        DisposableManager.addDisposable(busDisposable);
    }

    private void loadWeekData() {
        // Nothing loads until a type 5 event has supplied a user and both ends of the week.
        if (userId == -1 || TextUtils.isEmpty(weekStart) || TextUtils.isEmpty(weekEnd)) {
            return;
        }
        // Headers are rebuilt before the loaders start, because each loader reads the shared map
        // through its callback.
        buildRequestParams();

        weekSummaryLoader.loadWeekSummary(activity);

        sleepTimeLoader.fetchSleepTime(activity);

        sleepCycleLoader.fetchSleepCycle(activity);

        snoreNoiseLoader.loadSnoreNoiseChart(activity);
    }

    /**
     * valueType 0 shows a score, 1 shows a duration in minutes.
     */
    private void setStatText(TextView textView, Object statValue, int valueType) {
        String text = "";
        // statValue must be an Integer, which the cast unboxes. Type 1 examples: 135 passes hours
        // 2 and minutes 15 to the format string, 45 gives "45 " plus the minute word, and 0 or
        // less gives the placeholder. Type 0 uses the placeholder only for exactly 0, so a
        // negative score prints as a number. Any other type leaves the text empty.
        int value = (int) statValue;
        switch (valueType) {
            case 0:
                text = (value == 0) ? emptyText : "" + value;
                break;
            case 1:
                text = (value <= 0) ? emptyText :
                        ((value >= 60) ? getString(R.string.tv_avg_sleep_time, value / 60, value % 60)
                                : value + " " + getString(R.string.tv_minute));
                break;
            default:
                break;
        }

        textView.setText(text);
    }
}
