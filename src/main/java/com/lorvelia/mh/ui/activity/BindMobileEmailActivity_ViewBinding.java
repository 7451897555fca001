/*
 * Binds BindMobileEmailActivity's five view fields to the layout under source and routes taps on
 * the next button to its no-argument onViewClicked. Only the next button gets a listener, so it
 * alone is kept here for unbind to detach.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

public class BindMobileEmailActivity_ViewBinding implements Unbinder {
    private BindMobileEmailActivity target;
    private View nextView;

    @UiThread
    public BindMobileEmailActivity_ViewBinding(BindMobileEmailActivity target, View source) {
        this.target = target;

        target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
        target.tvActTitle = Utils.findRequiredViewAsType(source, R.id.tv_act_title, "field 'tvActTitle'", TextView.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", CustomUnderlineEditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", CustomUnderlineEditText.class);
        target.space = Utils.findRequiredViewAsType(source, R.id.space, "field 'space'", Space.class);
        // The next button has no activity field; it is looked up only to attach the debounced
        // click listener, and a missing id throws at bind time.
        View view = Utils.findRequiredView(source, R.id.tv_next, "method 'onViewClicked'");
        nextView = view;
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
        // A second unbind finds target null and throws IllegalStateException.
        BindMobileEmailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tvError = null;
            target.tvActTitle = null;
            target.etAccount = null;
            target.etPassword = null;
            target.space = null;
            // Detaching the listener stops later taps from reaching an activity whose fields are
            // already null.
            this.nextView.setOnClickListener(null);
            this.nextView = null;
        }
    }
}
