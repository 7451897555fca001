/*
 * Binds MainActivity's three tab image views from a source view and routes their clicks to
 * onViewClicked; unbind clears the fields and listeners again.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * The tab views are kept so that unbind can remove their click listeners.
     */
    private View tabOneView;
    private View tabTwoView;
    private View tabThreeView;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // The description names the field and method in the error thrown when the id is absent
        // from source.
        view = Utils.findRequiredView(source, R.id.aiv_tab_one, "field 'aivTabOne' and method 'onViewClicked'");
        target.aivTabOne = Utils.castView(view, R.id.aiv_tab_one, "field 'aivTabOne'", AppCompatImageView.class);
        tabOneView = view;
        // Clicks pass through a debouncing listener before reaching onViewClicked with the clicked
        // view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.aiv_tab_two, "field 'aivTabTwo' and method 'onViewClicked'");
        target.aivTabTwo = Utils.castView(view, R.id.aiv_tab_two, "field 'aivTabTwo'", AppCompatImageView.class);
        tabTwoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.aiv_tab_three, "field 'aivTabThree' and method 'onViewClicked'");
        target.aivTabThree = Utils.castView(view, R.id.aiv_tab_three, "field 'aivTabThree'", AppCompatImageView.class);
        tabThreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target is cleared first, so a second unbind call throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.aivTabOne = null;
        target.aivTabTwo = null;
        target.aivTabThree = null;

        tabOneView.setOnClickListener(null);
        tabOneView = null;
        tabTwoView.setOnClickListener(null);
        tabTwoView = null;
        tabThreeView.setOnClickListener(null);
        tabThreeView = null;
    }
}
