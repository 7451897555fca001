/*
 * Runs the registration screen: the register click reads the account and password, validates them,
 * then asks the server whether the account is taken. Digit-only accounts go through the phone
 * request and all others through the email request. Each request reports to its own callback. That
 * callback either posts an error event on RxBus or opens VerifyPhoneEmailActivity with the entered
 * credentials. initData must run before any click, because it creates both requests and attaches
 * their callbacks, and onDestroyView disposes them.
 */
package com.lorvelia.mh.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.AccountExistBean;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.request.AccountExistChecker;
import com.lorvelia.mh.service.request.AccountExistRequest;
import com.lorvelia.mh.ui.activity.VerifyPhoneEmailActivity;
import com.lorvelia.mh.ui.base.BaseFragment;
import com.lorvelia.mh.ui.listener.SimpleTextWatcher;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

public class RegisterFragment extends BaseFragment {
    @BindView(R.id.aet_register_account)
    CustomUnderlineEditText aetRegisterAccount;
    @BindView(R.id.aet_register_password)
    CustomUnderlineEditText aetRegisterPassword;

    /**
     * Both requests are created in initData and disposed in onDestroyView, so they are non-null
     * only between those two calls.
     */
    private AccountExistChecker mobileRequest;
    private AccountExistRequest emailRequest;

    /**
     * Overwritten on every register click and read later by the callbacks when a response arrives,
     * so the callbacks always see the values from the most recent click.
     */
    private String account;
    private String password;

    /**
     * Handles the phone-number existence check: a null result is dropped without any message, an
     * existing number posts an error event, and a free number moves on to verification.
     */
    private TextCallback<AccountExistBean> mobileExistListener = new TextCallback<AccountExistBean>() {
        @Override
        public void onSuccess(AccountExistBean data) {
            if (data == null) {
                return;
            }
            if (data.isExists()) {
                RxBus.getInstance().post(new Event(3, getString(R.string.error_mobile_existed)));
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, VerifyPhoneEmailActivity.class);
                // Entrance 1 marks the phone path; the email callback passes 2 to the same
                // activity.
                intent.putExtra("entrance", 1);
                intent.putExtra("account", account);
                intent.putExtra("password", password);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onError(String error) {
            showToast(R.string.tip_load_fail);
        }

        // Hands back the account captured at the last register click.
        @Override
        public Object getResult() {
            return account;
        }
    };

    /**
     * Mirrors the phone callback but uses the email error string and entrance value 2.
     */
    private TextCallback<AccountExistBean> emailExistListener = new TextCallback<AccountExistBean>() {
        @Override
        public void onSuccess(AccountExistBean data) {
            if (data == null) {
                return;
            }
            if (data.isExists()) {
                RxBus.getInstance().post(new Event(3, getString(R.string.error_email_exist)));
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, VerifyPhoneEmailActivity.class);
                intent.putExtra("entrance", 2);
                intent.putExtra("account", account);
                intent.putExtra("password", password);
                activity.startActivity(intent);
            }
        }

        @Override
        public void onError(String error) {
            showToast(R.string.tip_load_fail);
        }

        @Override
        public Object getResult() {
            return account;
        }
    };

    /**
     * Shared by both fields: after any edit, if either field still holds text, an event with code
     * 3 and an empty message is posted; once both fields are empty, nothing is posted.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (aetRegisterAccount.getText().length() != 0 || aetRegisterPassword.getText().length() != 0) {
                RxBus.getInstance().post(new Event(3, ""));
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initData() {
        mobileRequest = new AccountExistChecker();
        mobileRequest.setView(mobileExistListener);
        emailRequest = new AccountExistRequest();
        emailRequest.setView(emailExistListener);
    }

    @Override
    protected void initViews() {
        // The typeface is reset after the input type because setInputType with a password
        // variation switches the field to a monospace font; swapping these two lines would leave
        // the monospace font in place.
        aetRegisterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        aetRegisterPassword.setTypeface(Typeface.DEFAULT);

        aetRegisterAccount.addTextChangedListener(textWatcher);
        aetRegisterPassword.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroyView() {
        // Both requests are disposed before the superclass tears down the view.
        mobileRequest.dispose();
        emailRequest.dispose();
        super.onDestroyView();
    }

    @OnClick(R.id.tv_register)
    public void onViewClicked() {
        // Only the account is trimmed, so leading or trailing spaces in the password are kept and
        // are checked by isValidPassword.
        account = aetRegisterAccount.getText().toString().trim();
        password = aetRegisterPassword.getText().toString();
        // The keyboard is hidden before validation, so it also closes when the input is rejected.
        CommonUtils.hideKeyboard(activity, aetRegisterPassword);
        if (!isInputValid()) {
            return;
        }
        // Validation has already required all-digit accounts to pass isPhoneNumber and all others to
        // pass isValidEmail, so this picks the matching request.
        if (CommonUtils.isPhoneNumber(account)) {
            mobileRequest.checkAccountExists(activity);
        } else {
            emailRequest.checkAccountExist(activity);
        }
    }

    /**
     * 验证输入信息正确性
     */
    private boolean isInputValid() {
        // Checks run in a fixed order: emptiness, then account format, then password format. The
        // first failure posts its message and returns false, so at most one error is shown per
        // click.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            RxBus.getInstance().post(new Event(3, getString(R.string.error_account_password_not_empty)));
            return false;
        }

        // An empty account never reaches this line, so isDigitsOnly only sees non-empty text here.
        // For example, "abc" is not all digits, so it must pass isValidEmail or it gets the
        // account format error.
        if (TextUtils.isDigitsOnly(account)) {
            if (!CommonUtils.isPhoneNumber(account)) {
                RxBus.getInstance().post(new Event(3, getString(R.string.error_account_format)));
                return false;
            }
        } else {
            if (!CommonUtils.isValidEmail(account)) {
                RxBus.getInstance().post(new Event(3, getString(R.string.error_account_format)));
                return false;
            }
        }

        if (!CommonUtils.isValidPassword(password)) {
            RxBus.getInstance().post(new Event(3, getString(R.string.error_password_format)));
            return false;
        }

        return true;
    }
}
