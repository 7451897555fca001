/*
 * Lets the user enter the phone number or email of an account whose password they forgot, checks
 * its format locally, then asks the server whether that account exists before moving on to
 * verification. A Next click trims the input into account, validates it, and picks the phone or
 * email existence request using CommonUtils.isPhoneNumber; each request reports back through its
 * own TextCallback. If the account exists, the callback opens VerifyPhoneEmailActivity with an
 * entrance code and the account; otherwise tvError shows the reason. initData must build both
 * requests before any click, and onDestroy disposes them.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.AccountExistBean;
import com.lorvelia.mh.service.request.AccountExistChecker;
import com.lorvelia.mh.service.request.AccountExistRequest;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.ui.listener.SimpleTextWatcher;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

/**
 * <p>找回密码页面</p>
 */
public class FindBackPasswordActivity extends BaseActivity {
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.et_account)
    CustomUnderlineEditText etAccount;

    /**
     * Set only by onViewClicked and read by both callbacks, so a callback sees the value from the
     * most recent Next click.
     */
    private String account; // 账号

    private AccountExistChecker phoneRequest; // 手机号是否存在
    private AccountExistRequest emailRequest; // 邮箱是否存在

    /**
     * Result handler for the phone lookup; a null bean ends here silently, with no error text and
     * no toast.
     */
    private TextCallback<AccountExistBean> phoneCallback = new TextCallback<AccountExistBean>() {
        @Override
        public Object getResult() {
            return account;
        }

        @Override
        public void onSuccess(AccountExistBean bean) {
            if (bean == null) {
                return;
            }

            // Entrance 3 sends VerifyPhoneEmailActivity down its phone path, and the trimmed
            // account goes along as the extra named account.
            if (bean.isExists()) {
                Intent intent = new Intent(activity, VerifyPhoneEmailActivity.class);
                intent.putExtra("entrance", 3); // 手机找回密码
                intent.putExtra("account", account);
                startActivity(intent);
            } else {
                tvError.setText(getString(R.string.error_user_not_exists));
            }
        }

        @Override
        public void onError(String msg) {
            // A failed lookup only shows a toast and leaves tvError as it was.
            showToastResource(R.string.tip_load_fail);
        }
    };

    /**
     * Same handling as phoneCallback for the email lookup, except that it passes entrance 4.
     */
    private TextCallback<AccountExistBean> emailCallback = new TextCallback<AccountExistBean>() {
        @Override
        public Object getResult() {
            return account;
        }

        @Override
        public void onSuccess(AccountExistBean bean) {
            if (bean == null) {
                return;
            }

            if (bean.isExists()) {
                Intent intent = new Intent();
                intent.setClass(activity, VerifyPhoneEmailActivity.class);
                intent.putExtra("entrance", 4); // 用邮箱找回密码
                intent.putExtra("account", account);
                activity.startActivity(intent);
            } else {
                tvError.setText(getString(R.string.error_user_not_exists));
            }
        }

        @Override
        public void onError(String msg) {
            showToastResource(R.string.tip_load_fail);
        }
    };

    @Override
    protected void onDestroy() {
        // Both requests are disposed before the base teardown; the fields are only set in
        // initData, so that method must have run first.
        phoneRequest.dispose();
        emailRequest.dispose();

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_back_password;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void initData() {
        // Each request is bound to its callback once here, so a click only has to call the check
        // method.
        phoneRequest = new AccountExistChecker();
        phoneRequest.setView(phoneCallback);

        emailRequest = new AccountExistRequest();
        emailRequest.setView(emailCallback);
    }

    @Override
    protected void initViews() {
        etAccount.addTextChangedListener(accountTextWatcher);
    }

    @OnClick(R.id.tv_next)
    public void onViewClicked() {
        // Trimming first means leading or trailing spaces neither fail validation nor reach the
        // server.
        account = etAccount.getText().toString().trim();
        CommonUtils.hideKeyboard(activity, etAccount);

        if (!validateAccount()) {
            return;
        }

        // Routing uses isPhoneNumber alone, so input that passed validation through the email rule
        // goes to the email lookup.
        if (CommonUtils.isPhoneNumber(account)) {
            phoneRequest.checkAccountExists(activity);
        } else {
            emailRequest.checkAccountExist(activity);
        }
    }

    /**
     * 账号校验
     *
     * @return 账号校验是否成功
     */
    private boolean validateAccount() {
        if (TextUtils.isEmpty(account)) {
            tvError.setText(getString(R.string.error_account_not_empty));
            return false;
        } else {
            boolean onlyNumber = TextUtils.isDigitsOnly(account);
            // 纯数字按手机号校验，否则按邮箱校验
            if (onlyNumber ? CommonUtils.isPhoneNumber(account) : CommonUtils.isValidEmail(account)) {
                return true;
            } else {
                tvError.setText(getString(R.string.error_account_format));
            }
        }

        return false;
    }

    private SimpleTextWatcher accountTextWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // The error is cleared only while text remains, so emptying the field keeps whatever
            // message was showing.
            if (etAccount.getText().length() != 0) {
                tvError.setText("");
            }
        }
    };
}
