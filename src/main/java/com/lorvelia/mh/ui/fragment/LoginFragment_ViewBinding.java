/*
 * Binds a LoginFragment to its layout with Butter Knife. The constructor stores the two edit
 * fields in the fragment and routes debounced clicks on the forgot-password and login views to
 * onViewClicked. It keeps those two views so unbind can detach their listeners. unbind clears the
 * fields and listeners and throws if called again.
 */
package com.lorvelia.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Held only for unbind; the fragment has no field for either clickable view.
   */
  private View tvForgetPasswordView;

  private View tvLoginInView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.aetLoginAccount = Utils.findRequiredViewAsType(source, R.id.aet_login_account, "field 'aetLoginAccount'", CustomUnderlineEditText.class);
    target.aetLoginPassword = Utils.findRequiredViewAsType(source, R.id.aet_login_password, "field 'aetLoginPassword'", CustomUnderlineEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_forget_password, "method 'onViewClicked'");
    tvForgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_in, "method 'onViewClicked'");
    tvLoginInView = view;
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
    LoginFragment target = this.target;
    // target is nulled on the first call, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aetLoginAccount = null;
    target.aetLoginPassword = null;

    tvForgetPasswordView.setOnClickListener(null);
    tvForgetPasswordView = null;
    tvLoginInView.setOnClickListener(null);
    tvLoginInView = null;
  }
}
