/*
 * Binds OneFragment's view fields to views in a layout root and sends clicks from five views to
 * the fragment's onViewClicked. The constructor finds each required id, casts it to the field's
 * type and assigns it. The clickable views are also kept here so unbind can detach their
 * listeners. unbind sets each field it assigned to null, removes those listeners and throws if
 * called a second time.
 */
package com.lorvelia.mh.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.CircleImageView;
import com.lorvelia.mh.widget.EvaluateView;
import com.lorvelia.mh.widget.scrollVp.ScrollableLayout;

public class OneFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated call is caught.
   */
  private OneFragment target;

  /**
   * This and the next four fields exist only so unbind can remove their click listeners.
   */
  private View previousView;

  private View nextView;

  private View toTopView;

  private View refreshView;

  /**
   * The user score layout has no field on the fragment; it is bound only for its click.
   */
  private View userScoreLayout;

  /**
   * Must run on the UI thread. Every id below has to exist in source with the expected type, or
   * the lookup throws using the quoted field description.
   */
  @UiThread
  public OneFragment_ViewBinding(final OneFragment target, View source) {
    this.target = target;

    View view;
    target.tlFragmentOne = Utils.findRequiredViewAsType(source, R.id.tl_fragment_one, "field 'tlFragmentOne'", TabLayout.class);
    // The previous and next arrows are looked up untyped, stored both on the fragment and in this
    // class, and given a listener.
    view = Utils.findRequiredView(source, R.id.aiv_previous, "field 'aivPrevious' and method 'onViewClicked'");
    target.aivPrevious = Utils.castView(view, R.id.aiv_previous, "field 'aivPrevious'", AppCompatImageView.class);
    previousView = view;
    // All five listeners call the same onViewClicked with the clicked view, so the fragment has to
    // tell them apart by id. The debouncing listener drops a click that arrives while another one
    // is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvSelectDate = Utils.findRequiredViewAsType(source, R.id.tv_select_date, "field 'tvSelectDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.aiv_next, "field 'aivNext' and method 'onViewClicked'");
    target.aivNext = Utils.castView(view, R.id.aiv_next, "field 'aivNext'", AppCompatImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.civUserHead = Utils.findRequiredViewAsType(source, R.id.civ_user_head, "field 'civUserHead'", CircleImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvDefeatUsers = Utils.findRequiredViewAsType(source, R.id.tv_defeat_users, "field 'tvDefeatUsers'", TextView.class);
    target.tvEvaluateScore = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_score, "field 'tvEvaluateScore'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    target.evUserEvaluate = Utils.findRequiredViewAsType(source, R.id.ev_user_evaluate, "field 'evUserEvaluate'", EvaluateView.class);
    // Views without clicks: the header frame, the pager, the scrollable container and the
    // swipe-refresh layout.
    target.topView = Utils.findRequiredViewAsType(source, R.id.top_view, "field 'topView'", FrameLayout.class);
    target.vpFragmentOne = Utils.findRequiredViewAsType(source, R.id.vp_fragment_one, "field 'vpFragmentOne'", ViewPager.class);
    target.slFragmentOne = Utils.findRequiredViewAsType(source, R.id.sl_fragment_one, "field 'slFragmentOne'", ScrollableLayout.class);
    target.srlFragmentOne = Utils.findRequiredViewAsType(source, R.id.srl_fragment_one, "field 'srlFragmentOne'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.aiv_to_top, "field 'aivToTop' and method 'onViewClicked'");
    target.aivToTop = Utils.castView(view, R.id.aiv_to_top, "field 'aivToTop'", AppCompatImageView.class);
    toTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvTipRefresh = Utils.findRequiredViewAsType(source, R.id.tv_tip_refresh, "field 'mTvTipRefresh'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'mIvRefresh' and method 'onViewClicked'");
    target.mIvRefresh = Utils.castView(view, R.id.iv_refresh, "field 'mIvRefresh'", AppCompatImageView.class);
    refreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mLlRefresh = Utils.findRequiredViewAsType(source, R.id.ll_refresh, "field 'mLlRefresh'", LinearLayout.class);
    // Looked up only for its listener, so no cast is done.
    view = Utils.findRequiredView(source, R.id.layout_user_score, "method 'onViewClicked'");
    userScoreLayout = view;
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
    // Reading the target into a local first lets this.target be cleared before the fields are.
    OneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the fragment's bound fields are null and must not be used until a new
    // binding is made.
    target.tlFragmentOne = null;
    target.aivPrevious = null;
    target.tvSelectDate = null;
    target.aivNext = null;
    target.civUserHead = null;
    target.tvUserName = null;
    target.tvDefeatUsers = null;
    target.tvEvaluateScore = null;
    target.tvScore = null;
    target.evUserEvaluate = null;
    target.topView = null;
    target.vpFragmentOne = null;
    target.slFragmentOne = null;
    target.srlFragmentOne = null;
    target.aivToTop = null;
    target.mTvTipRefresh = null;
    target.mIvRefresh = null;
    target.mLlRefresh = null;

    // Each stored view loses its listener first, and then its reference is dropped.
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    toTopView.setOnClickListener(null);
    toTopView = null;
    refreshView.setOnClickListener(null);
    refreshView = null;
    userScoreLayout.setOnClickListener(null);
    userScoreLayout = null;
  }
}
