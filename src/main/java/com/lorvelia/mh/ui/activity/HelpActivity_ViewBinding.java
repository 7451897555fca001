/*
 * Connects HelpActivity's close icon, pager and indicator fields to views found in source, and
 * routes clicks on the close icon to onViewClicked through a debouncing listener. unbind clears
 * the three fields, detaches that listener and can run only once.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.CustomIndicator;

public class HelpActivity_ViewBinding implements Unbinder {
    private HelpActivity target;

    private View viewAivActivityRight;

    @UiThread
    public HelpActivity_ViewBinding(final HelpActivity target, View source) {
        this.target = target;

        View view;
        // The close icon is both a field and a click target, so it is looked up once as a plain
        // View, cast for the field, and kept for unbinding.
        view = Utils.findRequiredView(source, R.id.aiv_activity_right, "field 'aivActivityRight' and method 'onViewClicked'");
        target.aivActivityRight = Utils.castView(view, R.id.aiv_activity_right, "field 'aivActivityRight'", AppCompatImageView.class);
        viewAivActivityRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.vpHelp = Utils.findRequiredViewAsType(source, R.id.vp_help, "field 'vpHelp'", ViewPager.class);
        target.ciHelp = Utils.findRequiredViewAsType(source, R.id.ci_help, "field 'ciHelp'", CustomIndicator.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HelpActivity target = this.target;
        // A null target means unbind already ran, so a repeat call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.aivActivityRight = null;
        target.vpHelp = null;
        target.ciHelp = null;

        // Clearing the listener drops its reference to the activity, which it holds through the
        // final target parameter.
        viewAivActivityRight.setOnClickListener(null);
        viewAivActivityRight = null;
    }
}
