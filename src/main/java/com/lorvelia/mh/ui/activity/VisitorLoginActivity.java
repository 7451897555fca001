/*
 * Runs a captcha-based visitor sign-in: it fetches a captcha image, takes the code once the input
 * view reports it complete, and sends it through the login request when the login button is
 * tapped. initData attaches captchaCallback and loginCallback to their requests. BaseActivity runs
 * initData before initViews, so the first image load in initViews already has its callback.
 * verifyCode is the shared state: codeInputListener sets it in lowercase, a new image clears it,
 * and loginCallback.getResult reads it. A successful login writes the session into preferences,
 * opens CommonSuccessActivity and closes this screen.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.request.BitmapRequest;
import com.lorvelia.mh.service.request.LoginRegisterRequest;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.widget.SmartCodeInputView;

/**
 * @file VisitorLoginActivity.java
 * @brief 验证码登陆界面
 */
public class VisitorLoginActivity extends BaseActivity {
	@BindView(R.id.aiv_verify_image) AppCompatImageView aivVerifyImage; // 图形验证码
	@BindView(R.id.tv_reacquire) TextView tvReacquire; // 刷新验证码
	@BindView(R.id.sci_guest_sign) SmartCodeInputView sciGuestSign; // 验证码输入框
	@BindView(R.id.tv_login_in) TextView tvLoginIn; // 登录
	@BindView(R.id.tv_error) TextView tvError; // 错误提示

	/**
	 * Null until the input view reports completion, and reset to null whenever a new captcha image
	 * is shown, so the login click never sends a code typed for an older image.
	 */
	private String verifyCode; // 用户输入的验证码

	// 网络请求管理器
	private BitmapRequest captchaRequest; // 获取验证码
	private LoginRegisterRequest visitorLoginRequest; // 访客登陆

	/**
	 * 获取验证码网络请求回调
	 */
	private StringResponseCallback<Bitmap> captchaCallback = new StringResponseCallback<Bitmap>() {
		@Override
		public void onSuccess(Bitmap response) {
			// A null bitmap leaves the current image, the input and the stored code as they were.
			if (response == null) {
				return;
			}
			sciGuestSign.clearInput();
			// A code typed for the old image is dropped with it.
			verifyCode = null;
			aivVerifyImage.setImageBitmap(response);
		}

		@Override
		public void onError(String error) {
			// Every load failure, network or other, shows a toast and then closes the screen,
			// since login cannot proceed without an image.
			switch (error) {
				case "network_error":
					showToastResource(R.string.tip_network_unavailable);
					break;
				default:
					showToastResource(R.string.tip_load_fail);
					break;
			}
			activity.finish();
		}
	};

	/**
	 * 登陆网络请求回调
	 */
	private TextCallback<LoginRegisterBean> loginCallback = new TextCallback<LoginRegisterBean>() {
		@Override
		public Object getResult() {
			// Supplies the code captured for the current image as this callback's result; it is
			// already lowercase because codeInputListener lowercases it.
			return verifyCode;
		}

		@Override
		public void onSuccess(LoginRegisterBean result) {
			if (result == null) {
				return;
			}
			// Stores the returned session id and user id along with login flags; apply updates the
			// in-memory preferences at once and writes to disk in the background.
			SharedPreferences.Editor editor = PreferenceStore.getPreferences().edit();
			editor.putString("session_id", result.getSession_id());
			editor.putInt("main_user_id", result.getUser_id());
			editor.putInt("way_of_login", 5);
			editor.putBoolean("has_init_user", true);
			editor.putBoolean("visitor_has_report", false);
			editor.apply();

			Intent intent = new Intent();
			intent.setClass(activity, CommonSuccessActivity.class);
			intent.putExtra("entrance", 5);
			activity.startActivity(intent);

			activity.finish();
		}

		@Override
		public void onError(String error) {
			// Known error strings map to specific messages in tvError, and any other string falls
			// back to the generic login failure text; the screen stays open so the user can retry.
			switch (error) {
				case "verify_code_error":
					tvError.setText(getString(R.string.error_captcha_code));
					break;
				case "verify_code_expired":
					tvError.setText(getString(R.string.error_captcha_code_expired));
					break;
				case "create_user_error":
					tvError.setText(getString(R.string.error_create_visitor));
					break;
				default:
					tvError.setText(getString(R.string.error_login_failed));
					break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_visitor_login;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.title_guest_sign);
	}

	@Override
	protected void initData() {
		captchaRequest = new BitmapRequest();
		captchaRequest.setView(captchaCallback);

		visitorLoginRequest = new LoginRegisterRequest();
		visitorLoginRequest.setView(loginCallback);
	}

	@Override
	protected void initViews() {
		sciGuestSign.setOnTextChangeListener(codeInputListener);
		// The first captcha load happens here, after initData has attached captchaCallback to
		// captchaRequest.
		captchaRequest.loadBitmap(activity);
	}

	@Override
	protected void onDestroy() {
		captchaRequest.dispose();
		super.onDestroy();
	}

	@OnClick({R.id.tv_reacquire, R.id.tv_login_in})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.tv_reacquire:
				// Clears any earlier error before requesting a new image; the success callback
				// then clears the input and the stored code.
				tvError.setText("");
				captchaRequest.loadBitmap(activity);
				break;
			case R.id.tv_login_in:
				// Login stays blocked until the input view has reported completion for the current image.
				if (TextUtils.isEmpty(verifyCode)) {
					tvError.setText(getString(R.string.error_empty_captcha_code));
					break;
				}
				visitorLoginRequest.loginWithToken(activity);
				break;
			default:
				break;
		}
	}

	/**
	 * 验证码输入监听器
	 */
	private SmartCodeInputView.OnTextChangeListener codeInputListener = new SmartCodeInputView.OnTextChangeListener() {
		@Override
		public void onInputComplete(String text) {
			// 输入完成后隐藏键盘
			CommonUtils.hideKeyboard(activity, sciGuestSign);
			// Lowercasing makes the stored code case-insensitive: typing ABcd stores abcd.
			verifyCode = text.toLowerCase();
		}
	};
}
