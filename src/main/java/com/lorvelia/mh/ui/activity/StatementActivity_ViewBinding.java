/*
 * Binds StatementActivity's close icon, WebView and progress bar from the inflated layout with
 * ButterKnife. Debounced clicks on the close icon go to onViewClicked(). unbind clears those
 * fields and the listener, and it may run only once.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvelia.mh.R;

public class StatementActivity_ViewBinding implements Unbinder {
    private StatementActivity target;

    /**
     * Kept so unbind can detach the click listener set on it.
     */
    private View aivActivityRightView;

    @UiThread
    public StatementActivity_ViewBinding(StatementActivity target, View source) {
        this.target = target;

        View view;
        // Found as a View and then cast, because the same object is both the activity field and
        // the click source. A missing id throws with this description.
        view = Utils.findRequiredView(source, R.id.aiv_activity_right, "field 'aivActivityRight' and method 'onViewClicked'");
        target.aivActivityRight = Utils.castView(view, R.id.aiv_activity_right, "field 'aivActivityRight'", AppCompatImageView.class);
        aivActivityRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.webViewStatement = Utils.findRequiredViewAsType(source, R.id.webView_statement, "field 'webViewStatement'", WebView.class);
        target.webLoadProgressBar = Utils.findRequiredViewAsType(source, R.id.web_load_progressBar, "field 'webLoadProgressBar'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatementActivity target = this.target;
        // target is cleared before the fields, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.aivActivityRight = null;
        target.webViewStatement = null;
        target.webLoadProgressBar = null;

        aivActivityRightView.setOnClickListener(null);
        aivActivityRightView = null;
    }
}
