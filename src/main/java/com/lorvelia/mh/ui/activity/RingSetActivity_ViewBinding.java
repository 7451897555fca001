/*
 * Connects a RingSetActivity to its inflated layout through ButterKnife. The constructor looks up
 * every required view under source and stores typed references in the activity's fields. It routes
 * clicks on the ring-test row and the ten music rows to the activity's single onViewClicked(View).
 * The binding keeps its own references to the eleven clickable views so that unbind can later
 * detach their listeners. Construction is marked for the UI thread, and unbind may run only once,
 * because a second call throws.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.MProgressBar;
import com.lorvelia.mh.widget.MSeekBar;
import com.lorvelia.mh.widget.toggle.CommonToggleView;

public class RingSetActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity whose fields are filled in. It becomes null in unbind, which is how a
     * repeated unbind is detected.
     */
    private RingSetActivity target;

    /**
     * Kept only so unbind can remove the click listener; the activity also receives this same view
     * as layoutRingTest.
     */
    private View layoutRingTestView;

    /**
     * The ten music rows have no activity field, so the binding holds them here solely to clear
     * their listeners in unbind.
     */
    private View layoutMusic1View;

    private View layoutMusic2View;

    private View layoutMusic3View;

    private View layoutMusic4View;

    private View layoutMusic5View;

    private View layoutMusic6View;

    private View layoutMusic7View;

    private View layoutMusic8View;

    private View layoutMusic9View;

    private View layoutMusic10View;

    /**
     * Every lookup is required: if an id is absent from source or a view has the wrong class,
     * ButterKnife throws, and the quoted description names the field or method being resolved.
     * Layout ids and this code must therefore change together.
     */
    @UiThread
    public RingSetActivity_ViewBinding(RingSetActivity target, View source) {
        this.target = target;

        // Scratch reference reused for each clickable view before it is copied into its own field.
        View view;
        target.ctvRingAuto = Utils.findRequiredViewAsType(source, R.id.ctv_ring_auto, "field 'ctvRingAuto'", CommonToggleView.class);
        target.tvRingVolume = Utils.findRequiredViewAsType(source, R.id.tv_ring_volume, "field 'tvRingVolume'", TextView.class);
        target.msbRingVolume = Utils.findRequiredViewAsType(source, R.id.msb_ring_volume, "field 'msbRingVolume'", MSeekBar.class);
        target.tvRingTest = Utils.findRequiredViewAsType(source, R.id.tv_ring_test, "field 'tvRingTest'", TextView.class);
        target.mpbRingTest = Utils.findRequiredViewAsType(source, R.id.mpb_ring_test, "field 'mpbRingTest'", MProgressBar.class);
        target.layoutRingManual = Utils.findRequiredViewAsType(source, R.id.layout_ring_manual, "field 'layoutRingManual'", RelativeLayout.class);
        // The ring-test row is both a field and a click target. It is found once as a plain View,
        // cast for the field, and the same object is kept for unbind.
        view = Utils.findRequiredView(source, R.id.layout_ring_test, "field 'layoutRingTest' and method 'onViewClicked'");
        target.layoutRingTest = Utils.castView(view, R.id.layout_ring_test, "field 'layoutRingTest'", RelativeLayout.class);
        layoutRingTestView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before the previous one has
        // been dispatched, so a quick double tap yields one onViewClicked call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All eleven listeners call the same method with the clicked view, so
                // onViewClicked must tell the rows apart by the view's id.
                target.onViewClicked(v);
            }
        });
        // Music rows 1 to 10 follow the same pattern but have no field: find the view, remember it
        // for unbind, then attach a debounced listener.
        view = Utils.findRequiredView(source, R.id.layout_music_1, "method 'onViewClicked'");
        layoutMusic1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_2, "method 'onViewClicked'");
        layoutMusic2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_3, "method 'onViewClicked'");
        layoutMusic3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_4, "method 'onViewClicked'");
        layoutMusic4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_5, "method 'onViewClicked'");
        layoutMusic5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_6, "method 'onViewClicked'");
        layoutMusic6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_7, "method 'onViewClicked'");
        layoutMusic7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_8, "method 'onViewClicked'");
        layoutMusic8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_9, "method 'onViewClicked'");
        layoutMusic9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_music_10, "method 'onViewClicked'");
        layoutMusic10View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Utils.listOf keeps argument order, so index 0 holds aiv_music_1 and index 9 holds
        // aiv_music_10. ringNameList below uses the same order, so both lists line up by index.
        target.aivMusicList = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.aiv_music_1, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_2, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_3, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_4, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_5, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_6, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_7, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_8, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_9, "field 'aivMusicList'", AppCompatImageView.class), Utils.findRequiredViewAsType(source, R.id.aiv_music_10, "field 'aivMusicList'", AppCompatImageView.class));
        target.ringNameList = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.tv_ring_name_1, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_2, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_3, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_4, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_5, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_6, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_7, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_8, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_9, "field 'ringNameList'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv_ring_name_10, "field 'ringNameList'", TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local and the field is cleared first, so a second unbind finds
        // null and throws instead of running twice.
        RingSetActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references means the activity no longer holds its views after unbind;
        // reading any of them afterwards gives null.
        target.ctvRingAuto = null;
        target.tvRingVolume = null;
        target.msbRingVolume = null;
        target.tvRingTest = null;
        target.mpbRingTest = null;
        target.layoutRingManual = null;
        target.layoutRingTest = null;
        target.aivMusicList = null;
        target.ringNameList = null;

        // Each listener captures target, so removing it from the view breaks the link from the
        // view back to the activity.
        layoutRingTestView.setOnClickListener(null);
        layoutRingTestView = null;
        layoutMusic1View.setOnClickListener(null);
        layoutMusic1View = null;
        layoutMusic2View.setOnClickListener(null);
        layoutMusic2View = null;
        layoutMusic3View.setOnClickListener(null);
        layoutMusic3View = null;
        layoutMusic4View.setOnClickListener(null);
        layoutMusic4View = null;
        layoutMusic5View.setOnClickListener(null);
        layoutMusic5View = null;
        layoutMusic6View.setOnClickListener(null);
        layoutMusic6View = null;
        layoutMusic7View.setOnClickListener(null);
        layoutMusic7View = null;
        layoutMusic8View.setOnClickListener(null);
        layoutMusic8View = null;
        layoutMusic9View.setOnClickListener(null);
        layoutMusic9View = null;
        layoutMusic10View.setOnClickListener(null);
        layoutMusic10View = null;
    }
}
