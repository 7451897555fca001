/*
 * Binds TestActivity's sciTest field to the required view sci_test and throws if it is missing.
 * unbind clears that field once; a second call throws because target is already null.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.SmartCodeInputView;

public class TestActivity_ViewBinding implements Unbinder {
    private TestActivity target;

    @UiThread
    public TestActivity_ViewBinding(TestActivity target, View source) {
        this.target = target;

        target.sciTest = Utils.findRequiredViewAsType(source, R.id.sci_test, "field 'sciTest'", SmartCodeInputView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TestActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sciTest = null;
    }
}
