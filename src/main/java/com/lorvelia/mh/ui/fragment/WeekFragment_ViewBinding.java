/*
 * Binds a WeekFragment's view fields and click handlers to views found under a source view, and
 * releases them again. The constructor looks up twelve typed views and stores them straight into
 * the fragment's fields. It then finds four mark views and sends each one's clicks, through a
 * debouncing listener, to the fragment's single onViewClicked(View) handler, keeping those four
 * views here. unbind() reverses all of this and may run only once per binding.
 */
package com.lorvelia.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.chart.EvaluateChatView;
import com.lorvelia.mh.widget.chart.WeekSignChartView;
import com.lorvelia.mh.widget.chart.WeekSleepCycleChartView;
import com.lorvelia.mh.widget.chart.WeekSleepTimeChartView;

public class WeekFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value here is what marks the bindings as already released.
   */
  private WeekFragment target;

  /**
   * This and the next three view fields are kept only so unbind can detach the click listeners
   * installed in the constructor.
   */
  private View sleepEvaluateMarkView;

  private View sleepTimeMarkView;

  private View sleepCycleMarkView;

  private View snoreMarkView;

  @UiThread
  public WeekFragment_ViewBinding(final WeekFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is of another type; the quoted string
    // names the field in that error message.
    target.tvBestSleepDay = Utils.findRequiredViewAsType(source, R.id.tv_best_sleep_day, "field 'tvBestSleepDay'", TextView.class);
    target.ecvWeekFragment = Utils.findRequiredViewAsType(source, R.id.ecv_week_fragment, "field 'ecvWeekFragment'", EvaluateChatView.class);
    target.tvAvgScore = Utils.findRequiredViewAsType(source, R.id.tv_avg_score, "field 'tvAvgScore'", TextView.class);
    target.tvWorkDayScore = Utils.findRequiredViewAsType(source, R.id.tv_work_day_score, "field 'tvWorkDayScore'", TextView.class);
    target.tvWeekendScore = Utils.findRequiredViewAsType(source, R.id.tv_weekend_score, "field 'tvWeekendScore'", TextView.class);
    target.tvAvgSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_avg_sleep_time, "field 'tvAvgSleepTime'", TextView.class);
    target.stcWeekFragment = Utils.findRequiredViewAsType(source, R.id.stc_week_fragment, "field 'stcWeekFragment'", WeekSleepTimeChartView.class);
    target.tvAvgSleepCycle = Utils.findRequiredViewAsType(source, R.id.tv_avg_sleep_cycle, "field 'tvAvgSleepCycle'", TextView.class);
    target.wccSleepCycle = Utils.findRequiredViewAsType(source, R.id.wcc_sleep_cycle, "field 'wccSleepCycle'", WeekSleepCycleChartView.class);
    target.tvAvgNoise = Utils.findRequiredViewAsType(source, R.id.tv_avg_noise, "field 'tvAvgNoise'", TextView.class);
    target.tvAvgSnore = Utils.findRequiredViewAsType(source, R.id.tv_avg_snore, "field 'tvAvgSnore'", TextView.class);
    target.wscSnoreNoise = Utils.findRequiredViewAsType(source, R.id.wsc_snore_noise, "field 'wscSnoreNoise'", WeekSignChartView.class);
    // All four mark views call the same onViewClicked, which receives the clicked view as its only
    // way to tell the sources apart.
    view = Utils.findRequiredView(source, R.id.aiv_sleep_evaluate_mark, "method 'onViewClicked'");
    sleepEvaluateMarkView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, which is why the
    // handler goes in doClick rather than onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.aiv_sleep_time_mark, "method 'onViewClicked'");
    sleepTimeMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.aiv_sleep_cycle_mark, "method 'onViewClicked'");
    sleepCycleMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.aiv_snore_mark, "method 'onViewClicked'");
    snoreMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WeekFragment target = this.target;
    // A second call throws; the target is read into a local first so the fields can still be
    // cleared after this.target is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBestSleepDay = null;
    target.ecvWeekFragment = null;
    target.tvAvgScore = null;
    target.tvWorkDayScore = null;
    target.tvWeekendScore = null;
    target.tvAvgSleepTime = null;
    target.stcWeekFragment = null;
    target.tvAvgSleepCycle = null;
    target.wccSleepCycle = null;
    target.tvAvgNoise = null;
    target.tvAvgSnore = null;
    target.wscSnoreNoise = null;

    // The anonymous listeners capture the final target, so removing them stops these views from
    // keeping the fragment reachable.
    sleepEvaluateMarkView.setOnClickListener(null);
    sleepEvaluateMarkView = null;
    sleepTimeMarkView.setOnClickListener(null);
    sleepTimeMarkView = null;
    sleepCycleMarkView.setOnClickListener(null);
    sleepCycleMarkView = null;
    snoreMarkView.setOnClickListener(null);
    snoreMarkView = null;
  }
}
