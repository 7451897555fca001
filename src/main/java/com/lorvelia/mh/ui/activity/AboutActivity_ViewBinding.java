/*
 * Connects AboutActivity's fields to views in the inflated layout and routes taps on the update
 * link to onViewClicked. The constructor looks up each required view by id and casts it to
 * TextView. unbind clears those fields and removes the click listener; calling it a second time
 * throws.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Kept so that unbind can later remove the click listener it set.
   */
  private View viewAppUpdate;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.tvVersionNumber = Utils.findRequiredViewAsType(source, R.id.tv_version_number, "field 'tvVersionNumber'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_app_update, "field 'tvAppUpdate' and method 'onViewClicked'");
    target.tvAppUpdate = Utils.castView(view, R.id.tv_app_update, "field 'tvAppUpdate'", TextView.class);
    viewAppUpdate = view;
    // A debouncing listener forwards the tap to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Only one unbind is allowed; target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersionNumber = null;
    target.tvAppUpdate = null;

    // Removing the listener drops its reference to the activity.
    viewAppUpdate.setOnClickListener(null);
    viewAppUpdate = null;
  }
}
