/*
 * Connects FindBackPasswordActivity's annotated fields and its Next click handler to views found
 * inside source, and undoes that in unbind. The constructor fills tvError and etAccount, then
 * wires tv_next to onViewClicked through a debouncing listener; unbind nulls the fields and the
 * listener and can run only once.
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

public class FindBackPasswordActivity_ViewBinding implements Unbinder {
    private FindBackPasswordActivity target;

    private View viewTvNext;

    @UiThread
    public FindBackPasswordActivity_ViewBinding(final FindBackPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", CustomUnderlineEditText.class);
        // tv_next has no field in the activity, so the view is kept in viewTvNext only so its
        // listener can be cleared later.
        view = Utils.findRequiredView(source, R.id.tv_next, "method 'onViewClicked'");
        viewTvNext = view;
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
        FindBackPasswordActivity target = this.target;
        // target doubles as the bound flag: a second unbind finds it null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvError = null;
        target.etAccount = null;

        viewTvNext.setOnClickListener(null);
        viewTvNext = null;
    }
}
