/*
 * Binds VerifyPhoneEmailActivity to its layout. The constructor looks up five views by id into the
 * activity's fields and routes clicks on the send and next views to onViewClicked through
 * ButterKnife's debouncing listeners. unbind reverses this by nulling the fields and removing both
 * listeners.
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
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

public class VerifyPhoneEmailActivity_ViewBinding implements Unbinder {
  private VerifyPhoneEmailActivity target;

  private View sendView;

  private View nextView;

  @UiThread
  public VerifyPhoneEmailActivity_ViewBinding(VerifyPhoneEmailActivity target, View source) {
    this.target = target;

    View view;
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.etVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'etVerificationCode'", CustomUnderlineEditText.class);
    target.tvWaitForCode = Utils.findRequiredViewAsType(source, R.id.tv_wait_for_code, "field 'tvWaitForCode'", TextView.class);
    // tv_send is both a field and a click target, so one lookup serves both and the view is kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'tvSend' and method 'onViewClicked'");
    target.tvSend = Utils.castView(view, R.id.tv_send, "field 'tvSend'", TextView.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // tv_next has no field; it is kept only so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.tv_next, "method 'onViewClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyPhoneEmailActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvError = null;
    target.tvAccount = null;
    target.etVerificationCode = null;
    target.tvWaitForCode = null;
    target.tvSend = null;

    // Removing the listeners drops the views' references to the binding, and through it to the
    // activity.
    sendView.setOnClickListener(null);
    sendView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
