/*
 * Connects AlarmSetActivity's annotated view fields and its single click handler to the views of
 * an inflated layout, and undoes that link on unbind. The constructor looks up each required view
 * under source and assigns it to the activity's package-visible field. For the seven clickable
 * views it also installs a debounced listener that forwards to target.onViewClicked with the
 * tapped view. Those seven views are kept here as well, so unbind can detach their listeners. The
 * four toggle views get no listener and are held only through the activity. Construction must come
 * before any use of the fields, and unbind may run only once.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.toggle.CommonToggleView;

public class AlarmSetActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as already cleared.
     */
    private AlarmSetActivity target;
    /**
     * These seven view fields exist only so unbind can remove the click listeners installed in the
     * constructor, after the activity's own fields have been nulled.
     */
    private View layoutRingSelectView;
    private View napFiveView;
    private View napTenView;
    private View napTwentyView;
    private View awakeTenView;
    private View awakeTwentyView;
    private View awakeThirtyView;

    @UiThread
    public AlarmSetActivity_ViewBinding(AlarmSetActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException with the quoted description if the
        // id is absent from source or the view has another type, so a layout change fails at bind
        // time rather than later as a null field.
        target.tvRingName = Utils.findRequiredViewAsType(source, R.id.tv_ring_name, "field 'tvRingName'", TextView.class);
        // Reused for each clickable view: it is found once untyped, cast into the activity field,
        // stored here, then given a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.layout_ring_select, "field 'layoutRingSelect' and method 'onViewClicked'");
        target.layoutRingSelect = Utils.castView(view, R.id.layout_ring_select, "field 'layoutRingSelect'", RelativeLayout.class);
        layoutRingSelectView = view;
        // DebouncingOnClickListener drops a repeated click that arrives before the previous one
        // has finished dispatching, so a double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All seven listeners forward to the same method; the passed view, whose id is one
                // of the seven bound here, is the only thing telling the handler which one was
                // tapped.
                target.onViewClicked(v);
            }
        });
        // Toggle views are bound as fields only, with no listener installed here.
        target.ctvVibration = Utils.findRequiredViewAsType(source, R.id.ctv_vibration, "field 'ctvVibration'", CommonToggleView.class);
        target.ctvNap = Utils.findRequiredViewAsType(source, R.id.ctv_nap, "field 'ctvNap'", CommonToggleView.class);
        view = Utils.findRequiredView(source, R.id.tv_nap_five, "field 'tvNapFive' and method 'onViewClicked'");
        target.tvNapFive = Utils.castView(view, R.id.tv_nap_five, "field 'tvNapFive'", TextView.class);
        napFiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_nap_ten, "field 'tvNapTen' and method 'onViewClicked'");
        target.tvNapTen = Utils.castView(view, R.id.tv_nap_ten, "field 'tvNapTen'", TextView.class);
        napTenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_nap_twenty, "field 'tvNapTwenty' and method 'onViewClicked'");
        target.tvNapTwenty = Utils.castView(view, R.id.tv_nap_twenty, "field 'tvNapTwenty'", TextView.class);
        napTwentyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ctvSmartAwake = Utils.findRequiredViewAsType(source, R.id.ctv_smart_awake, "field 'ctvSmartAwake'", CommonToggleView.class);
        view = Utils.findRequiredView(source, R.id.tv_awake_ten, "field 'tvAwakeTen' and method 'onViewClicked'");
        target.tvAwakeTen = Utils.castView(view, R.id.tv_awake_ten, "field 'tvAwakeTen'", TextView.class);
        awakeTenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_awake_twenty, "field 'tvAwakeTwenty' and method 'onViewClicked'");
        target.tvAwakeTwenty = Utils.castView(view, R.id.tv_awake_twenty, "field 'tvAwakeTwenty'", TextView.class);
        awakeTwentyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_awake_thirty, "field 'tvAwakeThirty' and method 'onViewClicked'");
        target.tvAwakeThirty = Utils.castView(view, R.id.tv_awake_thirty, "field 'tvAwakeThirty'", TextView.class);
        awakeThirtyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ctvRecord = Utils.findRequiredViewAsType(source, R.id.ctv_record, "field 'ctvRecord'", CommonToggleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Read into a local so the activity's fields can still be cleared after this.target is
        // nulled; a second call finds null and throws.
        AlarmSetActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tvRingName = null;
            target.layoutRingSelect = null;
            target.ctvVibration = null;
            target.ctvNap = null;
            target.tvNapFive = null;
            target.tvNapTen = null;
            target.tvNapTwenty = null;
            target.ctvSmartAwake = null;
            target.tvAwakeTen = null;
            target.tvAwakeTwenty = null;
            target.tvAwakeThirty = null;
            target.ctvRecord = null;
            // Detaching the listeners stops these views, which may outlive the binding, from
            // calling into the activity after unbind.
            this.layoutRingSelectView.setOnClickListener(null);
            this.layoutRingSelectView = null;
            this.napFiveView.setOnClickListener(null);
            this.napFiveView = null;
            this.napTenView.setOnClickListener(null);
            this.napTenView = null;
            this.napTwentyView.setOnClickListener(null);
            this.napTwentyView = null;
            this.awakeTenView.setOnClickListener(null);
            this.awakeTenView = null;
            this.awakeTwentyView.setOnClickListener(null);
            this.awakeTwentyView = null;
            this.awakeThirtyView.setOnClickListener(null);
            this.awakeThirtyView = null;
        }
    }
}
