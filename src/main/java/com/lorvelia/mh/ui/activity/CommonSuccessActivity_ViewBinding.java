/*
 * Binds CommonSuccessActivity's image and text views from the layout under source and clears them
 * on unbind. No click listeners are involved, so nothing besides the target is stored here.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;

public class CommonSuccessActivity_ViewBinding implements Unbinder {
    private CommonSuccessActivity target;

    @UiThread
    public CommonSuccessActivity_ViewBinding(CommonSuccessActivity target, View source) {
        this.target = target;

        // If either view is missing or has another type, construction throws
        // IllegalStateException.
        target.aivSuccessImage = Utils.findRequiredViewAsType(source, R.id.aic_success_image, "field 'aivSuccessImage'", AppCompatImageView.class);
        target.tvSuccessText = Utils.findRequiredViewAsType(source, R.id.tv_success_text, "field 'tvSuccessText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind sees null here and throws.
        CommonSuccessActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.aivSuccessImage = null;
            target.tvSuccessText = null;
        }
    }
}
