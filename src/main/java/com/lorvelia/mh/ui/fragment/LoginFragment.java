/*
 * Shows a login form and turns a tap on the login button into a login request. The handler copies
 * the trimmed account and the raw password into fields, and checkInput validates them. Only if
 * they pass does the LoginRequest2 built in initData submit, with loginCallback supplying the
 * credentials as headers read from those fields. On success the returned bean is saved and
 * CommonSuccessActivity replaces this screen. Validation and server errors go out as RxBus events
 * with code 3 carrying a message, except a locked account, which opens a dialog.
 */
package com.lorvelia.mh.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.request.LoginRequest2;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.ui.activity.CommonSuccessActivity;
import com.lorvelia.mh.ui.activity.FindBackPasswordActivity;
import com.lorvelia.mh.ui.base.BaseFragment;
import com.lorvelia.mh.ui.listener.SimpleTextWatcher;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment {
    @BindView(R.id.aet_login_account)
    CustomUnderlineEditText aetLoginAccount;
    @BindView(R.id.aet_login_password)
    CustomUnderlineEditText aetLoginPassword;
    /**
     * Set on each login tap and read later by loginCallback, so they hold the values of the most
     * recent attempt.
     */
    private String account;
    private String password;

    private LoginRequest2 loginRequester;
    /**
     * Registered on the requester in initData; getHeaders reads account and password at call time
     * rather than capturing them, so it sees whatever the last tap stored.
     */
    private HeaderCallback<LoginRegisterBean> loginCallback = new HeaderCallback<LoginRegisterBean>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("loginname", account);
            headers.put("password", password);
            return headers;
        }

        @Override
        public void onSuccess(LoginRegisterBean loginRegisterBean) {
            // A null bean ends the callback silently: nothing is saved, no screen opens and no
            // error event is posted.
            if (loginRegisterBean == null) {
                return;
            }

            // The account entered by the user is written onto the bean before saving, so the
            // stored login info carries that name.
            loginRegisterBean.setUsername(account);
            PreferenceStore.saveLoginInfo(loginRegisterBean, 1);
            Intent intent = new Intent();
            intent.setClass(activity, CommonSuccessActivity.class);
            // The extra entrance=1 goes to CommonSuccessActivity, and finish removes the login
            // screen from the back stack.
            intent.putExtra("entrance",1);
            activity.startActivity(intent);
           activity.finish();
        }

        @Override
        public void onError(String key) {
            // Known error keys map to specific messages; any other key falls through to the
            // generic login-failed text.
            switch (key) {
                case "user_not_exists":
                    RxBus.getInstance().post(new Event(3,
                            getString(R.string.error_user_not_exists)));
                    break;
                case "login_failed":
                    RxBus.getInstance().post(new Event(3,
                            getString(R.string.error_with_account_psw)));
                    break;
                case "user_locked":
                    showUserLockedDialog();
                    break;
                default:
                    RxBus.getInstance().post(new Event(3,
                            getString(R.string.error_login_failed)));

            }
        }
    };

    //显示账号被锁定的提示信息
    private void showUserLockedDialog() {
        AlertDialogHelper.AlertDialogBuilder alertDialogBuilder =
                new AlertDialogHelper.AlertDialogBuilder(activity, 1);
        alertDialogBuilder.setTitleAndMessage(getString(R.string.tip_dialog_title),
                getString(R.string.error_user_locked)); //设置提示信息
        alertDialogBuilder.setButtonText(getString(R.string.text_got_it)); //设置按钮内容
        alertDialogBuilder.setCancelable(true); //支持取消对话框
        alertDialogBuilder.create().show(); // 显示对话框
    }

    /**
     * Shared by both fields: after any edit, if either field has text, it posts an Event with code
     * 3 and an empty message.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (aetLoginAccount.getText().length() != 0 || aetLoginPassword.getText().length() != 0) {
                RxBus.getInstance().post(new Event(3, ""));
            }
        }
    };

    @Override
    protected void initData() {
        loginRequester = new LoginRequest2();
        loginRequester.setView(loginCallback);
    }

    @Override
    protected void initViews() {
        // The password variation masks the characters. The typeface is reset afterwards because
        // setting a password input type switches the field to a monospace face.
        aetLoginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        aetLoginPassword.setTypeface(Typeface.DEFAULT);
        aetLoginAccount.addTextChangedListener(textWatcher);
        aetLoginPassword.addTextChangedListener(textWatcher);
        // -1 is the default when nothing is stored, so the account field is prefilled only when
        // the stored value is 1, 2 or 4.
        int wayOfLogin = PreferenceStore.getInt("way_of_login", -1);

        if (wayOfLogin == 1 || wayOfLogin == 2 || wayOfLogin == 4) {
            aetLoginAccount.setText(PreferenceStore.getString("username", ""));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @OnClick({R.id.tv_forget_password, R.id.tv_login_in})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_forget_password:
                Intent intent = new Intent(activity, FindBackPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_in:
                // The account is trimmed, but the password is kept exactly as typed, so spaces in
                // it reach validation and the request.
                account = aetLoginAccount.getText().toString().trim();
                password = aetLoginPassword.getText().toString();
                CommonUtils.hideKeyboard(activity, aetLoginPassword);
                if (checkInput()) {
                    loginRequester.submitLogin(activity);
                }
                break;
        }
    }

    private boolean checkInput() {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            RxBus.getInstance().post(new Event(3,
                    getString(R.string.error_account_password_not_empty)));
            return false;
        }
        if (TextUtils.isDigitsOnly(account)) {
            if (!CommonUtils.isPhoneNumber(account)) {
                RxBus.getInstance().post(new Event(3,
                        getString(R.string.error_account_format)));
                return false;
            }
        } else if (!CommonUtils.isValidEmail(account)) {
            RxBus.getInstance().post(new Event(3,
                    getString(R.string.error_account_format)));
            return false;
        }
        if (!CommonUtils.isValidPassword(password)) {
            RxBus.getInstance().post(new Event(3,
                    getString(R.string.error_password_format)));
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Disposes the requester created in initData before the base class tears the view down.
        loginRequester.dispose();
        super.onDestroyView();
    }
}
