/*
 * Binds MonthFragment's view fields to views in the given layout root and sends clicks on the four
 * mark icons to its onViewClicked. The constructor looks up each id, casts the view to the field's
 * type and stores it on the fragment. For each mark icon it also keeps the View in a field of its
 * own, so unbind can later detach the listener. unbind clears every field it set and removes those
 * four listeners, and it works only once per binding.
 */
package com.lorvelia.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.chart.MonthSignChartView;
import com.lorvelia.mh.widget.chart.MonthSleepCycleChartView;
import com.lorvelia.mh.widget.chart.MonthSleepTimeChartView;
import com.lorvelia.mh.widget.chart.SleepEvaluateCalendarView;

public class MonthFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private MonthFragment target;

  /**
   * Kept only so unbind can remove this icon's click listener; the other three mark view fields
   * below serve the same purpose.
   */
  private View sleepEvaluateMarkView;

  private View sleepTimeMarkView;

  private View sleepCycleMarkView;

  private View snoreMarkView;

  /**
   * Runs on the UI thread and expects source to contain every id below. A required lookup that
   * finds no view, or finds a view of another type, fails with an exception that uses the quoted
   * field description.
   */
  @UiThread
  public MonthFragment_ViewBinding(final MonthFragment target, View source) {
    this.target = target;

    // Reused for each clickable view. Each is looked up untyped first, so the same object can be
    // cast into the fragment field and also given a listener.
    View view;
    target.tvSleepEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_sleep_evaluate, "field 'tvSleepEvaluate'", TextView.class);
    target.tvSleepEvaluateBest = Utils.findRequiredViewAsType(source, R.id.tv_sleep_evaluate_best, "field 'tvSleepEvaluateBest'", TextView.class);
    target.tvBestSleepEvaluate = Utils.findRequiredViewAsType(source, R.id.tv_best_sleep_evaluate, "field 'tvBestSleepEvaluate'", TextView.class);
    target.secMonthFragment = Utils.findRequiredViewAsType(source, R.id.sec_month_fragment, "field 'secMonthFragment'", SleepEvaluateCalendarView.class);
    target.tvAvgScore = Utils.findRequiredViewAsType(source, R.id.tv_avg_score, "field 'tvAvgScore'", TextView.class);
    target.tvWorkDayScore = Utils.findRequiredViewAsType(source, R.id.tv_work_day_score, "field 'tvWorkDayScore'", TextView.class);
    target.tvWeekendScore = Utils.findRequiredViewAsType(source, R.id.tv_weekend_score, "field 'tvWeekendScore'", TextView.class);
    view = Utils.findRequiredView(source, R.id.aiv_sleep_evaluate_mark, "field 'aivSleepEvaluateMark' and method 'onViewClicked'");
    target.aivSleepEvaluateMark = Utils.castView(view, R.id.aiv_sleep_evaluate_mark, "field 'aivSleepEvaluateMark'", AppCompatImageView.class);
    sleepEvaluateMarkView = view;
    // The debouncing listener drops a click that arrives while another debounced click is still
    // pending. Otherwise it passes the view itself to onViewClicked, which tells the icons apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Sleep-time section: its texts, its chart and its mark icon are bound the same way.
    target.tvSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_sleep_time, "field 'tvSleepTime'", TextView.class);
    target.tvAvgSleepTimeText = Utils.findRequiredViewAsType(source, R.id.tv_avg_sleep_time_text, "field 'tvAvgSleepTimeText'", TextView.class);
    target.tvAvgSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_avg_sleep_time, "field 'tvAvgSleepTime'", TextView.class);
    target.mtcMonthFragment = Utils.findRequiredViewAsType(source, R.id.mtc_month_fragment, "field 'mtcMonthFragment'", MonthSleepTimeChartView.class);
    view = Utils.findRequiredView(source, R.id.aiv_sleep_time_mark, "field 'aivSleepTimeMark' and method 'onViewClicked'");
    target.aivSleepTimeMark = Utils.castView(view, R.id.aiv_sleep_time_mark, "field 'aivSleepTimeMark'", AppCompatImageView.class);
    sleepTimeMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSleepCycle = Utils.findRequiredViewAsType(source, R.id.tv_sleep_cycle, "field 'tvSleepCycle'", TextView.class);
    target.tvAvgSleepCycleText = Utils.findRequiredViewAsType(source, R.id.tv_avg_sleep_cycle_text, "field 'tvAvgSleepCycleText'", TextView.class);
    target.tvAvgSleepCycle = Utils.findRequiredViewAsType(source, R.id.tv_avg_sleep_cycle, "field 'tvAvgSleepCycle'", TextView.class);
    target.mccSleepCycle = Utils.findRequiredViewAsType(source, R.id.mcc_sleep_cycle, "field 'mccSleepCycle'", MonthSleepCycleChartView.class);
    view = Utils.findRequiredView(source, R.id.aiv_sleep_cycle_mark, "field 'aivSleepCycleMark' and method 'onViewClicked'");
    target.aivSleepCycleMark = Utils.castView(view, R.id.aiv_sleep_cycle_mark, "field 'aivSleepCycleMark'", AppCompatImageView.class);
    sleepCycleMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Noise and snore section: average texts, the icon text and the two-column chart.
    target.tvAvgNoiseText = Utils.findRequiredViewAsType(source, R.id.tv_avg_noise_text, "field 'tvAvgNoiseText'", TextView.class);
    target.tvAvgNoise = Utils.findRequiredViewAsType(source, R.id.tv_avg_noise, "field 'tvAvgNoise'", TextView.class);
    target.tvAvgSnoreText = Utils.findRequiredViewAsType(source, R.id.tv_avg_snore_text, "field 'tvAvgSnoreText'", TextView.class);
    target.tvAvgSnore = Utils.findRequiredViewAsType(source, R.id.tv_avg_snore, "field 'tvAvgSnore'", TextView.class);
    target.tvIconNoise = Utils.findRequiredViewAsType(source, R.id.tv_icon_noise, "field 'tvIconNoise'", TextView.class);
    target.mscSnoreNoise = Utils.findRequiredViewAsType(source, R.id.msc_snore_noise, "field 'mscSnoreNoise'", MonthSignChartView.class);
    view = Utils.findRequiredView(source, R.id.aiv_snore_mark, "field 'aivSnoreMark' and method 'onViewClicked'");
    target.aivSnoreMark = Utils.castView(view, R.id.aiv_snore_mark, "field 'aivSnoreMark'", AppCompatImageView.class);
    snoreMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The scroll view is bound last and gets no listener.
    target.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target to a local lets the field be cleared first, so any later call finds null.
    MonthFragment target = this.target;
    // A second call throws IllegalStateException rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting these fields to null drops the fragment's references to the old views; fragment code
    // that reads them after this gets null.
    target.tvSleepEvaluate = null;
    target.tvSleepEvaluateBest = null;
    target.tvBestSleepEvaluate = null;
    target.secMonthFragment = null;
    target.tvAvgScore = null;
    target.tvWorkDayScore = null;
    target.tvWeekendScore = null;
    target.aivSleepEvaluateMark = null;
    target.tvSleepTime = null;
    target.tvAvgSleepTimeText = null;
    target.tvAvgSleepTime = null;
    target.mtcMonthFragment = null;
    target.aivSleepTimeMark = null;
    target.tvSleepCycle = null;
    target.tvAvgSleepCycleText = null;
    target.tvAvgSleepCycle = null;
    target.mccSleepCycle = null;
    target.aivSleepCycleMark = null;
    target.tvAvgNoiseText = null;
    target.tvAvgNoise = null;
    target.tvAvgSnoreText = null;
    target.tvAvgSnore = null;
    target.tvIconNoise = null;
    target.mscSnoreNoise = null;
    target.aivSnoreMark = null;
    target.rootScrollView = null;

    // Each listener is removed before its view reference is dropped, so these views no longer hold
    // a listener that refers to the fragment.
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
