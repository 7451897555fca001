/*
 * Binds UserInfoActivity's layout views to its fields and sends clicks on the head image, the four
 * pickers and the save button to onViewClicked. Each listener is a DebouncingOnClickListener, so a
 * quick repeat tap is dropped. The clickable views are kept here so that unbind can remove their
 * listeners and clear the activity's view fields.
 */
package com.lorvelia.mh.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.widget.CircleImageView;
import com.lorvelia.mh.widget.text.RequireEditText;
import com.lorvelia.mh.widget.text.RequireTextView;

/**
 * 用户信息编辑页视图绑定
 */
public class UserInfoActivity_ViewBinding implements Unbinder {
    private UserInfoActivity target;

    /**
     * Kept only so that unbind can detach each view's click listener.
     */
    private View avatarView;
    private View sexView;
    private View birthdayView;
    private View heightView;
    private View weightView;
    private View saveView;

    /**
     * Each view is looked up as required, so a missing id fails here with the given field or
     * method name in the error. retNick is bound to a field without a click listener.
     */
    @UiThread
    public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.civ_user_head, "field 'civUserHead' and method 'onViewClicked'");
        target.civUserHead = Utils.castView(view, R.id.civ_user_head, "field 'civUserHead'", CircleImageView.class);
        avatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.retNick = Utils.findRequiredViewAsType(source, R.id.ret_nick, "field 'retNick'", RequireEditText.class);
        view = Utils.findRequiredView(source, R.id.tv_sex, "field 'tvSex' and method 'onViewClicked'");
        target.tvSex = Utils.castView(view, R.id.tv_sex, "field 'tvSex'", RequireTextView.class);
        sexView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_birthday, "field 'tvBirthday' and method 'onViewClicked'");
        target.tvBirthday = Utils.castView(view, R.id.tv_birthday, "field 'tvBirthday'", RequireTextView.class);
        birthdayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_height, "field 'tvHeight' and method 'onViewClicked'");
        target.tvHeight = Utils.castView(view, R.id.tv_height, "field 'tvHeight'", RequireTextView.class);
        heightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_weight, "field 'tvWeight' and method 'onViewClicked'");
        target.tvWeight = Utils.castView(view, R.id.tv_weight, "field 'tvWeight'", RequireTextView.class);
        weightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The save button gets a click listener but no field in the activity.
        view = Utils.findRequiredView(source, R.id.tv_save_info, "method 'onViewClicked'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * target is cleared first, so a second unbind throws IllegalStateException and does not touch
     * the views again.
     */
    @CallSuper
    @Override
    public void unbind() {
        UserInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.civUserHead = null;
        target.retNick = null;
        target.tvSex = null;
        target.tvBirthday = null;
        target.tvHeight = null;
        target.tvWeight = null;

        // Clearing the listeners drops their references to the activity, and nulling the views
        // releases them from this binding.
        avatarView.setOnClickListener(null);
        avatarView = null;
        sexView.setOnClickListener(null);
        sexView = null;
        birthdayView.setOnClickListener(null);
        birthdayView = null;
        heightView.setOnClickListener(null);
        heightView = null;
        weightView.setOnClickListener(null);
        weightView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
