/*
 * Shows which sign-in methods (phone, email, WeChat, Weibo, Facebook, Twitter) are linked to the
 * account and lets the user link or unlink each one. initData creates four request objects, each
 * reporting back through one callback field. onResume reloads the bind map and user info every
 * time. The six boolean flags are the shared state, and refreshBindState repaints all six buttons
 * from them. Tapping a linked button asks the user to confirm the unlink. Tapping an unlinked
 * phone or email button opens BindMobileEmailActivity, while an unlinked third-party button starts
 * an SDK login whose result is sent to the bind request. currentPlatform names the account that
 * the pending bind or unbind concerns.
 */
package com.lorvelia.mh.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ThirdPartyLogin;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.BindMapBean;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.service.request.BindMapRequest;
import com.lorvelia.mh.service.request.LogoutRequest;
import com.lorvelia.mh.service.request.RemoveStringTask;
import com.lorvelia.mh.service.request.UserInfoRequest;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;

public class AccountBindActivity extends BaseActivity{

    @BindView(R.id.tv_bind_phone)
    TextView tvBindPhone;
    @BindView(R.id.tv_bind_email)
    TextView tvBindEmail;
    @BindView(R.id.tv_bind_weChat)
    TextView tvBindWeChat;
    @BindView(R.id.tv_bind_weiBo)
    TextView tvBindWeiBo;
    @BindView(R.id.tv_bind_facebook)
    TextView tvBindFacebook;
    @BindView(R.id.tv_bind_twitter)
    TextView tvBindTwitter;
    @BindView(R.id.layout_bind_phone)
    RelativeLayout layoutBindPhone;
    @BindView(R.id.layout_bind_weChat)
    RelativeLayout layoutBindWeChat;
    /**
     * All four are created in initData and disposed in onDestroy, so they exist for the activity's
     * whole life.
     */
    private BindMapRequest bindStatusPresenter;
    private RemoveStringTask thirdPartyBindPresenter;
    private LogoutRequest unbindPresenter;
    private UserInfoRequest userInfoPresenter;

    /**
     * Button labels; they are empty until initData loads them from resources.
     */
    private String textToBind = "";
    private String textBound = "";
    /**
     * True when the server reports that the user has no password; it is passed on to the bind
     * screen.
     */
    private boolean needPassword;

    /**
     * Platform key for the pending bind or unbind. It is set by loginCallback or showUnbindConfirm
     * and read by the bind headers, the unbind request and setBound. It keeps its last value after
     * a cancelled dialog.
     */
    private String currentPlatform = "";
    private String currentUnion = "";

    /**
     * These flags mirror the server's bind map and decide both the button look and what a tap
     * does.
     */
    private boolean phoneBound;
    private boolean emailBound;
    private boolean weixinBound;
    private boolean weiboBound;
    private boolean facebookBound;
    private boolean twitterBound;

    private StringResponseCallback<BindMapBean> bindMapCallback = new StringResponseCallback<BindMapBean>() {
        @Override
        public void onSuccess(BindMapBean result) {
            // A null result leaves the flags and buttons as they were.
            if (result == null) {
                return;
            }
            phoneBound = result.isMobile();
            emailBound = result.isEmail();
            weixinBound = result.isWeixin();
            weiboBound = result.isWeibo();
            facebookBound = result.isFacebook();
            twitterBound = result.isTwitter();
            refreshBindState();
        }

        @Override
        public void onError(String message) {
            // A failed load shows a toast and then closes the screen.
            showToastResource(R.string.tip_load_fail);
            activity.finish();
        }
    };

    private HeaderCallback<String> thirdPartyBindCallback = new HeaderCallback<String>() {

        @Override
        public Map<String, String> getHeaders() {
            // The bind request's headers carry the platform and union that loginCallback stored
            // just before the request ran.
            Map<String, String> headers = new HashMap<>();
            headers.put("platform", currentPlatform);
            headers.put("union", currentUnion);
            return headers;
        }

        @Override
        public void onSuccess(String result) {
            // setBound picks the flag from currentPlatform; if the login's platform string matches
            // none of its keys, only a repaint happens.
            setBound(true);
        }

        @Override
        public void onError(String message) {
            switch (message) {
                // This server code opens the explanatory dialog with isOnlyAccount false; any
                // other message gets a generic toast.
                case "thirdpart_account_has_bound":
                    showBindTip(false);
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }
        }
    };

    private TextCallback<String> unbindCallback = new TextCallback<String>() {

        @Override
        public String getResult() {
            // Gives the unbind request the platform key that showUnbindConfirm set.
            return currentPlatform;
        }

        @Override
        public void onSuccess(String result) {
            setBound(false);
        }

        @Override
        public void onError(String message) {
            switch (message) {
                // This server code opens the dialog with isOnlyAccount true, shown when unlinking
                // is refused; other messages get a generic toast.
                case "error_account_should_more_than_one":
                    showBindTip(true);
                    break;
                default:
                    showToastResource(R.string.tip_load_fail);
                    break;
            }
        }
    };

    private StringResponseCallback<UserBean> userInfoCallback = new StringResponseCallback<UserBean>() {
        @Override
        public void onSuccess(UserBean result) {
            if (result == null) {
                return;
            }
            // The fetched user replaces the one held by UserState.
            UserState.getInstance().setUser(result);
            // has_password 0 gives needPassword true; any other value, for example 1, gives false.
            needPassword = result.getHas_password() == 0;
        }

        @Override
        public void onError(String message) {
            // When fetching the user fails, the bind screen is told that no password is needed.
            needPassword = false;
        }
    };

    private ThirdPartyLogin.LoginCallback loginCallback = new ThirdPartyLogin.LoginCallback() {
        @Override
        public void onLoginSuccess(String platform, LoginRegisterBean loginRegisterBean, String union) {
            currentPlatform = platform;
            currentUnion = union;
            // Platform and union are stored before the request runs, so getHeaders sends this
            // login's values.
            thirdPartyBindPresenter.execute(activity);
        }
    };

    /**
     * Updates the single flag that currentPlatform names and then repaints all buttons. For
     * example, currentPlatform "weibo" with bound false clears only weiboBound.
     */
    private void setBound(boolean bound) {
        switch (currentPlatform) {
            case "mobile":
                phoneBound = bound;
                break;
            case "email":
                emailBound = bound;
                break;
            case "weibo":
                weiboBound = bound;
                break;
            case "weixin":
                weixinBound = bound;
                break;
            case "facebook":
                facebookBound = bound;
                break;
            case "twitter":
                twitterBound = bound;
                break;
        }
        refreshBindState();
    }

    /**
     * Repaints all six buttons, so any flag change needs only this one call.
     */
    private void refreshBindState() {
        setBindButton(tvBindPhone, phoneBound);
        setBindButton(tvBindEmail, emailBound);
        setBindButton(tvBindWeChat, weixinBound);
        setBindButton(tvBindWeiBo, weiboBound);
        setBindButton(tvBindFacebook, facebookBound);
        setBindButton(tvBindTwitter, twitterBound);
    }

    private void bindThirdParty(String name) {
        // A null or empty platform name does nothing.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin(activity);
        thirdPartyLogin.setPlatform(name);
        thirdPartyLogin.setCallback(loginCallback);
        thirdPartyLogin.login(true);
    }

    /**
     * The entrance value tells the bind screen its target: onViewClicked passes 1 for phone and 2
     * for email.
     */
    private void openBindActivity(int entrance) {
        Intent intent = new Intent(activity, BindMobileEmailActivity.class);
        intent.putExtra("entrance", entrance);
        intent.putExtra("needPassword", needPassword);
        startActivity(intent);
    }

    private void setBindButton(TextView textView, boolean isBound) {
        // A bound account uses the textBound label and the purple_4 background; an unbound one
        // uses textToBind and purple_3.
        textView.setText(isBound ? textBound : textToBind);
        textView.setBackgroundResource(isBound ? R.drawable.shape_button_bg_purple_4 :
                R.drawable.shape_button_bg_purple_3);
    }

    /**
     * Maps currentPlatform to a localized name for the confirm message; an unknown key returns an
     * empty string.
     */
    private String getPlatformDisplayName() {
        int idText;
        switch (currentPlatform) {
            case "mobile" :
                idText = R.string.text_platform_phone;
                break;
            case "email" :
                idText = R.string.text_platform_email;
                break;
            case "weixin" :
                idText = R.string.text_platform_weChat;
                break;
            case "weibo" :
                idText = R.string.text_platform_weiBo;
                break;
            case "facebook" :
                idText = R.string.text_platform_facebook;
                break;
            case "twitter" :
                idText = R.string.text_platform_twitter;
                break;
            default:
                return "";
        }
        return getString(idText);
    }

    private void showBindTip(boolean isOnlyAccount) {
        // dialog type 1: single-button alert
        AlertDialogHelper.AlertDialogBuilder alertDialogBuilder =
                new AlertDialogHelper.AlertDialogBuilder(activity, 1);
        // isOnlyAccount picks both the title and the message, so the two always stay paired.
        int idTitle = isOnlyAccount ? R.string.tip_unbind : R.string.title_account_bind;
        int idMessage = isOnlyAccount ? R.string.tip_only_account : R.string.tip_third_bind_other;
        alertDialogBuilder.setTitleAndMessage(getString(idTitle), getString(idMessage));
        alertDialogBuilder.setButtonText(getString(R.string.text_got_it));
        alertDialogBuilder.create().show();
    }

    private void showUnbindConfirm(String platform, boolean isBound) {
        // Stored before the dialog is built, because both the message text and the later unbind
        // request read it.
        currentPlatform = platform;
        // dialog type 5: cancel / confirm choice
        AlertDialogHelper.AlertDialogBuilder alertDialogBuilder =
                new AlertDialogHelper.AlertDialogBuilder(activity, 5);
        alertDialogBuilder.setTitleAndMessage(getString(R.string.tip_unbind),
                getString(R.string.tip_unbind_confirm, getPlatformDisplayName()));
        alertDialogBuilder.setButtonTexts(getString(R.string.tv_cancel), getString(R.string.tv_confirm));
        alertDialogBuilder.setOnSecondButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // third-party platforms also drop the locally stored authorization
                if (isBound) {
                    // Phone and email pass isBound false, so only the four third-party keys reach
                    // this switch.
                    String name = "";
                    switch (currentPlatform) {
                        case "weixin" :
                            name = Wechat.NAME;
                            break;
                        case "weibo" :
                            name = SinaWeibo.NAME;
                            break;
                        case "facebook" :
                            name = Facebook.NAME;
                            break;
                        case "twitter" :
                            name = Twitter.NAME;
                            break;
                        default:
                            break;
                    }
                    // The SDK is initialised before the platform lookup. The stored authorization
                    // is removed only if it is still valid.
                    MobSDK.init(activity.getApplicationContext());
                    Platform platform = ShareSDK.getPlatform(name);
                    if (platform.isAuthValid()) {
                        platform.removeAccount(true);
                    }
                }
                // The server unbind runs whether or not a local authorization existed.
                unbindPresenter.logout(activity);
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_bind;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_account_bind);
    }

    @Override
    protected void initData() {
        // Labels are loaded before any callback can call refreshBindState.
        textToBind = getString(R.string.text_to_bind);
        textBound = getString(R.string.text_had_bind);

        // Each request object is paired with its callback before anything uses it.
        bindStatusPresenter = new BindMapRequest();
        bindStatusPresenter.setView(bindMapCallback);
        thirdPartyBindPresenter = new RemoveStringTask();
        thirdPartyBindPresenter.setView(thirdPartyBindCallback);
        unbindPresenter = new LogoutRequest();
        unbindPresenter.setView(unbindCallback);
        userInfoPresenter = new UserInfoRequest();
        userInfoPresenter.setView(userInfoCallback);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onDestroy() {
        // All four requests are disposed before super.onDestroy, so no callback runs against a
        // destroyed activity.
        bindStatusPresenter.dispose();
        thirdPartyBindPresenter.dispose();
        unbindPresenter.dispose();
        userInfoPresenter.dispose();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Row visibility is checked again on every resume.
        layoutBindPhone.setVisibility(CommonUtils.isPhoneBindVisible(activity)
                ? View.VISIBLE : View.GONE);
        layoutBindWeChat.setVisibility(CommonUtils.isWeChatBindVisible(activity)
                ? View.VISIBLE : View.GONE);
        // Reloading on every resume shows changes made in BindMobileEmailActivity once the user
        // returns here.
        bindStatusPresenter.loadBindMap(activity);
        userInfoPresenter.fetchUserInfo(activity);
    }

    @OnClick({R.id.tv_bind_phone, R.id.tv_bind_email, R.id.tv_bind_weChat,
            R.id.tv_bind_weiBo, R.id.tv_bind_facebook, R.id.tv_bind_twitter})
    public void onViewClicked(View view) {
        // For each button, a linked account opens the unlink confirmation with its platform key.
        // isBound is true only for third-party platforms, which also clears their local
        // authorization. An unlinked account starts the matching bind flow.
        switch (view.getId()) {
            case R.id.tv_bind_phone:
                if (phoneBound) {
                    showUnbindConfirm("mobile", false);
                } else {
                    openBindActivity(1);
                }
                break;
            case R.id.tv_bind_email:
                if (emailBound) {
                    showUnbindConfirm("email", false);
                } else {
                    openBindActivity(2);
                }
                break;
            case R.id.tv_bind_weChat:
                if (weixinBound) {
                    showUnbindConfirm("weixin", true);
                } else {
                    bindThirdParty(Wechat.NAME);
                }
                break;
            case R.id.tv_bind_weiBo:
                if (weiboBound) {
                    showUnbindConfirm("weibo", true);
                } else {
                    bindThirdParty(SinaWeibo.NAME);
                }
                break;
            case R.id.tv_bind_facebook:
                if (facebookBound) {
                    showUnbindConfirm("facebook", true);
                } else {
                    bindThirdParty(Facebook.NAME);
                }
                break;
            case R.id.tv_bind_twitter:
                if (twitterBound) {
                    showUnbindConfirm("twitter", true);
                } else {
                    bindThirdParty(Twitter.NAME);
                }
                break;
            default:
                break;
        }
    }
}
