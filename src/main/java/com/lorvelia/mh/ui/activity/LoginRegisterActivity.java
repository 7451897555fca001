/*
 * Hosts the login and register pages as tabs, shows errors posted on the app's event bus, and
 * starts guest, statement or social-platform login from its buttons. initViews fills the pager
 * with a LoginRegisterAdapter, links the tab strip to it and subscribes to Event messages; events
 * of type 3 write their error text into tvError. A platform button click becomes a platform name
 * passed to ThirdPartyLogin, whose success callback stores the login, opens CommonSuccessActivity
 * and finishes this screen. Going back ends the whole process.
 */
package com.lorvelia.mh.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ThirdPartyLogin;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.message.DisposableManager;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.message.SafeConsumer;
import com.lorvelia.mh.ui.adapter.LoginRegisterAdapter;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.PreferenceStore;

import io.reactivex.disposables.Disposable;

/**
 * 登录注册界面
 */
public class LoginRegisterActivity extends BaseActivity {

    @BindView(R.id.tl_login_register)
    TabLayout tlLoginRegister;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.vp_login_register)
    ViewPager vpLoginRegister;
    @BindView(R.id.tv_statement)
    TextView tvStatement;
    @BindView(R.id.aiv_weChart)
    AppCompatImageView aivWeChart;

    /**
     * Kept so that a repeat call to subscribeMessages can remove the earlier subscription before
     * creating a new one.
     */
    private Disposable loginSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_register;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        // This login icon is hidden when CommonUtils.isWeChatInstalled reports false.
        aivWeChart.setVisibility(CommonUtils.isWeChatInstalled(activity) ? View.VISIBLE : View.GONE);
        tvStatement.setText(getText(R.string.text_statement));

        // 设置两个 page 间的间距，数值是 dp 转成 px
        vpLoginRegister.setPageMargin(CommonUtils.dpToPx(activity, 10.0F));
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoginRegisterAdapter adapter = new LoginRegisterAdapter(fragmentManager, activity);
        vpLoginRegister.setAdapter(adapter);

        // 设置 TabLayout 和 ViewPager 联动
        tlLoginRegister.setupWithViewPager(vpLoginRegister);

        // 设置固定宽度
        tlLoginRegister.setTabMode(TabLayout.MODE_FIXED);

        subscribeMessages();
    }

    /**
     * <p>订阅消息</p>
     */
    private void subscribeMessages() {
        // Removing the old disposable first keeps one live subscription per call chain; on the
        // first call the field is still null, and null is what gets passed.
        DisposableManager.removeDisposable(loginSubscription);
        loginSubscription = RxBus.getInstance().toObservable(Event.class)
                .subscribe(new SafeConsumer<Event>() {
                    @Override
                    protected void onSuccess(Event event) {
                        handleEvent(event);
                    }

                    protected void handleEvent(Event event) {
                        // A null event is ignored; only type 3 has an effect, and every other type
                        // falls through to the default branch.
                        if (event == null) return;
                        switch (event.getType()) {
                            case 3:
                                tvError.setText(event.getErrorText());
                                break;
                            default:
                                break;
                        }
                    }
                });

        DisposableManager.addDisposable(loginSubscription);
    }

    @OnClick({R.id.tv_guest_sign, R.id.aiv_sina, R.id.aiv_facebook,
            R.id.aiv_twitter, R.id.aiv_weChart, R.id.tv_statement})
    public void onViewClicked(View view) {
        // platform stays null for the guest and statement buttons, so the shared call below does
        // nothing for them.
        String platform = null;
        switch (view.getId()) {
            case R.id.tv_guest_sign:
                startActivity(new Intent(activity, VisitorLoginActivity.class));
                break;
            case R.id.tv_statement:
                startActivity(new Intent(activity, StatementActivity.class));
                // The statement screen slides up from the bottom while this one stays still.
                overridePendingTransition(R.anim.push_bottom_in, R.anim.anim_blank);
                break;
            case R.id.aiv_sina:
                platform = SinaWeibo.NAME;
                break;
            case R.id.aiv_facebook:
                platform = Facebook.NAME;
                break;
            case R.id.aiv_twitter:
                platform = Twitter.NAME;
                break;
            case R.id.aiv_weChart:
                platform = Wechat.NAME;
                break;
        }
        loginWithThirdParty(platform);
    }

    /**
     * 点击第三方登录按钮进行的操作
     *
     * @param platform Wechat.NAME/SinaWeibo.NAME...
     */
    private void loginWithThirdParty(String platform) {
        // A null or empty name ends here without a login attempt.
        if (TextUtils.isEmpty(platform)) return;
        // A new ThirdPartyLogin is built on each click and given its platform and callback before
        // login(false) runs.
        ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin(activity);
        thirdPartyLogin.setPlatform(platform);
        thirdPartyLogin.setCallback(loginCallback);
        thirdPartyLogin.login(false);
    }

    private ThirdPartyLogin.LoginCallback loginCallback = new ThirdPartyLogin.LoginCallback() {
        @Override
        public void onLoginSuccess(String platform, LoginRegisterBean bean, String authorizeId) {
            // The username is blanked before the bean is saved with login type 3.
            bean.setUsername("");
            PreferenceStore.saveLoginInfo(bean, 3);
            Intent intent = new Intent();
            intent.setClass(activity, CommonSuccessActivity.class);
            intent.putExtra("entrance", 1); // 第三方登录成功页面
            activity.startActivity(intent);
            // Finishing removes this screen from the back stack, so pressing back on the success
            // page does not return here.
            activity.finish();
        }
    };

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // System.exit(0) ends the app process right after the base back handling, instead of only
        // closing this screen.
        System.exit(0);
    }
}
