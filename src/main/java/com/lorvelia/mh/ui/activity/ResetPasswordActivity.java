/*
 * Lets the user set a new password after verification, sending it through one of two presenters
 * chosen by the "entrance" extra. initData reads the account and code from the intent and attaches
 * one callback to each presenter. A tap on tv_next runs validatePassword, which stores
 * newPassword; the presenter then asks its callback for the request map. On success, the callback
 * opens the success screen and finishes this one. On failure, it shows known server error codes
 * inline in tvError and a toast for anything else.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.request.ModifyAvatarPresenter;
import com.lorvelia.mh.service.request.ModifyNamePresenter;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.ui.listener.SimpleTextWatcher;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity {

    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.et_password)
    CustomUnderlineEditText etPassword;

    /**
     * 1 selects the mobile reset and 2 the email reset; with the -1 default for a missing extra, a
     * tap on next does nothing.
     */
    private int entrance;
    /**
     * newPassword is written only by validatePassword, so it holds a value only after a tap has
     * passed validation and triggered a load.
     */
    private String account, verifyCode, newPassword;
    private ModifyAvatarPresenter mobileResetRequest;
    private ModifyNamePresenter emailResetRequest;

    /**
     * Builds a fresh map from the current field values on every call, so it reflects the password
     * entered at the moment of the request.
     */
    private HeaderCallback<String> mobileCallback = new HeaderCallback<String>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();
            params.put("mobile", account);
            params.put("code", verifyCode);
            params.put("password_new", newPassword);
            return params;
        }

        @Override
        public void onSuccess(String result) {
            navigateNext(result);
        }

        @Override
        public void onError(String errorMsg) {
            // Two mobile code errors are shown inline under the field. Every other message,
            // including unknown codes, falls through to a generic load-failure toast.
            switch (errorMsg) {
                case "mobile_verify_code_error":
                    tvError.setText(getString(R.string.error_verify_code));
                    break;
                case "mobile_verify_code_expired":
                    tvError.setText(getString(R.string.error_verify_code_expired));
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }
        }

        // The result string is not used; entrance 3 is passed on to the success screen, and
        // finishing this activity keeps Back from returning to the password form.
        public void navigateNext(String result) {
            Intent intent = new Intent();
            intent.setClass(activity, CommonSuccessActivity.class);
            intent.putExtra("entrance", 3);
            startActivity(intent);
            activity.finish();
        }
    };

    /**
     * Same flow as the mobile callback, except the account is sent under "email" and a different
     * set of error codes is recognised.
     */
    private HeaderCallback<String> emailCallback = new HeaderCallback<String>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();
            params.put("email", account);
            params.put("code", verifyCode);
            params.put("password_new", newPassword);
            return params;
        }

        @Override
        public void onSuccess(String result) {
            navigateNext(result);
        }

        @Override
        public void onError(String errorMsg) {
            // Here an unknown account gets its own inline message, and a wrong code is not singled
            // out, so it gets the toast.
            switch (errorMsg) {
                case "code_expired":
                    tvError.setText(getString(R.string.error_verify_code_expired));
                    break;
                case "email_not_exists":
                    tvError.setText(getString(R.string.error_user_not_exists));
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }
        }

        public void navigateNext(String result) {
            Intent intent = new Intent();
            intent.setClass(activity, CommonSuccessActivity.class);
            intent.putExtra("entrance", 3);
            startActivity(intent);
            activity.finish();
        }
    };

    private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Only clears an earlier error once some text exists; the password is not re-validated
            // until the next tap on next.
            if (etPassword.getText().length() != 0) {
                tvError.setText("");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void initData() {
        entrance = getIntent().getIntExtra("entrance", -1);
        account = getIntent().getStringExtra("account");
        verifyCode = getIntent().getStringExtra("verifyCode");

        // Both presenters are created whatever the entrance, so onDestroy can dispose both without
        // null checks.
        mobileResetRequest = new ModifyAvatarPresenter();
        mobileResetRequest.setView(mobileCallback);
        emailResetRequest = new ModifyNamePresenter();
        emailResetRequest.setView(emailCallback);
    }

    @Override
    protected void initViews() {
        // Combining the text class with the password variation masks the input. The typeface is
        // reset afterwards because password input types switch the field to a monospace font.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTypeface(Typeface.DEFAULT);
        etPassword.addTextChangedListener(passwordWatcher);
    }

    @Override
    protected void onDestroy() {
        // Disposes both requests before the activity is torn down, so no callback writes to
        // tvError after destruction.
        mobileResetRequest.dispose();
        emailResetRequest.dispose();
        super.onDestroy();
    }

    @OnClick({R.id.tv_next})
    public void onViewClicked() {
        // Validation runs first because it is also what stores newPassword for getHeaders.
        if (validatePassword()) {
            if (entrance == 1) {
                mobileResetRequest.load(activity);
            } else if (entrance == 2) {
                emailResetRequest.load(activity);
            }
        }
    }

    /**
     * 必要性和格式检验
     */
    private boolean validatePassword() {
        // The empty check comes first, so an empty field reports the not-empty message rather than
        // a format error.
        newPassword = etPassword.getText().toString();
        if (TextUtils.isEmpty(newPassword)) {
            tvError.setText(getString(R.string.error_new_password_not_empty));
            return false;
        } else if (!CommonUtils.isValidPassword(newPassword)) {
            tvError.setText(getString(R.string.error_password_format));
            return false;
        }
        return true;
    }

}
