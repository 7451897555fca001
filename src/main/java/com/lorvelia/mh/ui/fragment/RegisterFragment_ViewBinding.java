/*
 * Connects RegisterFragment to its layout: the two input fields are looked up and stored in the
 * fragment, and the register button is wired to onViewClicked through a debouncing listener that
 * suppresses rapid repeat clicks. unbind reverses this and may be called only once.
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

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * The register button is kept here so that unbind can detach its click listener.
   */
  private View viewTvRegister;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // If a view is missing from the layout or has the wrong type, these lookups throw, naming the
    // field in the message.
    target.aetRegisterAccount = Utils.findRequiredViewAsType(source, R.id.aet_register_account, "field 'aetRegisterAccount'", CustomUnderlineEditText.class);
    target.aetRegisterPassword = Utils.findRequiredViewAsType(source, R.id.aet_register_password, "field 'aetRegisterPassword'", CustomUnderlineEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "method 'onViewClicked'");
    viewTvRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // The target is cleared first, so a second unbind call throws instead of touching views that
    // have already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aetRegisterAccount = null;
    target.aetRegisterPassword = null;

    viewTvRegister.setOnClickListener(null);
    viewTvRegister = null;
  }
}
