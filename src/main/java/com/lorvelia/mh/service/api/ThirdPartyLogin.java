/*
 * Runs a third-party sign-in through ShareSDK and can turn it into a login on this app's server.
 * login() asks the chosen SDK platform for the user's profile, and platformListener forwards the
 * cancel, error and profile results as messages to a main-looper Handler. handleMessage then
 * either hands the platform user id to the LoginCallback or stores the profile and starts
 * LoginRequest, whose reply arrives in loginCallback. setPlatform and setCallback are expected
 * before login.
 */
package com.lorvelia.mh.service.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.SimpleCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.request.LoginRequest;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用第三方登录平台的登录服务类
 */
public class ThirdPartyLogin implements Handler.Callback {

    private BaseActivity activity;

    private Handler handler;

    private LoginRequest loginPresenter;

    /**
     * Copied from login's argument. When true, handleMessage only reports the platform user id.
     * When false, it also runs the server login.
     */
    private boolean authorizing = false;

    private LoginCallback callback;

    /**
     * Starts as the SDK name given to setPlatform. handleMessage replaces it with the server's
     * code for known platforms, and getHeaders sends that value.
     */
    private String platformName;

    /**
     * Filled in handleMessage together with userName and userIcon, and read by
     * loginCallback.getHeaders.
     */
    private String userId;

    private String userName;

    private String userIcon;

    public ThirdPartyLogin(BaseActivity activity) {
        this.activity = activity;
        // Bound to the main looper so that handleMessage, and the toasts it shows, run on the UI
        // thread whichever thread the SDK reports from.
        handler = new Handler(Looper.getMainLooper(), this);
        loginPresenter = new LoginRequest();
        // loginCallback is already non-null here, although it is declared below, because Java runs
        // all field initializers before the constructor body.
        loginPresenter.setView(loginCallback);
    }

    private SimpleCallback<LoginRegisterBean> loginCallback = new SimpleCallback<LoginRegisterBean>() {
        @Override
        public Map<String, String> getHeaders() {
            // Built on each call from the current fields. A field that was never set goes in as
            // null, which HashMap accepts.
            Map<String, String> headers = new HashMap<>();
            headers.put("platform", platformName);
            headers.put("uuid", userId);
            headers.put("nick", userName);
            headers.put("avatar", userIcon);
            headers.put("create_zc", "no");
            return headers;
        }

        @Override
        public void onSuccess(LoginRegisterBean data) {
            activity.showLongToast(activity.getString(R.string.error_authorization_success));
            if (callback != null) {
                callback.onLoginSuccess(platformName, data, "");
            }
        }

        @Override
        public void onError(String error) {
            // Only create_user_error gets its own toast; every other code gets the generic failure
            // toast. The LoginCallback is not told in either case, and a null code would throw
            // NullPointerException from the String switch.
            switch (error) {
                case "create_user_error":
                    activity.showLongToast(activity.getString(R.string.error_login_failed));
                    break;
                default:
                    activity.showToastResource(R.string.tip_load_fail);
                    break;
            }
        }

        @Override
        public void onComplete() {
            loginPresenter.dispose();
        }
    };

    // 只处理获取用户资料(action 8)的回调
    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> userInfo) {
            // Only the profile action is forwarded. The message code is 1 for cancel, 2 for error
            // and 3 for success; arg2 keeps the action but handleMessage never reads it.
            if (action == Platform.ACTION_USER_INFOR) {
                Message message = new Message();
                message.what = 3;
                message.arg2 = action;
                message.obj = new Object[]{platform, userInfo};
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            if (action == Platform.ACTION_USER_INFOR) {
                Message message = new Message();
                message.what = 2;
                message.arg2 = action;
                message.obj = throwable;
                handler.sendMessage(message);
            }
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (action == Platform.ACTION_USER_INFOR) {
                Message message = new Message();
                message.what = 1;
                message.arg2 = action;
                message.obj = platform;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * 设置登录回调
     *
     * @param callback callback
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置登录的平台
     *
     * @param platform 平台,如：{@link cn.sharesdk.wechat.friends.Wechat#NAME}
     */
    public void setPlatform(String platform) {
        this.platformName = platform;
    }

    /**
     * 开始登录
     *
     * @param isAuthorization 授权操作或登录操作，true表示授权
     */
    public void login(boolean isAuthorization) {
        if (TextUtils.isEmpty(platformName)) return;

        authorizing = isAuthorization;

        MobSDK.init(activity.getApplicationContext());
        Platform platform = ShareSDK.getPlatform(platformName);
        if (platform == null) {
            return;
        }
        // An already authorized platform only has its account removed, and the call ends without
        // any callback. A second login() call is then needed to reach showUser.
        if (platform.isAuthValid()) {
            //移除授权登录
            platform.removeAccount(true);
            return;
        }
        // showUser(null) asks the SDK for the current user's profile. The outcome comes back
        // through platformListener as ACTION_USER_INFOR and is handled only in handleMessage.
        platform.SSOSetting(false);
        platform.setPlatformActionListener(platformListener);
        platform.showUser(null);
    }

    @Override
    public boolean handleMessage(Message message) {
        Platform platform;
        switch (message.what) {
            case 1:
                activity.showLongToast(activity.getString(R.string.error_authorization_cancel));//授权已取消
                break;
            case 2:
                activity.showLongToast(activity.getString(R.string.error_authorization_failed));
                Throwable throwable = (Throwable) message.obj;
                throwable.printStackTrace();
                break;
            case 3:
                HashMap<String, Object> res;
                Object [] params = (Object[]) message.obj;
                platform = (Platform) params[0];
                res = (HashMap<String, Object>) params[1];
                if (res != null) {
                    // Maps the SDK name to the server's code, for example Wechat.NAME becomes
                    // weixin. Any other platform keeps its SDK name unchanged.
                    platformName = platform.getDb().getPlatformNname();
                    if (platformName.equals(Wechat.NAME)) {
                        platformName = "weixin";
                    } else if (platformName.equals(SinaWeibo.NAME)) {
                        platformName = "weibo";
                    } else if (platformName.equals(Facebook.NAME)) {
                        platformName = "facebook";
                    } else if (platformName.equals(Twitter.NAME)) {
                        platformName = "twitter";
                    }
                    userId = platform.getDb().getUserId();
                    // Authorization only: the user id is handed back with no login bean. callback
                    // is used here without a null check, so setCallback must have been called.
                    if (authorizing) {
                        callback.onLoginSuccess(platformName, null, userId);
                    } else {
                        userName = platform.getDb().getUserName();
                        userIcon = platform.getDb().getUserIcon();
                        loginPresenter.login(activity);
                    }
                }
                break;
        }
        // Returning false lets Handler's own handleMessage run as well, which is empty for the
        // plain Handler built in the constructor.
        return false;
    }

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        void onLoginSuccess(String platform, LoginRegisterBean loginBean, String authorizeId);
    }

}
