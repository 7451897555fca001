/*
 * Connects AccountBindActivity's fields to views in its layout and sends taps on the six bind
 * buttons to one shared handler. The constructor looks up each required view by id and casts it to
 * its declared type. The six buttons get debouncing click listeners that pass the tapped view to
 * onViewClicked, which tells them apart by view id. The two layout rows are bound only as fields
 * and get no listener. unbind reverses the constructor: it clears the target's fields and removes
 * every listener, and a second call throws.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;

public class AccountBindActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as cleared.
   */
  private AccountBindActivity target;

  /**
   * References to the six clickable views are kept only so that unbind can detach their listeners.
   */
  private View viewBindPhone;

  private View viewBindEmail;

  private View viewBindWeChat;

  private View viewBindWeiBo;

  private View viewBindFacebook;

  private View viewBindTwitter;

  @UiThread
  public AccountBindActivity_ViewBinding(final AccountBindActivity target, View source) {
    this.target = target;

    View view;
    // Each button goes through the same four steps: find the required view, cast it into the
    // field, keep the view, and attach a listener that forwards the tapped view.
    view = Utils.findRequiredView(source, R.id.tv_bind_phone, "field 'tvBindPhone' and method 'onViewClicked'");
    target.tvBindPhone = Utils.castView(view, R.id.tv_bind_phone, "field 'tvBindPhone'", TextView.class);
    viewBindPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed along because onViewClicked chooses its branch by view id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_email, "field 'tvBindEmail' and method 'onViewClicked'");
    target.tvBindEmail = Utils.castView(view, R.id.tv_bind_email, "field 'tvBindEmail'", TextView.class);
    viewBindEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_weChat, "field 'tvBindWeChat' and method 'onViewClicked'");
    target.tvBindWeChat = Utils.castView(view, R.id.tv_bind_weChat, "field 'tvBindWeChat'", TextView.class);
    viewBindWeChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_weiBo, "field 'tvBindWeiBo' and method 'onViewClicked'");
    target.tvBindWeiBo = Utils.castView(view, R.id.tv_bind_weiBo, "field 'tvBindWeiBo'", TextView.class);
    viewBindWeiBo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_facebook, "field 'tvBindFacebook' and method 'onViewClicked'");
    target.tvBindFacebook = Utils.castView(view, R.id.tv_bind_facebook, "field 'tvBindFacebook'", TextView.class);
    viewBindFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bind_twitter, "field 'tvBindTwitter' and method 'onViewClicked'");
    target.tvBindTwitter = Utils.castView(view, R.id.tv_bind_twitter, "field 'tvBindTwitter'", TextView.class);
    viewBindTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These two rows are looked up by type without a listener; the activity only toggles their
    // visibility in onResume.
    target.layoutBindPhone = Utils.findRequiredViewAsType(source, R.id.layout_bind_phone, "field 'layoutBindPhone'", RelativeLayout.class);
    target.layoutBindWeChat = Utils.findRequiredViewAsType(source, R.id.layout_bind_weChat, "field 'layoutBindWeChat'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountBindActivity target = this.target;
    // Guards against unbinding twice, since target is nulled right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbinding.
    target.tvBindPhone = null;
    target.tvBindEmail = null;
    target.tvBindWeChat = null;
    target.tvBindWeiBo = null;
    target.tvBindFacebook = null;
    target.tvBindTwitter = null;
    target.layoutBindPhone = null;
    target.layoutBindWeChat = null;

    // Every listener is removed before its reference is dropped, so the views no longer hold the
    // activity.
    viewBindPhone.setOnClickListener(null);
    viewBindPhone = null;
    viewBindEmail.setOnClickListener(null);
    viewBindEmail = null;
    viewBindWeChat.setOnClickListener(null);
    viewBindWeChat = null;
    viewBindWeiBo.setOnClickListener(null);
    viewBindWeiBo = null;
    viewBindFacebook.setOnClickListener(null);
    viewBindFacebook = null;
    viewBindTwitter.setOnClickListener(null);
    viewBindTwitter = null;
  }
}
