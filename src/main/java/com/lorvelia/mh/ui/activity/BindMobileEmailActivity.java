/*
 * Collects an account and an optional password for binding a phone number (entrance 1) or an email
 * address (entrance 2), validates them locally, then asks the server whether that account is
 * already taken. initData reads entrance and needPassword from the launching intent and wires each
 * existence request to its callback, and initViews adapts the title, hint and password field to
 * those values. Tapping next captures the inputs into fields, validates them and fires the request
 * for the current entrance. The callback then either shows an already-bound error or opens
 * VerifyPhoneEmailActivity with entrance 5 or 6. Errors appear in tvError and are cleared as the
 * user types.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.AccountExistBean;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.request.AccountExistChecker;
import com.lorvelia.mh.service.request.AccountExistRequest;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.ui.listener.SimpleTextWatcher;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

/**
 * 绑定手机号和绑定电子邮箱
 */
public class BindMobileEmailActivity extends BaseActivity {
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.tv_act_title)
    TextView tvActTitle;
    @BindView(R.id.et_account)
    CustomUnderlineEditText etAccount;
    @BindView(R.id.et_password)
    CustomUnderlineEditText etPassword;
    @BindView(R.id.space)
    Space space;

    /**
     * 1 selects the phone flow and 2 the email flow; the value is -1 when the extra is missing,
     * and then no request is ever sent.
     */
    private int entrance;
    /**
     * Set from the inputs on each tap of next; both callbacks read these fields, so they hold
     * whatever was typed at the last tap.
     */
    private String account;
    private String password;
    /**
     * When false, the password field is hidden and its value is neither validated nor forwarded.
     */
    private boolean needPassword;

    private AccountExistChecker phoneVerifyRequest;
    private AccountExistRequest emailVerifyRequest;

    /**
     * getResult hands the request the trimmed account captured in onViewClicked, which always runs
     * before the request starts.
     */
    private TextCallback<AccountExistBean> phoneCheckCallback = new TextCallback<AccountExistBean>() {
        @Override
        public Object getResult() {
            return account;
        }

        @Override
        public void onSuccess(AccountExistBean data) {
            // A null body is ignored silently, with no error text and no navigation.
            if (data == null) {
                return;
            }
            if (data.isExists()) {
                tvError.setText(getString(R.string.tip_phone_bind_other));
            } else {
                // Entrance 5 marks a phone binding for VerifyPhoneEmailActivity; the password
                // extra is added only when one was required, so the receiver must allow it to be
                // absent.
                Intent intent = new Intent(activity, VerifyPhoneEmailActivity.class);
                intent.putExtra("entrance", 5);//绑定手机号
                intent.putExtra("account", account);
                if (needPassword) {
                    intent.putExtra("password", password);
                }
                startActivity(intent);
            }
        }

        @Override
        public void onError(String error) {
            // A failed request shows a toast instead of tvError text and leaves the form as typed.
            showToastResource(R.string.tip_load_fail);
        }
    };

    private TextCallback<AccountExistBean> emailCheckCallback = new TextCallback<AccountExistBean>() {
        @Override
        public Object getResult() {
            return account;
        }

        @Override
        public void onSuccess(AccountExistBean data) {
            if (data == null) {
                return;
            }
            if (data.isExists()) {
                tvError.setText(getString(R.string.tip_email_bind_other));
            } else {
                // Same as the phone branch, except that entrance 6 marks an email binding.
                Intent intent = new Intent();
                intent.setClass(activity, VerifyPhoneEmailActivity.class);
                intent.putExtra("entrance", 6);//绑定邮箱
                intent.putExtra("account", account);
                if (needPassword) {
                    intent.putExtra("password", password);
                }
                activity.startActivity(intent);
            }
        }

        @Override
        public void onError(String result) {
            showToastResource(R.string.tip_load_fail);
        }
    };

    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Clears the error once either field has text; while both fields are empty the last
            // error stays.
            if (etAccount.getText().length() != 0 || etPassword.getText().length() != 0) {
                tvError.setText("");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile_email;
    }

    @Override
    protected String getTitleText() {
        // The title bar text is empty; the heading comes from tvActTitle instead.
        return "";
    }

    @Override
    protected void initData() {
        entrance = getIntent().getIntExtra("entrance", -1);
        needPassword = getIntent().getBooleanExtra("needPassword", false);

        phoneVerifyRequest = new AccountExistChecker();
        phoneVerifyRequest.setView(phoneCheckCallback);
        emailVerifyRequest = new AccountExistRequest();
        emailVerifyRequest.setView(emailCheckCallback);
    }

    @Override
    protected void initViews() {
        // The layout defaults serve the phone flow, so only the email flow overrides the title and
        // hint.
        if (entrance == 2) {
            tvActTitle.setText(getString(R.string.title_bind_email));
            etAccount.setHint(getString(R.string.hint_input_email));
        }

        // INVISIBLE keeps the password field's room in the layout, while the spacer collapses with
        // GONE.
        etPassword.setVisibility(needPassword ? View.VISIBLE : View.INVISIBLE);
        space.setVisibility(needPassword ? View.VISIBLE : View.GONE);

        if (needPassword) {
            // setTypeface follows setInputType because a password input type switches the field to
            // a monospace face; this restores the default face.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setTypeface(Typeface.DEFAULT);
        }

        etAccount.addTextChangedListener(inputWatcher);
        etPassword.addTextChangedListener(inputWatcher);
    }

    @OnClick(R.id.tv_next)
    public void onViewClicked() {
        // The account is trimmed but the password is kept exactly as typed, so spaces count toward
        // its validity.
        account = etAccount.getText().toString().trim();
        password = etPassword.getText().toString();

        // The keyboard is hidden before validation, so it is gone whether or not an error is
        // shown.
        CommonUtils.hideKeyboard(activity, etAccount);
        if (!validateInput()) {
            return;
        }

        if (entrance == 1) {
            phoneVerifyRequest.checkAccountExists(activity);
        } else if (entrance == 2) {
            emailVerifyRequest.checkAccountExist(activity);
        }
    }

    @Override
    protected void onDestroy() {
        // Both requests are disposed whichever flow ran, since initData creates both.
        phoneVerifyRequest.dispose();
        emailVerifyRequest.dispose();
        super.onDestroy();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, writing one message to tvError:
     * empty account, empty password, account format, then password format. For example, entrance 1
     * with account "abc" and no password required fails at the phone-format check. With an
     * entrance other than 1 or 2, an empty account sets an empty message and any non-empty account
     * passes.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(account)) {
            String error = "";
            if (entrance == 1) {
                error = getString(R.string.error_phone_empty);
            } else if (entrance == 2) {
                error = getString(R.string.error_email_empty);
            }
            tvError.setText(error);
            return false;
        }
        if (needPassword) {
            if (TextUtils.isEmpty(password)) {
                tvError.setText(getString(R.string.error_password_format));
                return false;
            }
        }
        if (entrance == 1) {
            if (!CommonUtils.isPhoneNumber(account)) {
                tvError.setText(getString(R.string.error_phone_format));
                return false;
            }
        }
        if (entrance == 2) {
            if (!CommonUtils.isValidEmail(account)) {
                tvError.setText(getString(R.string.error_email_format));
                return false;
            }
        }
        if (needPassword) {
            if (!CommonUtils.isValidPassword(password)) {
                tvError.setText(getString(R.string.error_password_format));
                return false;
            }
        }
        return true;
    }
}
