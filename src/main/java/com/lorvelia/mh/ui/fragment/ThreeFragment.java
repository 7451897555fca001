/*
 * Runs the settings and profile page: it shows the user's name, avatar and cache size, stores two
 * toggle preferences, opens the various settings activities and handles logout. Visitors get a
 * confirmation dialog before logging out, while other users log out right away. Both paths send
 * the same server request, and on success its callback wipes the local session and returns to the
 * login screen. initData creates that request before any click can use it, and onDestroyView
 * disposes it.
 */
package com.lorvelia.mh.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.service.request.ServerTextLoader;
import com.lorvelia.mh.ui.activity.AboutActivity;
import com.lorvelia.mh.ui.activity.AccountBindActivity;
import com.lorvelia.mh.ui.activity.ClearCacheActivity;
import com.lorvelia.mh.ui.activity.FeedbackActivity;
import com.lorvelia.mh.ui.activity.HelpActivity;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.activity.UserInfoActivity;
import com.lorvelia.mh.ui.base.BaseFragment;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.ImageLoader;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.lorvelia.mh.widget.toggle.CommonToggleView;
import com.lorvelia.mh.widget.toggle.OnToggleClickListener;
import com.lorvelia.mh.widget.toggle.TemperatureToggleView;

import java.io.File;

public class ThreeFragment extends BaseFragment {
    @BindView(R.id.civ_user_head)
    AppCompatImageView civUserHead;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.aiv_to_right)
    AppCompatImageView aivToRight;
    @BindView(R.id.layout_account_bind)
    RelativeLayout layoutAccountBind;
    @BindView(R.id.ttv_setting)
    TemperatureToggleView ttvSetting;
    @BindView(R.id.layout_temperature)
    RelativeLayout layoutTemperature;
    @BindView(R.id.aiv_app_update)
    AppCompatImageView aivAppUpdate;
    @BindView(R.id.layout_about)
    RelativeLayout layoutAbout;
    @BindView(R.id.layout_feedback)
    RelativeLayout layoutFeedback;
    @BindView(R.id.layout_clear_cache)
    RelativeLayout layoutClearCache;
    @BindView(R.id.tv_log_out)
    TextView tvLogOut;
    @BindView(R.id.layout_help)
    RelativeLayout layoutHelp;
    @BindView(R.id.tv_record_cache)
    TextView rvRecordCache;
    @BindView(R.id.ttv_base_url)
    CommonToggleView ttvBaseUrl;

    /**
     * Created in initData and disposed in onDestroyView; both logout paths reuse this one
     * instance.
     */
    private ServerTextLoader logoutRequest;
    /**
     * On success, the visitor check must come before UserState.reset(), because the user is read
     * from that state. The order is: delete a visitor's record directory, clear the stored
     * session, reset the user, open the login screen, and finish the host activity so the user
     * cannot go back to this page.
     */
    private StringResponseCallback<String> logoutListener = new StringResponseCallback<String>() {
        @Override
        public void onSuccess(String response) {
            UserBean user = UserState.getInstance().getUser();
            if (user != null && user.isIs_visitor()) {
                // Recorded files are deleted only when the logged-out user is a visitor; other
                // users keep them.
                File file = new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.RECORD));
                StorageUtils.deleteRecursively(file);
            }
            PreferenceStore.clearSession();
            UserState.getInstance().reset();
            startActivity(new Intent(activity, LoginRegisterActivity.class));
            activity.finish();
        }

        @Override
        public void onError(String error) {
            // On failure, only a toast is shown; the session and the screen stay as they were.
            showToast(R.string.tip_load_fail);
        }
    };

    /**
     * Shared by both toggles. Each click applies the new checked state to the view and then stores
     * it.
     */
    private OnToggleClickListener toggleListener = new OnToggleClickListener() {
        @Override
        public void onToggleClick(View view, boolean checked) {
            switch (view.getId()) {
                case R.id.ttv_setting:
                    ttvSetting.setChecked(checked);
                    // A checked temperature toggle stores 1 and an unchecked one stores 0.
                    PreferenceStore.putValue("temperature_unit", checked ? 1 : 0);
                    break;
                case R.id.ttv_base_url:
                    ttvBaseUrl.setChecked(checked);
                    // The stored flag is the inverse of the toggle. For example, unchecking stores
                    // base_url_cn = true, and initViews then shows the toggle unchecked again.
                    PreferenceStore.putValue("base_url_cn", !checked);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_three;
    }

    @Override
    protected void initData() {
        logoutRequest = new ServerTextLoader();
        logoutRequest.setView(logoutListener);
    }

    @Override
    protected void initViews() {
        // With no stored value, getBoolean returns false, so the base-URL toggle starts checked.
        ttvBaseUrl.setChecked(!PreferenceStore.getBoolean("base_url_cn", false));
        ttvSetting.setChecked(!PreferenceStore.isCelsius());
        ttvSetting.setOnClickCheckedListener(toggleListener);
        ttvBaseUrl.setOnClickCheckedListener(toggleListener);
        // The update marker is worked out once, when the views are built, not on every resume.
        aivAppUpdate.setVisibility(CommonUtils.hasNewVersion(activity) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFragmentResume() {
        // The cache size is refreshed on every resume, so it updates after returning from the
        // clear-cache screen.
        rvRecordCache.setText(StorageUtils.getCacheSize());

        UserBean userBean = UserState.getInstance().getUser();
        // Without a user, the name and avatar keep whatever the layout or a previous resume
        // showed.
        if (userBean == null) {
            return;
        }
        // An empty nickname falls back to the tv_empty string.
        tvUserName.setText(TextUtils.isEmpty(userBean.getNick()) ? getString(R.string.tv_empty) : userBean.getNick());
        ImageLoader.loadImageWithPlaceholder(activity, userBean.getAvatar(), civUserHead, R.drawable.ic_default_avatar, 70);
    }

    @Override
    public void onDestroyView() {
        // The logout request is disposed before the superclass tears down the view.
        logoutRequest.dispose();
        super.onDestroyView();
    }

    @OnClick({R.id.civ_user_head, R.id.tv_user_name, R.id.layout_account_bind, R.id.layout_help, R.id.layout_about, R.id.layout_feedback, R.id.layout_clear_cache, R.id.tv_log_out})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.civ_user_head:
            case R.id.tv_user_name:
                // Visitors cannot edit their profile; they are offered account binding instead.
                if (UserState.getInstance().isVisitor()) {
                    showBindAccountDialog();
                } else {
                    intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("isEditUser", true);
                    startActivity(intent);
                }
                break;
            case R.id.layout_account_bind:
                startActivity(new Intent(activity, AccountBindActivity.class));
                break;
            case R.id.layout_help:
                intent = new Intent(activity, HelpActivity.class);
                intent.putExtra("entrance", 1);
                startActivity(intent);
                break;
            case R.id.layout_about:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.layout_feedback:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.layout_clear_cache:
                startActivity(new Intent(activity, ClearCacheActivity.class));
                break;
            case R.id.tv_log_out:
                // Visitors must confirm first through showLogoutDialog; any other user sends the
                // logout request at once.
                if (UserState.getInstance().isVisitor()) {
                    showLogoutDialog();
                } else {
                    logoutRequest.loadServerText(activity);
                }
                break;
        }
    }

    private void showBindAccountDialog() {
        // A dismissible dialog with one button, which opens AccountBindActivity.
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 1);
        builder.setMessage(getString(R.string.tip_bind_account_edit_info));
        builder.setButtonText(getString(R.string.text_bind_account));
        builder.setCancelable(true);
        builder.setOnFirstButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(activity, AccountBindActivity.class));
            }
        });
        builder.create().show();
    }

    //编辑退出账号
    private void showLogoutDialog() {
        // Only the second button has a listener. It sends the same logout request as the direct
        // path, so the success callback above does the cleanup.
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(activity, 5);
        builder.setTitleAndMessage(getString(R.string.tip_dialog_title), getString(R.string.tip_not_save_data));
        builder.setButtonTexts(getString(R.string.tv_cancel), getString(R.string.text_confirm_exit));
        builder.setOnSecondButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutRequest.loadServerText(activity);
            }
        });
        builder.create().show();
    }
}
