/*
 * Connects a DayFragment to its inflated layout with Butter Knife. The constructor finds each
 * required view under the source view by id, casts it to the declared widget type and stores it in
 * the fragment's field. It also attaches click and long-click listeners that forward to the
 * fragment's onViewClicked and onViewLongClicked. Views that carry listeners are also kept here so
 * unbind can detach them later. Construction must happen on the UI thread after the layout exists,
 * and unbind succeeds at most once, leaving every bound fragment field null.
 */
package com.lorvelia.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.RecordPlayImageView;
import com.lorvelia.mh.widget.SleepStandardView;
import com.lorvelia.mh.widget.chart.DaySleepStatusChartView;
import com.lorvelia.mh.widget.chart.SnoreNoiseChartView;

public class DayFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets it to null, which is also how a second unbind is
   * detected.
   */
  private DayFragment target;

  /**
   * Kept only so unbind can remove the click listener set on this view; the same holds for the
   * other four View fields.
   */
  private View layoutChunyuView;

  private View aivSnoringMarkView;

  /**
   * The three record-play layouts are held only here and not in fragment fields, because they are
   * bound for their click and long-click handlers alone.
   */
  private View layoutRecordPlay1View;

  private View layoutRecordPlay2View;

  private View layoutRecordPlay3View;

  /**
   * Each findRequired call throws an IllegalStateException naming the field or method from its
   * description string when the id is absent. A layout missing any of these ids therefore fails
   * here, not later with a null field.
   */
  @UiThread
  public DayFragment_ViewBinding(final DayFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType combines the lookup and the cast; a view of the wrong class also
    // makes it throw with the same description.
    target.dssDayFragment = Utils.findRequiredViewAsType(source, R.id.dss_day_fragment, "field 'dssDayFragment'", DaySleepStatusChartView.class);
    target.aivNoChartData = Utils.findRequiredViewAsType(source, R.id.aiv_no_chart_data, "field 'aivNoChartData'", AppCompatImageView.class);
    target.ssvDeepSleep = Utils.findRequiredViewAsType(source, R.id.ssv_deep_sleep, "field 'ssvDeepSleep'", SleepStandardView.class);
    target.ssvLightSleep = Utils.findRequiredViewAsType(source, R.id.ssv_light_sleep, "field 'ssvLightSleep'", SleepStandardView.class);
    target.ssvAwake = Utils.findRequiredViewAsType(source, R.id.ssv_awake, "field 'ssvAwake'", SleepStandardView.class);
    target.tvDeepSleepDuration = Utils.findRequiredViewAsType(source, R.id.tv_deep_sleep_duration, "field 'tvDeepSleepDuration'", TextView.class);
    target.tvLightSleepDuration = Utils.findRequiredViewAsType(source, R.id.tv_light_sleep_duration, "field 'tvLightSleepDuration'", TextView.class);
    target.tvAwakeDuration = Utils.findRequiredViewAsType(source, R.id.tv_awake_duration, "field 'tvAwakeDuration'", TextView.class);
    target.tvDeepSleepPercent = Utils.findRequiredViewAsType(source, R.id.tv_deep_sleep_percent, "field 'tvDeepSleepPercent'", TextView.class);
    target.tvLightSleepPercent = Utils.findRequiredViewAsType(source, R.id.tv_light_sleep_percent, "field 'tvLightSleepPercent'", TextView.class);
    target.tvAwakePercent = Utils.findRequiredViewAsType(source, R.id.tv_awake_percent, "field 'tvAwakePercent'", TextView.class);
    // Found as a plain View first because it is both stored in a field and given a listener;
    // castView then checks its type, and the raw reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.layout_chunyu, "field 'layoutChunyu' and method 'onViewClicked'");
    target.layoutChunyu = Utils.castView(view, R.id.layout_chunyu, "field 'layoutChunyu'", FrameLayout.class);
    layoutChunyuView = view;
    // The debouncing listener drops clicks that arrive before the re-enable posted by the previous
    // click has run on the main thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every click listener here calls the same fragment method, which has to tell the sources
        // apart by the view's id.
        target.onViewClicked(v);
      }
    });
    target.tvSnoringDuration = Utils.findRequiredViewAsType(source, R.id.tv_snoring_duration, "field 'tvSnoringDuration'", TextView.class);
    target.tvSnoringText = Utils.findRequiredViewAsType(source, R.id.tv_snoring_text, "field 'tvSnoringText'", TextView.class);
    target.tvNoiseDuration = Utils.findRequiredViewAsType(source, R.id.tv_noise_duration, "field 'tvNoiseDuration'", TextView.class);
    target.sncDayFragment = Utils.findRequiredViewAsType(source, R.id.snc_day_fragment, "field 'sncDayFragment'", SnoreNoiseChartView.class);
    target.tvFeatureSnoring = Utils.findRequiredViewAsType(source, R.id.tv_feature_snoring, "field 'tvFeatureSnoring'", TextView.class);
    target.layoutRecord = Utils.findRequiredViewAsType(source, R.id.layout_record, "field 'layoutRecord'", LinearLayout.class);
    target.layoutRecord1 = Utils.findRequiredViewAsType(source, R.id.layout_record_1, "field 'layoutRecord1'", LinearLayout.class);
    target.layoutRecord2 = Utils.findRequiredViewAsType(source, R.id.layout_record_2, "field 'layoutRecord2'", LinearLayout.class);
    target.layoutRecord3 = Utils.findRequiredViewAsType(source, R.id.layout_record_3, "field 'layoutRecord3'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.aiv_snoring_mark, "field 'aivSnoringMark' and method 'onViewClicked'");
    target.aivSnoringMark = Utils.castView(view, R.id.aiv_snoring_mark, "field 'aivSnoringMark'", AppCompatImageView.class);
    aivSnoringMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", ScrollView.class);
    target.tvRecordTime1 = Utils.findRequiredViewAsType(source, R.id.tv_record_time_1, "field 'tvRecordTime1'", TextView.class);
    target.tvRecordTime2 = Utils.findRequiredViewAsType(source, R.id.tv_record_time_2, "field 'tvRecordTime2'", TextView.class);
    target.tvRecordTime3 = Utils.findRequiredViewAsType(source, R.id.tv_record_time_3, "field 'tvRecordTime3'", TextView.class);
    target.rpiRecord1 = Utils.findRequiredViewAsType(source, R.id.rpi_record_1, "field 'rpiRecord1'", RecordPlayImageView.class);
    target.rpiRecord2 = Utils.findRequiredViewAsType(source, R.id.rpi_record_2, "field 'rpiRecord2'", RecordPlayImageView.class);
    target.rpiRecord3 = Utils.findRequiredViewAsType(source, R.id.rpi_record_3, "field 'rpiRecord3'", RecordPlayImageView.class);
    target.aivNoRecordData = Utils.findRequiredViewAsType(source, R.id.aiv_no_record_data, "field 'aivNoRecordData'", AppCompatImageView.class);
    target.tvSleepTime = Utils.findRequiredViewAsType(source, R.id.tv_sleep_time, "field 'tvSleepTime'", TextView.class);
    target.aivSleepTimeStatus = Utils.findRequiredViewAsType(source, R.id.aiv_sleep_time_status, "field 'aivSleepTimeStatus'", AppCompatImageView.class);
    target.tvSleepDuration = Utils.findRequiredViewAsType(source, R.id.tv_sleep_duration, "field 'tvSleepDuration'", TextView.class);
    target.aivSleepDurationStatus = Utils.findRequiredViewAsType(source, R.id.aiv_sleep_duration_status, "field 'aivSleepDurationStatus'", AppCompatImageView.class);
    target.tvAwakeTime = Utils.findRequiredViewAsType(source, R.id.tv_awake_time, "field 'tvAwakeTime'", TextView.class);
    target.aivAwakeTimeStatus = Utils.findRequiredViewAsType(source, R.id.aiv_awake_time_status, "field 'aivAwakeTimeStatus'", AppCompatImageView.class);
    target.tvSnoreDuration = Utils.findRequiredViewAsType(source, R.id.tv_snore_duration, "field 'tvSnoreDuration'", TextView.class);
    target.aivSnoreDurationStatus = Utils.findRequiredViewAsType(source, R.id.aiv_snore_duration_status, "field 'aivSnoreDurationStatus'", AppCompatImageView.class);
    // Bound only for its handlers, so the description names methods and no fragment field is
    // assigned.
    view = Utils.findRequiredView(source, R.id.layout_record_play_1, "method 'onViewClicked' and method 'onViewLongClicked'");
    layoutRecordPlay1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The boolean from onViewLongClicked goes back to Android: true marks the long press as
    // consumed so no click follows on release, false lets the click listener run as well.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onViewLongClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_record_play_2, "method 'onViewClicked' and method 'onViewLongClicked'");
    layoutRecordPlay2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onViewLongClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_record_play_3, "method 'onViewClicked' and method 'onViewLongClicked'");
    layoutRecordPlay3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onViewLongClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DayFragment target = this.target;
    // A second call lands here because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, which goes through the local copy, so the guard above trips
    // on any later call.
    this.target = null;

    // Dropping the fragment's view references lets the old view hierarchy be collected while the
    // fragment instance lives on.
    target.dssDayFragment = null;
    target.aivNoChartData = null;
    target.ssvDeepSleep = null;
    target.ssvLightSleep = null;
    target.ssvAwake = null;
    target.tvDeepSleepDuration = null;
    target.tvLightSleepDuration = null;
    target.tvAwakeDuration = null;
    target.tvDeepSleepPercent = null;
    target.tvLightSleepPercent = null;
    target.tvAwakePercent = null;
    target.layoutChunyu = null;
    target.tvSnoringDuration = null;
    target.tvSnoringText = null;
    target.tvNoiseDuration = null;
    target.sncDayFragment = null;
    target.tvFeatureSnoring = null;
    target.layoutRecord = null;
    target.layoutRecord1 = null;
    target.layoutRecord2 = null;
    target.layoutRecord3 = null;
    target.aivSnoringMark = null;
    target.rootScrollView = null;
    target.tvRecordTime1 = null;
    target.tvRecordTime2 = null;
    target.tvRecordTime3 = null;
    target.rpiRecord1 = null;
    target.rpiRecord2 = null;
    target.rpiRecord3 = null;
    target.aivNoRecordData = null;
    target.tvSleepTime = null;
    target.aivSleepTimeStatus = null;
    target.tvSleepDuration = null;
    target.aivSleepDurationStatus = null;
    target.tvAwakeTime = null;
    target.aivAwakeTimeStatus = null;
    target.tvSnoreDuration = null;
    target.aivSnoreDurationStatus = null;

    // Each anonymous listener holds the fragment, so listeners are removed to stop views that
    // outlive this binding from keeping it reachable.
    layoutChunyuView.setOnClickListener(null);
    layoutChunyuView = null;
    aivSnoringMarkView.setOnClickListener(null);
    aivSnoringMarkView = null;
    layoutRecordPlay1View.setOnClickListener(null);
    layoutRecordPlay1View.setOnLongClickListener(null);
    layoutRecordPlay1View = null;
    layoutRecordPlay2View.setOnClickListener(null);
    layoutRecordPlay2View.setOnLongClickListener(null);
    layoutRecordPlay2View = null;
    layoutRecordPlay3View.setOnClickListener(null);
    layoutRecordPlay3View.setOnLongClickListener(null);
    layoutRecordPlay3View = null;
  }
}
