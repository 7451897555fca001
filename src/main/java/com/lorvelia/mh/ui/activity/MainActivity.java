/*
 * Hosts three tab fragments in one container and switches between them by hiding the visible tab
 * and showing the chosen one, creating it on first use, with the tab icons updated to match. On
 * startup it opens tab two and starts a once-per-second ticker that posts the current HH:mm time
 * on the RxBus. It also asks for fine-location permission and listens for time zone changes. One
 * UpdateStringRequest uploads language, time zone and, once known, coordinates. It submits after a
 * good one-shot location fix, after permission is denied, and on every time zone change. onDestroy
 * releases the ticker, the permission request, the uploader, the location client and the receiver.
 */
package com.lorvelia.mh.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorvelia.mh.R;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.message.Event;
import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.service.request.UpdateStringRequest;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.ui.base.BaseFragment;
import com.lorvelia.mh.ui.fragment.OneFragment;
import com.lorvelia.mh.ui.fragment.ThreeFragment;
import com.lorvelia.mh.ui.fragment.TwoFragment;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.UserState;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
    /**
     * Tags let initData find tabs the fragment manager restored after recreation; switchTab adds
     * new tabs under these same tags.
     */
    private static final String ONE_TAG = "one";
    private static final String TWO_TAG = "two";
    private static final String THREE_TAG = "three";

    @BindView(R.id.aiv_tab_one) AppCompatImageView aivTabOne;
    @BindView(R.id.aiv_tab_two) AppCompatImageView aivTabTwo;
    @BindView(R.id.aiv_tab_three) AppCompatImageView aivTabThree;

    private OneFragment oneFragment;
    private TwoFragment twoFragment;
    private ThreeFragment threeFragment;

    /**
     * Tabs known so far, kept free of nulls and duplicates by addFragment; getVisibleFragment
     * scans it to find the tab to hide.
     */
    private List<BaseFragment> fragments;

    /**
     * Because -1 matches no tab index, the first switchTab call always goes ahead.
     */
    private int currentTab = -1; // 当前所在的选项卡，-1是无效值
    private FragmentManager fragmentManager;

    /**
     * Starting at 0 makes the first press always more than 2000 ms later, so it only shows the
     * hint.
     */
    private long lastBackPressTime = 0; // 上一次点击返回键的时间
    private Disposable timerDisposable = null;
    private Disposable permissionDisposable = null;
    private AMapLocationClient locationClient = null;
    private RxPermissions permissions;
    private UpdateStringRequest infoUploader;

    /**
     * Headers are built fresh on each call; longitude and latitude are added only once UserState
     * has a location, so uploads sent before a fix or after a denied permission carry only
     * language and timezone.
     */
    private HeaderCallback<String> paramsCallback = new HeaderCallback<String>() {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();
            params.put("language", CommonUtils.getLanguage(activity, 1));
            params.put("timezone", "" + CommonUtils.getTimeZone());
            if (UserState.getInstance().hasLocation()) {
                params.put("longitude", "" + UserState.getInstance().getLongitude());
                params.put("latitude", "" + UserState.getInstance().getLatitude());
            }
            return params;
        }

        @Override
        public void onSuccess(String data) {
            showLoadSuccess(data);
        }

        @Override
        public void onError(String error) {
            showToastResource(R.string.tip_load_fail);
        }

        // Only logs; the data itself is not used.
        public void showLoadSuccess(String data) {
            Logger.debug("加载成功！！");
        }
    };

    //声明定位回调监听器
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // 定位成功回调信息，设置相关消息
                Logger.info("定位数据结果" + "\r\n" + location.toString());
                // Only a zero error code stores the fix and triggers the upload. On any other code
                // nothing is uploaded from here, and the client is released only in onDestroy.
                if (location.getErrorCode() == 0) {
                    // Stored before submit so that paramsCallback's headers can carry the new
                    // coordinates.
                    UserState.getInstance().setLocation(location.getLatitude(), location.getLongitude());
                    infoUploader.submit(activity);
                    // After the first good fix the listener is removed and the client stopped and
                    // destroyed, so later callbacks cannot submit again.
                    locationClient.unRegisterLocationListener(locationListener);
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            }
        }
    };
    /**
     * Each time zone change submits again so the timezone header follows the new zone; registered
     * in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("时区改变");
            infoUploader.submit(activity);
        }
    };

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * switchTab, which initViews calls, needs fragmentManager and fragments set up here, and the
     * initViews callbacks need infoUploader.
     */
    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the tabs: they are taken up again, not added twice.
        oneFragment = (OneFragment) fragmentManager.findFragmentByTag(ONE_TAG);
        twoFragment = (TwoFragment) fragmentManager.findFragmentByTag(TWO_TAG);
        threeFragment = (ThreeFragment) fragmentManager.findFragmentByTag(THREE_TAG);
        // addFragment skips nulls, so only restored tabs enter the list; the others are created
        // lazily in switchTab.
        addFragment(oneFragment);
        addFragment(twoFragment);
        addFragment(threeFragment);
        permissions = new RxPermissions(activity);
        permissions.setLogging(false);
        infoUploader = new UpdateStringRequest();
        // The uploader takes its headers and its success and error handling from paramsCallback.
        infoUploader.setView(paramsCallback);
    }

    @Override
    protected void initViews() {
        switchTab(2);
        startTimeTicker();
        requestLocationPermission();
        // Time zone changes from here on trigger a new upload through timeZoneReceiver.
        registerReceiver(timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    /**
     * Two presses within 2000 ms exit. A first press at t=10000 (last 0) shows the hint and stores
     * 10000. A press at 11500 differs by 1500, so it finishes all activities and ends the process;
     * one at 12500 differs by 2500 and only shows the hint again.
     */
    @Override
    protected void onBackClick() {
        long backPressTime = System.currentTimeMillis();
        if (backPressTime - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showShortToast(R.string.tip_touch_again_to_exit);
        } else {
            ActivityStack.getInstance().finishAll();
            System.exit(0);
        }
    }

    // 添加fragment到列表中
    private void addFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        if (fragments.contains(fragment)) {
            return;
        }

        fragments.add(fragment);
    }

    // 更新选项卡
    private void updateTabImages(int index) {
        // Every icon starts as normal and only the matching index becomes selected; an index
        // outside 1–3 leaves all three normal.
        int one = R.drawable.ic_main_tab_normal_1, two = R.drawable.ic_main_tab_normal_2,
                three = R.drawable.ic_main_tab_normal_3;
        switch (index) {
            case 1:
                one = R.drawable.ic_main_tab_select_1;
                break;
            case 2:
                two = R.drawable.ic_main_tab_select_2;
                break;
            case 3:
                three = R.drawable.ic_main_tab_select_3;
                break;
        }
        aivTabOne.setImageResource(one);
        aivTabTwo.setImageResource(two);
        aivTabThree.setImageResource(three);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 4 with result code 5 the user is brought back to tab one, reset to its
        // day page.
        if (requestCode == 4 && resultCode == 5) {
            switchTab(1); // 切换到第一个选项卡
            Fragment fragment = fragmentManager.findFragmentByTag(ONE_TAG);
            // The null check skips the reset when the manager holds no fragment under ONE_TAG at
            // this point.
            if (fragment != null) {
                ((OneFragment) fragment).resetToDayPage();
            }
        }
    }

    @OnClick({R.id.aiv_tab_one, R.id.aiv_tab_two, R.id.aiv_tab_three})
    public void onViewClicked(View view) {
        // Maps each tab view id to its index 1–3; any other id returns without switching.
        int index;
        switch (view.getId()) {
            case R.id.aiv_tab_one:
                index = 1;
                break;
            case R.id.aiv_tab_two:
                index = 2;
                break;
            case R.id.aiv_tab_three:
                index = 3;
                break;
            default:
                return;
        }
        switchTab(index);
    }

    /**
     * 切换顶级菜单选项卡
     *
     * @param index 1代表第一个Tab，2代表第二个Tab，3代表第三个Tab
     */
    public void switchTab(int index) {
        // Selecting the current tab again does nothing, so no empty transaction is committed and
        // the icons are not refreshed.
        if (currentTab == index) {
            return;
        }
        currentTab = index;
        // One transaction hides the old tab and adds or shows the new one, so both changes land in
        // a single commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 隐藏正在显示的fragment
        BaseFragment visibleFragment = getVisibleFragment();
        if (visibleFragment != null) {
            transaction.hide(visibleFragment);
        }
        // 找到或创建响应的fragment
        BaseFragment showFragment = null;
        switch (index) {
            case 1:
                // Created on first selection, listed, and added with its tag so that
                // getVisibleFragment and later tag lookups find it.
                if (oneFragment == null) {
                    oneFragment = new OneFragment();
                    addFragment(oneFragment);
                    transaction.add(R.id.main_container, oneFragment, ONE_TAG);
                }
                showFragment = oneFragment;
                break;
            case 2:
                if (twoFragment == null) {
                    twoFragment = new TwoFragment();
                    addFragment(twoFragment);
                    transaction.add(R.id.main_container, twoFragment, TWO_TAG);
                }
                showFragment = twoFragment;
                break;
            case 3:
                if (threeFragment == null) {
                    threeFragment = new ThreeFragment();
                    addFragment(threeFragment);
                    transaction.add(R.id.main_container, threeFragment, THREE_TAG);
                }
                showFragment = threeFragment;
                break;
        }
        // 显示fragment
        if (showFragment != null) {
            transaction.show(showFragment);
        }
        transaction.commit();
        updateTabImages(index);
    }

    /**
     * Returns the first listed fragment that is not hidden, or null when the list is null, empty
     * or all hidden.
     */
    private BaseFragment getVisibleFragment() {
        if (fragments == null) {
            return null;
        }
        if (fragments.isEmpty()) {
            return null;
        }
        // Not hidden rather than isVisible: a tab restored or added a moment ago has no view on screen yet.
        for (BaseFragment fragment : fragments) {
            if (fragment != null && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Any earlier request is disposed first. If permission is granted a one-shot fix starts; if
     * denied, the upload goes out at once without coordinates.
     */
    private void requestLocationPermission() {
        if (permissions == null) {
            return;
        }
        disposePermissionRequest();
        permissionDisposable = permissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            startLocation();
                        } else {
                            infoUploader.submit(activity);
                        }
                    }
                });
    }

    private void disposePermissionRequest() {
        if (permissionDisposable != null) {
            if (!permissionDisposable.isDisposed()) {
                permissionDisposable.dispose();
            }
            permissionDisposable = null;
        }
    }

    /**
     * Builds a new client on the application context for a single, latest, high-accuracy fix with
     * no cache and no address; the result arrives in locationListener.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(activity.getApplicationContext());
        //初始化定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //不返回地址信息
        option.setNeedAddress(false);
        //只定位一次
        option.setOnceLocation(true);
        //只获取最近精度最高的一次定位结果
        option.setOnceLocationLatest(true);
        //关闭缓存机制
        option.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(option);
        //启动定位
        locationClient.startLocation();
    }

    private void startTimeTicker() {
        disposeTimer();
        // With an initial delay of 0 the first tick fires at once and then every second; each tick
        // formats HH:mm on the main thread and posts it as Event(8, "real_time", time).
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String time = CommonUtils.formatCurrentTime("HH:mm");
                        RxBus.getInstance().post(new Event(8, "real_time", time));
                    }
                });
    }

    /**
     * Clearing the field makes repeated calls, and the restart in startTimeTicker, do nothing
     * extra.
     */
    private void disposeTimer() {
        if (timerDisposable != null) {
            if (!timerDisposable.isDisposed()) {
                timerDisposable.dispose();
            }
            timerDisposable = null;
        }
    }

    /**
     * The receiver field is nulled after unregistering, so the unregister call runs at most once.
     */
    @Override
    protected void onDestroy() {
        disposeTimer();
        disposePermissionRequest();
        infoUploader.dispose();
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (timeZoneReceiver != null) {
            unregisterReceiver(timeZoneReceiver);
            timeZoneReceiver = null;
        }
        super.onDestroy();
    }
}
