/*
 * Connects LoginRegisterActivity's five view fields and its six clickable views to views found in
 * source, and reverses that in unbind. Each clickable view gets its own debouncing listener that
 * passes the clicked view to onViewClicked, which tells them apart by id. tv_statement and
 * aiv_weChart are both fields and click targets. tv_guest_sign and the other three platform icons
 * are only click targets, and they are kept in private fields so that unbind can remove their
 * listeners.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;

public class LoginRegisterActivity_ViewBinding implements Unbinder {
    private LoginRegisterActivity target;

    /**
     * Each of these holds one click target, kept only so unbind can clear its listener.
     */
    private View viewTvStatement;

    private View viewAivWeChart;

    private View viewTvGuestSign;

    private View viewAivSina;

    private View viewAivFacebook;

    private View viewAivTwitter;

    @UiThread
    public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target, View source) {
        this.target = target;

        View view;
        // Views that are only fields are found and cast in a single step.
        target.tlLoginRegister = Utils.findRequiredViewAsType(source, R.id.tl_login_register, "field 'tlLoginRegister'", TabLayout.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
        target.vpLoginRegister = Utils.findRequiredViewAsType(source, R.id.vp_login_register, "field 'vpLoginRegister'", ViewPager.class);
        // A view that is both a field and a click target is found once, cast into the field, and
        // reused for the listener.
        view = Utils.findRequiredView(source, R.id.tv_statement, "field 'tvStatement' and method 'onViewClicked'");
        target.tvStatement = Utils.castView(view, R.id.tv_statement, "field 'tvStatement'", TextView.class);
        viewTvStatement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on because onViewClicked switches on its id.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.aiv_weChart, "field 'aivWeChart' and method 'onViewClicked'");
        target.aivWeChart = Utils.castView(view, R.id.aiv_weChart, "field 'aivWeChart'", AppCompatImageView.class);
        viewAivWeChart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The guest button has no field, so only its listener is set.
        view = Utils.findRequiredView(source, R.id.tv_guest_sign, "method 'onViewClicked'");
        viewTvGuestSign = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.aiv_sina, "method 'onViewClicked'");
        viewAivSina = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.aiv_facebook, "method 'onViewClicked'");
        viewAivFacebook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.aiv_twitter, "method 'onViewClicked'");
        viewAivTwitter = view;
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
        LoginRegisterActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding views after unbinding.
        target.tlLoginRegister = null;
        target.tvError = null;
        target.vpLoginRegister = null;
        target.tvStatement = null;
        target.aivWeChart = null;

        // Each listener is cleared so these views stop calling back into the activity.
        viewTvStatement.setOnClickListener(null);
        viewTvStatement = null;
        viewAivWeChart.setOnClickListener(null);
        viewAivWeChart = null;
        viewTvGuestSign.setOnClickListener(null);
        viewTvGuestSign = null;
        viewAivSina.setOnClickListener(null);
        viewAivSina = null;
        viewAivFacebook.setOnClickListener(null);
        viewAivFacebook = null;
        viewAivTwitter.setOnClickListener(null);
        viewAivTwitter = null;
    }
}
