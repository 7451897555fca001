package com.lorvelia.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.toggle.CommonToggleView;
import com.lorvelia.mh.widget.toggle.TemperatureToggleView;

/**
 * Connects ThreeFragment to its layout: each annotated field is looked up and stored in the
 * fragment, and eight of the views also forward clicks to onViewClicked(View) through debouncing
 * listeners, which suppress rapid repeat clicks. Because all eight share one handler, the fragment
 * tells them apart by view id. unbind clears every field and listener and may be called only once.
 */
public class ThreeFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; it being null signals that unbinding has already
   * happened.
   */
  private ThreeFragment target;

  /**
   * These eight fields keep the clickable views so that unbind can remove their listeners after
   * the fragment's own fields are cleared.
   */
  private View viewCivUserHead;

  private View viewTvUserName;

  private View viewLayoutAccountBind;

  private View viewLayoutHelp;

  private View viewLayoutAbout;

  private View viewLayoutFeedback;

  private View viewLayoutClearCache;

  private View viewTvLogOut;

  @UiThread
  public ThreeFragment_ViewBinding(final ThreeFragment target, View source) {
    this.target = target;

    View view;
    // Clickable views are first found as plain Views and then cast, so one lookup serves both the
    // listener and the typed field; a missing view or a wrong type throws with the description
    // text.
    view = Utils.findRequiredView(source, R.id.civ_user_head, "field 'civUserHead' and method 'onViewClicked'");
    target.civUserHead = Utils.castView(view, R.id.civ_user_head, "field 'civUserHead'", AppCompatImageView.class);
    viewCivUserHead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so onViewClicked can switch on its id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName' and method 'onViewClicked'");
    target.tvUserName = Utils.castView(view, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    viewTvUserName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_account_bind, "field 'layoutAccountBind' and method 'onViewClicked'");
    target.layoutAccountBind = Utils.castView(view, R.id.layout_account_bind, "field 'layoutAccountBind'", RelativeLayout.class);
    viewLayoutAccountBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The two toggles get no click listener here; the fragment attaches its own toggle listener to
    // them in initViews.
    target.ttvSetting = Utils.findRequiredViewAsType(source, R.id.ttv_setting, "field 'ttvSetting'", TemperatureToggleView.class);
    target.layoutTemperature = Utils.findRequiredViewAsType(source, R.id.layout_temperature, "field 'layoutTemperature'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_help, "field 'layoutHelp' and method 'onViewClicked'");
    target.layoutHelp = Utils.castView(view, R.id.layout_help, "field 'layoutHelp'", RelativeLayout.class);
    viewLayoutHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Fields that take no clicks are looked up and cast in a single step.
    target.aivToRight = Utils.findRequiredViewAsType(source, R.id.aiv_to_right, "field 'aivToRight'", AppCompatImageView.class);
    target.aivAppUpdate = Utils.findRequiredViewAsType(source, R.id.aiv_app_update, "field 'aivAppUpdate'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_about, "field 'layoutAbout' and method 'onViewClicked'");
    target.layoutAbout = Utils.castView(view, R.id.layout_about, "field 'layoutAbout'", RelativeLayout.class);
    viewLayoutAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_feedback, "field 'layoutFeedback' and method 'onViewClicked'");
    target.layoutFeedback = Utils.castView(view, R.id.layout_feedback, "field 'layoutFeedback'", RelativeLayout.class);
    viewLayoutFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_clear_cache, "field 'layoutClearCache' and method 'onViewClicked'");
    target.layoutClearCache = Utils.castView(view, R.id.layout_clear_cache, "field 'layoutClearCache'", RelativeLayout.class);
    viewLayoutClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_log_out, "field 'tvLogOut' and method 'onViewClicked'");
    target.tvLogOut = Utils.castView(view, R.id.tv_log_out, "field 'tvLogOut'", TextView.class);
    viewTvLogOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound last; the lookup order does not matter, because every view comes from the same source
    // layout.
    target.rvRecordCache = Utils.findRequiredViewAsType(source, R.id.tv_record_cache, "field 'rvRecordCache'", TextView.class);
    target.ttvBaseUrl = Utils.findRequiredViewAsType(source, R.id.ttv_base_url, "field 'ttvBaseUrl'", CommonToggleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThreeFragment target = this.target;
    // The target is nulled before anything else, so a repeated unbind throws instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields means later access before the next bind hits null rather
    // than the old layout.
    target.civUserHead = null;
    target.tvUserName = null;
    target.layoutAccountBind = null;
    target.ttvSetting = null;
    target.layoutTemperature = null;
    target.layoutHelp = null;
    target.aivToRight = null;
    target.aivAppUpdate = null;
    target.layoutAbout = null;
    target.layoutFeedback = null;
    target.layoutClearCache = null;
    target.tvLogOut = null;
    target.rvRecordCache = null;
    target.ttvBaseUrl = null;

    // Each listener is detached and its reference dropped, so the view hierarchy no longer points
    // back to the fragment.
    viewCivUserHead.setOnClickListener(null);
    viewCivUserHead = null;
    viewTvUserName.setOnClickListener(null);
    viewTvUserName = null;
    viewLayoutAccountBind.setOnClickListener(null);
    viewLayoutAccountBind = null;
    viewLayoutHelp.setOnClickListener(null);
    viewLayoutHelp = null;
    viewLayoutAbout.setOnClickListener(null);
    viewLayoutAbout = null;
    viewLayoutFeedback.setOnClickListener(null);
    viewLayoutFeedback = null;
    viewLayoutClearCache.setOnClickListener(null);
    viewLayoutClearCache = null;
    // This is the last of the eight detach steps; after it, this binding holds no views or target.
    viewTvLogOut.setOnClickListener(null);
    viewTvLogOut = null;
  }
}
