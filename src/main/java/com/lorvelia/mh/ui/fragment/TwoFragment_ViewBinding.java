/*
 * Connects TwoFragment to its layout: each required view is found by id, cast to its field's type
 * and stored in the fragment, and three clickable views forward clicks to onViewClicked. unbind
 * reverses this by nulling the fields and detaching the listeners, and it may run only once per
 * binder.
 */
package com.lorvelia.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.CircleImageView;
import com.lorvelia.mh.widget.MTabLayout;
import com.lorvelia.mh.widget.pop.LoopTimeLayout;

public class TwoFragment_ViewBinding implements Unbinder {
  private TwoFragment target;

  /**
   * Kept only so unbind can remove the click listeners; aiv_main_mark has no fragment field, only
   * the click handler.
   */
  private View aivAlarmSetView;
  private View tvStartSleepView;
  private View aivMainMarkView;

  @UiThread
  public TwoFragment_ViewBinding(final TwoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is missing from the layout,
    // quoting the given field and method description.
    view = Utils.findRequiredView(source, R.id.aiv_alarm_set, "field 'aivAlarmSet' and method 'onViewClicked'");
    target.aivAlarmSet = Utils.castView(view, R.id.aiv_alarm_set, "field 'aivAlarmSet'", AppCompatImageView.class);
    aivAlarmSetView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it after the
    // first, so a fast double tap triggers onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // findRequiredViewAsType combines lookup and cast; a view of the wrong class fails with
    // IllegalStateException.
    target.isCardBackground = Utils.findRequiredViewAsType(source, R.id.is_card_background, "field 'isCardBackground'", AppCompatImageView.class);
    target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_current_time, "field 'tvCurrentTime'", TextView.class);
    target.civUserHead = Utils.findRequiredViewAsType(source, R.id.civ_user_head, "field 'civUserHead'", CircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_start_sleep, "field 'tvStartSleep' and method 'onViewClicked'");
    target.tvStartSleep = Utils.castView(view, R.id.tv_start_sleep, "field 'tvStartSleep'", TextView.class);
    tvStartSleepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ltlAlarmSet = Utils.findRequiredViewAsType(source, R.id.ltl_alarm_set, "field 'ltlAlarmSet'", LoopTimeLayout.class);
    target.mtlAlarmDetect = Utils.findRequiredViewAsType(source, R.id.mtl_alarm_detect, "field 'mtlAlarmDetect'", MTabLayout.class);
    view = Utils.findRequiredView(source, R.id.aiv_main_mark, "method 'onViewClicked'");
    aivMainMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TwoFragment target = this.target;
    // Clearing target first makes a second call fail here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment's view fields are null, which is why its bus handler checks
    // tvCurrentTime before use.
    target.aivAlarmSet = null;
    target.isCardBackground = null;
    target.tvCurrentTime = null;
    target.civUserHead = null;
    target.tvUserName = null;
    target.tvStartSleep = null;
    target.ltlAlarmSet = null;
    target.mtlAlarmDetect = null;

    // Listeners are detached so the views no longer reach the fragment through the click
    // callbacks.
    aivAlarmSetView.setOnClickListener(null);
    aivAlarmSetView = null;
    tvStartSleepView.setOnClickListener(null);
    tvStartSleepView = null;
    aivMainMarkView.setOnClickListener(null);
    aivMainMarkView = null;
  }
}
