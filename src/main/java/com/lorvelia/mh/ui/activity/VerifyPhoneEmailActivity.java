/*
 * Drives a verification-code screen for six flows chosen by the "entrance" extra: registration,
 * password reset and binding, each by mobile or email. initData reads the extras and pairs one
 * request object with the callback of its flow. The send button asks for a code through the mobile
 * or email code request. The next button reads the typed code into verificationCode before firing
 * the flow's request. Callbacks build their parameters from the shared fields account, password,
 * verificationCode and getRequestType, then navigate on success or write an error into tvError; a
 * successful code request starts a 60-second timer that keeps send disabled.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.request.BindAccountPresenter;
import com.lorvelia.mh.service.request.LoginPresenter;
import com.lorvelia.mh.service.request.LogoutPresenter;
import com.lorvelia.mh.service.request.ModifyStringTask;
import com.lorvelia.mh.service.request.QuickLoginPresenter;
import com.lorvelia.mh.service.request.ReportStringTask;
import com.lorvelia.mh.service.request.SetStringTask;
import com.lorvelia.mh.service.request.SubmitStringTask;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.ui.listener.SimpleTextWatcher;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.widget.text.CustomUnderlineEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VerifyPhoneEmailActivity extends BaseActivity {

    /**
     * Views injected by VerifyPhoneEmailActivity_ViewBinding; the callbacks and the timer write to
     * them, so binding must have run before any of those fire.
     */
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.et_verification_code)
    CustomUnderlineEditText etVerificationCode;
    @BindView(R.id.tv_wait_for_code)
    TextView tvWaitForCode;
    @BindView(R.id.tv_send)
    TextView tvSend;

    private int  entrance;        //进入方式  1：手机短信注册 2：邮箱注册 3：手机短信找回密码 4：邮箱找回密码 5：手机短信绑定 6：邮箱绑定
    private String account;       // 手机号/邮箱
    private String password;      // 密码
    /**
     * Trimmed code typed by the user, assigned only when the next button passes the empty check.
     * It stays null until that first click, and the register, reset and bind callbacks read it
     * when building their parameters.
     */
    private String verificationCode;

    /**
     * Subscription of the running resend timer, kept so a new timer or onDestroy can stop the old
     * one; null when none is held.
     */
    private io.reactivex.disposables.Disposable countdownDisposable;
    /**
     * Each request object below is paired in initData with the callback of the same flow and
     * disposed in onDestroy.
     */
    private BindAccountPresenter mobileCodeRequest; // 发送手机验证码
    private LogoutPresenter emailCodeRequest; // 发送邮箱验证码
    private QuickLoginPresenter mobileRegisterRequest; // 手机注册
    private LoginPresenter emailRegisterRequest; // 邮箱注册
    private SubmitStringTask mobileResetRequest; // 手机重设密码
    private ReportStringTask emailResetRequest; // 邮箱重设密码
    private ModifyStringTask mobileBindRequest; // 手机绑定
    private SetStringTask emailBindRequest; // 邮箱绑定


    /**
     * 获取接口要求的type参数
     */
    private String getRequestType() {
        // Any entrance outside 1 to 6, such as the -1 default used when the extra is missing,
        // leaves type empty.
        String type = "";
        // Pairs follow the mobile/email split, so entrance 4, an email password reset, yields
        // "reset_pass" just as entrance 3 does.
        if (entrance == 1 || entrance == 2) {
            type = "regist";
        } else if (entrance == 3 || entrance == 4) {
            type = "reset_pass";
        }  else if (entrance == 5 || entrance == 6) {
            type = "bind";
        }
        return type;
    }

    /**
     * 倒计时1分钟表示可以重新发送验证码
     */
    private void startCountdown() {
        // Stops any earlier timer first, so repeated sends never leave two timers writing to the
        // same views.
        cancelCountdown();
        // interval with zero initial delay emits 0 at once and then one value per second, and
        // take(60) ends it after values 0 to 59. Values are produced on the io scheduler but
        // handled on the main thread, because the handler touches views.
        countdownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(60L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long time) throws Exception {
                        // Converts the tick to remaining seconds: tick 0 shows 59 and tick 59
                        // shows 0, which is the point where send is re-enabled and the hint
                        // cleared.
                        int countdown = 59 - time.intValue();
                        tvWaitForCode.setText(getString(R.string.text_wait_for_code, countdown));
                        if (countdown <= 0) {
                            tvSend.setEnabled(true);
                            tvSend.setAlpha(1.0f);
                            tvWaitForCode.setText("");
                        }
                    }
                });
    }

    /**
     * 取消倒计时
     */
    private void cancelCountdown() {
        // When no subscription is held, only the hint text is cleared.
        if (countdownDisposable != null) {
            if (!countdownDisposable.isDisposed()) countdownDisposable.dispose();
            countdownDisposable = null;
        }
        tvWaitForCode.setText("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_phone;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; that value matches no branch in onViewClicked,
        // so neither button sends a request.
        entrance = intent.getIntExtra("entrance", -1);
        account = intent.getStringExtra("account");
        // Binding callbacks add the password only when it is non-empty, while the registration
        // callbacks put it in as is.
        password = intent.getStringExtra("password");

        // Pairs each request with the callback for the same flow; the callback supplies parameters
        // through getHeaders and receives the outcome through onSuccess or onError.
        mobileCodeRequest = new BindAccountPresenter();
        mobileCodeRequest.setView(mobileCodeCallback);
        emailCodeRequest = new LogoutPresenter();
        emailCodeRequest.setView(emailCodeCallback);
        mobileRegisterRequest = new QuickLoginPresenter();
        mobileRegisterRequest.setView(mobileRegisterCallback);
        emailRegisterRequest = new LoginPresenter();
        emailRegisterRequest.setView(emailRegisterCallback);
        mobileResetRequest = new SubmitStringTask();
        mobileResetRequest.setView(mobileResetCallback);
        emailResetRequest = new ReportStringTask();
        emailResetRequest.setView(emailResetCallback);
        mobileBindRequest = new ModifyStringTask();
        mobileBindRequest.setView(mobileBindCallback);
        emailBindRequest = new SetStringTask();
        emailBindRequest.setView(emailBindCallback);
    }

    @Override
    protected void initViews() {
        // The watcher clears a shown error once the field holds text.
        etVerificationCode.addTextChangedListener(textWatcher);

        tvAccount.setText(account);
    }

    /**
     * 输入框监听
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the field rather than s; editing the field back to empty leaves any error
            // text in place.
            if (etVerificationCode.getText().length() != 0) {
                tvError.setText("");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the timer first, so its ticks no longer write to tvWaitForCode and tvSend while
        // the screen is torn down.
        cancelCountdown();
        mobileCodeRequest.dispose();
        emailCodeRequest.dispose();
        mobileRegisterRequest.dispose();
        emailRegisterRequest.dispose();
        mobileResetRequest.dispose();
        emailResetRequest.dispose();
        mobileBindRequest.dispose();
        emailBindRequest.dispose();
        super.onDestroy();
    }

    /**
     * 获取验证码回调
     */
    private HeaderCallback<String> mobileCodeCallback = new HeaderCallback<String>() {

        @Override
        public Map<String, String> getHeaders() {
            // Supplies the mobile number and the flow type, for example "bind" for entrance 5; the
            // typed code is not needed to request a new one.
            Map<String, String> headers = new HashMap<>();
            headers.put("mobile", account);
            headers.put("type", getRequestType());
            return headers;
        }

        @Override
        public void onSuccess(String result) {
            onMobileCodeSent(result);
        }

        @Override
        public void onError(String code) {
            // Every failure code shows the same message here, while the email variant singles out
            // "email_exists".
            tvError.setText(getString(R.string.error_get_code_failed));
        }

        private void onMobileCodeSent(String result) {
            // Clears any earlier input, starts the 60-second wait, and dims and disables send
            // until the timer's last tick; the label switches to the resend text.
            etVerificationCode.setText("");
            startCountdown();
            tvSend.setEnabled(false);
            tvSend.setAlpha(0.5f);
            tvSend.setText(getString(R.string.text_resend));
        }
    };

    /**
     * 发送邮件验证码回调
     */
    private HeaderCallback<String> emailCodeCallback = new HeaderCallback<String>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            headers.put("email", account);
            headers.put("type", getRequestType());
            return headers;
        }

        @Override
        public void onSuccess(String result) {
            onEmailCodeSent(result);
        }

        @Override
        public void onError(String code) {
            switch (code) {
                case "email_exists":
                    tvError.setText(getString(R.string.tip_email_bind_other));
                    break;
                default:
                    // Codes other than "email_exists" go to a toast instead of tvError.
                    showLongToast(getString(R.string.tip_load_fail));
                    break;
            }
        }

        private void onEmailCodeSent(String result) {
            etVerificationCode.setText("");
            startCountdown();
            tvSend.setEnabled(false);
            tvSend.setAlpha(0.5f);
            tvSend.setText(getString(R.string.text_resend));
        }
    };

    /**
     *  手机注册
     */
    private HeaderCallback<LoginRegisterBean> mobileRegisterCallback = new HeaderCallback<LoginRegisterBean>() {

        @Override
        public Map<String, String> getHeaders() {
            // Registration sends the account, the password and the typed code, with "create_zc"
            // fixed to "no".
            Map<String, String> map = new HashMap<>();
            map.put("mobile", account);
            map.put("password", password);
            map.put("code", verificationCode);
            map.put("create_zc", "no");
            return map;
        }

        @Override
        public void onSuccess(LoginRegisterBean data) {
            if (data == null) return;
            // Stores the returned login data before leaving; the second argument is 4 here and 2
            // in email registration.
            PreferenceStore.saveLoginInfo(data, 4);
            Intent intent = new Intent();
            intent.setClass(activity, CommonSuccessActivity.class);
            // CommonSuccessActivity receives 2 from both registration flows and 4 from both
            // binding flows.
            intent.putExtra("entrance", 2);
            startActivity(intent);
            // finish removes this screen from the back stack after the success screen starts.
            activity.finish();
        }

        @Override
        public void onError(String code) {
            switch (code) {
                case "mobile_verify_code_error":
                    tvError.setText(getString(R.string.error_verify_code));
                    break;
                case "mobile_verify_code_expired":
                    tvError.setText(getString(R.string.error_verify_code_expired));
                    break;
                case "mobile_exists":
                    tvError.setText(getString(R.string.error_mobile_existed));
                    break;
                case "create_user_error":
                    tvError.setText(getString(R.string.error_register_failed));
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }
            // Mobile registration clears the field after any error, so the code must be typed
            // again; email registration keeps it.
            etVerificationCode.setText("");
        }
    };

    /**
     * 邮箱注册
     */
    private HeaderCallback<LoginRegisterBean> emailRegisterCallback = new HeaderCallback<LoginRegisterBean>() {

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> map = new HashMap<>();
            map.put("email", account);
            map.put("password", password);
            // Email registration sends the code under "email_code", where every other flow uses
            // "code".
            map.put("email_code", verificationCode);
            map.put("create_zc", "no");
            return map;
        }

        @Override
        public void onSuccess(LoginRegisterBean data) {
            if (data == null) return;
            PreferenceStore.saveLoginInfo(data, 2);
            Intent intent = new Intent();
            intent.setClass(activity, CommonSuccessActivity.class);
            intent.putExtra("entrance", 2);
            startActivity(intent);
            activity.finish();
        }

        @Override
        public void onError(String code) {
            switch (code) {
                case "email_verify_code_error":
                    tvError.setText(getString(R.string.error_verify_code));
                    break;
                case "email_verify_code_expired":
                    tvError.setText(getString(R.string.error_verify_code_expired));
                    break;
                case "email_exists":
                    tvError.setText(getString(R.string.error_email_exist));
                    break;
                case "create_user_error":
                    tvError.setText(getString(R.string.error_register_failed));
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }
        }
    };

    /**
     * 手机找回密码
     */
    private HeaderCallback<String> mobileResetCallback = new HeaderCallback<String>() {

        @Override
        public Map<String, String> getHeaders() {
            // Reset sends the account, the code and the "reset_pass" type but no password; the
            // account and the code are passed on to ResetPasswordActivity instead.
            Map<String, String> map = new HashMap<>();
            map.put("mobile", account);
            map.put("code", verificationCode);
            map.put("type", getRequestType());
            return map;
        }

        @Override
        public void onSuccess(String data) {
            goToResetPassword(data);
        }

        @Override
        public void onError(String code) {
            switch (code) {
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

        private void goToResetPassword(String result) {
            // Passes entrance 1 for the mobile flow along with the account and the verified code.
            // Unlike registration and binding, this screen is not finished, so back returns here.
            Intent intent = new Intent(activity, ResetPasswordActivity.class);
            intent.putExtra("entrance", 1);
            intent.putExtra("account", account);
            intent.putExtra("verifyCode", verificationCode);
            startActivity(intent);
        }
    };

    /**
     * 邮箱重设密码
     */
    private HeaderCallback<String> emailResetCallback = new HeaderCallback<String>() {

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> map = new HashMap<>();
            map.put("email", account);
            map.put("code", verificationCode);
            map.put("type", getRequestType());
            return map;
        }

        @Override
        public void onSuccess(String result) {
            goToResetPassword(result);
        }

        @Override
        public void onError(String code) {
            switch (code) {
                case "email_verify_code_error":
                    tvError.setText(getString(R.string.error_verify_code));
                    break;
                case "email_verify_code_expired":
                    tvError.setText(getString(R.string.error_verify_code_expired));
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }

        }

        private void goToResetPassword(String result) {
            Intent intent = new Intent(activity, ResetPasswordActivity.class);
            // Entrance 2 marks the email flow for ResetPasswordActivity.
            intent.putExtra("entrance", 2);
            intent.putExtra("account", account);
            intent.putExtra("verifyCode", verificationCode);
            startActivity(intent);
        }
    };

    /**
     * 手机重新绑定
     */
    private HeaderCallback<String> mobileBindCallback = new HeaderCallback<String>() {

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", account);
            map.put("code", verificationCode);
            // The request carries a password only when the caller passed a non-empty one in the
            // intent.
            if (!TextUtils.isEmpty(password)) {
                map.put("password", password);
            }
            return map;
        }

        @Override
        public void onSuccess(String data) {
            goToSuccess(data);
        }

        @Override
        public void onError(String code) {
            switch (code) {
                case "mobile_verify_code_error":
                    tvError.setText(getString(R.string.error_verify_code));
                    break;
                case "mobile_verify_code_expired":
                    tvError.setText(getString(R.string.error_verify_code_expired));
                    break;
                case "mobile_exists":
                    // Here "mobile_exists" maps to the binding message rather than the
                    // registration one used for the same code in mobileRegisterCallback.
                    tvError.setText(getString(R.string.tip_phone_bind_other));
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }

        }

        private void goToSuccess(String result) {
            Intent intent = new Intent(activity, CommonSuccessActivity.class);
            intent.putExtra("entrance", 4);
            startActivity(intent);
            activity.finish();
        }
    };

    /**
     * 邮箱重新绑定
     */
    private HeaderCallback<String> emailBindCallback = new HeaderCallback<String>() {

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> map = new HashMap<>();
            map.put("email", account);
            map.put("code", verificationCode);
            if (!TextUtils.isEmpty(password)) {
                map.put("password", password);
            }
            return map;
        }

        @Override
        public void onSuccess(String data) {
            goToSuccess(data);
        }

        @Override
        public void onError(String code) {
            switch (code) {
                case "email_verify_code_error":
                    tvError.setText(getString(R.string.error_verify_code));
                    break;
                case "email_verify_code_expired":
                    tvError.setText(getString(R.string.error_verify_code_expired));
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }

        }

        private void goToSuccess(String result) {
            Intent intent = new Intent(activity, CommonSuccessActivity.class);
            intent.putExtra("entrance", 4);
            startActivity(intent);
            activity.finish();
        }
    };

    @OnClick({R.id.tv_send, R.id.tv_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                // Odd entrances are mobile flows and even ones email; for example, entrance 3
                // requests an SMS code with type "reset_pass".
                if (entrance == 1 || entrance == 3 || entrance == 5) {
                    mobileCodeRequest.load(activity);
                } else if (entrance == 2 || entrance == 4 || entrance == 6) {
                    emailCodeRequest.load(activity);
                }
                break;
            case R.id.tv_next:
                CommonUtils.hideKeyboard(activity, etVerificationCode);
                // verificationCode is set here before any flow request starts, because the
                // callbacks read it when they build their parameters.
                verificationCode = etVerificationCode.getText().toString().trim();
                if (TextUtils.isEmpty(verificationCode)) {
                    tvError.setText(getString(R.string.error_code_empty));
                    return;
                }
                // Registration starts with load while reset and bind use execute; each entrance
                // from 1 to 6 fires exactly one request.
                if (entrance == 1) {
                    mobileRegisterRequest.load(activity);
                } else if (entrance == 2) {
                    emailRegisterRequest.load(activity);
                } else if (entrance == 3) {
                    mobileResetRequest.execute(activity);
                } else if (entrance == 4) {
                    emailResetRequest.execute(activity);
                } else if (entrance == 5) {
                    mobileBindRequest.execute(activity);
                } else if (entrance == 6) {
                    emailBindRequest.execute(activity);
                }
                break;
         }
    }
}
