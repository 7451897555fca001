/*
 * Copies the monitor record screen's views from the inflated layout into the activity's fields and
 * routes taps on sv_recording to the activity's onViewClicked. The constructor has to run on the
 * UI thread, once the layout has been inflated. unbind reverses the work: it nulls every field it
 * set and removes the click listener. After that, the binding is spent.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.OscilloscopeView;
import com.lorvelia.mh.widget.SnoozeView;
import com.lorvelia.mh.widget.drop.CustomDropView;

public class MonitorRecordActivity_ViewBinding implements Unbinder {
    private MonitorRecordActivity target;

    /**
     * Keeps the clickable view separately so unbind can still remove its listener after the
     * target's fields have been nulled.
     */
    private View svRecordingView;

    @UiThread
    public MonitorRecordActivity_ViewBinding(final MonitorRecordActivity target, View source) {
        this.target = target;

        View view;
        target.aivWeatherIcon = Utils.findRequiredViewAsType(source, R.id.aiv_weather_icon, "field 'aivWeatherIcon'", AppCompatImageView.class);
        target.tvCurrTemp = Utils.findRequiredViewAsType(source, R.id.tv_curr_temp, "field 'tvCurrTemp'", TextView.class);
        target.tvWindSpeed = Utils.findRequiredViewAsType(source, R.id.tv_wind_speed, "field 'tvWindSpeed'", TextView.class);
        target.tvWeatherHumidity = Utils.findRequiredViewAsType(source, R.id.tv_weather_humidity, "field 'tvWeatherHumidity'", TextView.class);
        target.tvWeatherCity = Utils.findRequiredViewAsType(source, R.id.tv_weather_city, "field 'tvWeatherCity'", TextView.class);
        target.tvAlarmClock = Utils.findRequiredViewAsType(source, R.id.tv_alarm_clock, "field 'tvAlarmClock'", TextView.class);
        target.tvAlarmTimePeriod = Utils.findRequiredViewAsType(source, R.id.tv_alarm_time_period, "field 'tvAlarmTimePeriod'", TextView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
        target.ovRecording = Utils.findRequiredViewAsType(source, R.id.ov_recording, "field 'ovRecording'", OscilloscopeView.class);
        // A required lookup throws if the layout lacks this id, and the description string names
        // the field and method in that error message.
        view = Utils.findRequiredView(source, R.id.sv_recording, "field 'svRecording' and method 'onViewClicked'");
        target.svRecording = Utils.castView(view, R.id.sv_recording, "field 'svRecording'", SnoozeView.class);
        svRecordingView = view;
        // ButterKnife's debouncing listener drops repeat clicks that arrive before the previous
        // click has been handled, so onViewClicked does not fire twice for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.cdvContainer = Utils.findRequiredViewAsType(source, R.id.cdv_container, "field 'cdvContainer'", CustomDropView.class);
        target.mLl = Utils.findRequiredViewAsType(source, R.id.ll, "field 'mLl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MonitorRecordActivity target = this.target;
        // Clearing target first makes unbind single-use, and a second call fails here instead of
        // nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.aivWeatherIcon = null;
        target.tvCurrTemp = null;
        target.tvWindSpeed = null;
        target.tvWeatherHumidity = null;
        target.tvWeatherCity = null;
        target.tvAlarmClock = null;
        target.tvAlarmTimePeriod = null;
        target.tvCurrentTime = null;
        target.ovRecording = null;
        target.svRecording = null;
        target.cdvContainer = null;
        target.mLl = null;

        // Removing the listener matters because the anonymous listener captures the activity, and
        // the view would otherwise keep it reachable after unbinding.
        svRecordingView.setOnClickListener(null);
        svRecordingView = null;
    }
}
