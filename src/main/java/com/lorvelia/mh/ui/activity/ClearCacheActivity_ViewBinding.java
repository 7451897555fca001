/*
 * Attaches a debounced click listener to ClearCacheActivity's confirm button that calls its
 * onViewClicked. The activity has no bound fields, so this binding holds only the target and the
 * button, which unbind needs in order to detach the listener.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;

public class ClearCacheActivity_ViewBinding implements Unbinder {
    private ClearCacheActivity target;
    private View confirmView;

    @UiThread
    public ClearCacheActivity_ViewBinding(ClearCacheActivity target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.tv_confirm_clear, "method 'onViewClicked'");
        confirmView = view;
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
        // This checks the field directly rather than through a local; a second unbind still throws
        // because the first one nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;
            confirmView.setOnClickListener(null);
            confirmView = null;
        }
    }
}
