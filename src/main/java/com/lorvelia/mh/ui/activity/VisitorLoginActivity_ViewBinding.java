/*
 * Binds VisitorLoginActivity's view fields to views found in the given source view and routes taps
 * on the refresh and login views to onViewClicked. unbind reverses this by nulling the fields and
 * removing the click listeners. It can run only once, because the first call clears target.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.SmartCodeInputView;

/**
 * VisitorLoginActivity类的视图绑定类
 */
public class VisitorLoginActivity_ViewBinding implements Unbinder {
  private VisitorLoginActivity target;

  /**
   * The clicked views are kept here so that unbind can remove their listeners after the target's
   * fields are nulled.
   */
  private View viewLoginIn;

  private View viewReacquire;

  @UiThread
  public VisitorLoginActivity_ViewBinding(final VisitorLoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description when an id is absent from the layout, so
    // a missing view fails at bind time instead of later.
    target.aivVerifyImage = Utils.findRequiredViewAsType(source, R.id.aiv_verify_image, "field 'aivVerifyImage'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_reacquire, "field 'tvReacquire' and method 'onViewClicked'");
    target.tvReacquire = Utils.castView(view, R.id.tv_reacquire, "field 'tvReacquire'", TextView.class);
    viewReacquire = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap on refresh triggers one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.sciGuestSign = Utils.findRequiredViewAsType(source, R.id.sci_guest_sign, "field 'sciGuestSign'", SmartCodeInputView.class);
    view = Utils.findRequiredView(source, R.id.tv_login_in, "field 'tvLoginIn' and method 'onViewClicked'");
    target.tvLoginIn = Utils.castView(view, R.id.tv_login_in, "field 'tvLoginIn'", TextView.class);
    viewLoginIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitorLoginActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aivVerifyImage = null;
    target.tvReacquire = null;
    target.sciGuestSign = null;
    target.tvLoginIn = null;
    target.tvError = null;

    viewReacquire.setOnClickListener(null);
    viewReacquire = null;
    viewLoginIn.setOnClickListener(null);
    viewLoginIn = null;
  }
}
