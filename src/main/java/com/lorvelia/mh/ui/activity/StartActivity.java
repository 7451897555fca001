/*
 * Launch screen that gates entry into the app. After a short delay it asks for audio recording and
 * storage permissions, then checks whether a stored token is still fresh and fetches a new one if
 * not. It then fetches the version record and opens a forced-update dialog, the main screen or the
 * login screen. Control passes through asynchronous callbacks: tokenCallback feeds
 * versionCallback, and versionCallback chooses the next screen, while failure paths end at login.
 * The pending delay, the permission subscription and both requests are disposed in onDestroy
 * unless initData finished the activity early.
 */
package com.lorvelia.mh.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.service.request.TokenRequest;
import com.lorvelia.mh.service.request.VersionRequest;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.d.UpdateListener;
import com.lorvelia.mh.service.d.UpdateManager;
import com.lorvelia.mh.service.entity.TokenBean;
import com.lorvelia.mh.service.entity.VersionBean;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.widget.AlertDialogHelper;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseActivity {

    private RxPermissions permissions;
    /**
     * Latches once any permission is refused; later results from the same request are then
     * ignored.
     */
    private boolean permissionDenied = false;
    /**
     * Counts granted permissions; the token check starts only when this equals
     * requiredPermissions.length, which is 2.
     */
    private int grantedCount = 0;
    private String[] requiredPermissions = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Handles for the in-flight permission request and the startup delay, so each can be cancelled
     * on repeat or in onDestroy.
     */
    private Disposable permissionSubscription = null;
    private Disposable delaySubscription = null;
    private TokenRequest tokenPresenter;
    private VersionRequest versionPresenter;
    private AlertDialogHelper.AlertDialogBuilder updateDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initData() {
        // When another activity already sits below this one in the task, the screen closes at
        // once. initSkipped then tells onDestroy that nothing below was created.
        if (!isTaskRoot()) {
            initSkipped = true;
            activity.finish();
            return;
        }
        permissions = new RxPermissions(activity);
        permissions.setLogging(false);
        tokenPresenter = new TokenRequest();
        // Each request reports to a callback field declared further down; field initializers run
        // at construction, so both exist before initData.
        tokenPresenter.setView(tokenCallback);
        versionPresenter = new VersionRequest();
        versionPresenter.setView(versionCallback);

        //初始化umeng统计
        com.b.a.c_2.a(false);
        com.b.a.c_2.a(activity, com.b.a.c_2.a_2.E_UM_NORMAL);
    }

    @Override
    protected void initViews() {
        // Cancels a still-pending delay so that repeated initViews calls start only one permission
        // request.
        cancelDelayedStart();
        // Waits 500 ms on an io thread, then delivers on the main thread, where requestPermissions
        // runs.
        delaySubscription = Observable.just(0)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        requestPermissions();
                    }
                });
    }

    private void cancelDelayedStart() {
        if (null != delaySubscription) {
            if (!delaySubscription.isDisposed()) {
                delaySubscription.dispose();
            }
            delaySubscription = null;
        }
    }

    /**
     * Login is the fallback for every failure; finishing removes this screen from the back stack.
     */
    private void goToLogin(){
        startActivity(new Intent(activity, LoginRegisterActivity.class));
        activity.finish();
    }

    private void requestPermissions() {
        //  不需要在运行时请求权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkTokenAndNavigate();
            return;
        }

        //  重复授权，取消上一次授权
        cancelPermissionRequest();

        // requestEach emits one Permission per entry of requiredPermissions, so this consumer runs
        // once for each permission.
        permissionSubscription = permissions.requestEach(requiredPermissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        Logger.error(permission.toString());

                        //  表示正在弹出权限授权框或者有权限被拒绝了
                        if (permissionDenied) return;

                        // The first refusal shows a tip naming the missing permission and sets the
                        // latch. After that, later emissions return early and the screen stays
                        // here.
                        if (!permission.granted) {
                            permissionDenied = true;
                            String grantTip = "";
                            switch (permission.name) {
                                case Manifest.permission.RECORD_AUDIO:
                                    grantTip = getString(R.string.permission_record);
                                    break;
                                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                    grantTip = getString(R.string.permission_storage);
                                    break;
                            }

                            CommonUtils.showPermissionTip(activity, grantTip);
                        } else {
                            grantedCount++;
                        }

                        // Both granted gives grantedCount 2 on the second emission, which starts
                        // the token check. With one refusal, the count stops at 1 at most.
                        if (grantedCount == requiredPermissions.length) {
                            checkTokenAndNavigate();
                        }
                    }
                });
    }

    private void cancelPermissionRequest() {
        if (null != permissionSubscription) {
            if (!permissionSubscription.isDisposed()) {
                permissionSubscription.dispose();
            }
            permissionSubscription = null;
        }
    }

    /**
     * 判断是否需要获取新的token，再决定跳转到何种界面
     */
    private void checkTokenAndNavigate() {

        // A token counts as fresh for one hour minus one minute: 3600000 - 60000 = 3540000 ms.
        long slot = 3600000L - 60000L;
        long tokenExistTime = PreferenceStore.getLong("token_exist_time", -1L);
        long currentTime = System.currentTimeMillis();
        // Example: for a token saved at time T and checked at T + 3000000, exist is 3000000, which
        // is below slot, so it is reused. At T + 3540000 it is refetched. A missing time (-1) is
        // rejected explicitly below.
        long exist = currentTime - tokenExistTime;//token是否过期标记位
        String token = PreferenceStore.getString("token", "");

        if (-1L != tokenExistTime && !"".equals(token)
                && exist < slot) {
            versionPresenter.fetchVersion(activity);
        } else {
            // The stale token is cleared before fetching, so an expired value never stays stored
            // if the request fails.
            PreferenceStore.putValue("token", "");
            tokenPresenter.fetchToken(activity);
        }
    }

    private StringResponseCallback<TokenBean> tokenCallback = new StringResponseCallback<TokenBean>() {

        @Override
        public void onSuccess(TokenBean tokenBean) {
            // A null body is treated like a failure.
            if (null == tokenBean) {
                goToLogin();
                return;
            }

            // The save time recorded here is what checkTokenAndNavigate measures freshness against
            // on the next launch.
            PreferenceStore.putValue("token", tokenBean.getToken());
            PreferenceStore.putValue("token_exist_time", System.currentTimeMillis());

            versionPresenter.fetchVersion(activity);
        }

        @Override
        public void onError(String error) {
            goToLogin();
        }
    };

    private TextCallback<VersionBean> versionCallback = new TextCallback<VersionBean>() {
        @Override
        public void onSuccess(VersionBean response) {
            // The value must contain a bar separating version and flag; an empty value or one
            // without a bar sends the user to login.
            if (null == response || TextUtils.isEmpty(response.getValue())
                    || !response.getValue().contains("|")) {
                goToLogin();
                return;
            }

            // Splits at the first bar. For example, 2.3|force gives version 2.3 and flag force,
            // while 2.3|none and 2.3|force|x are not treated as forced.
            int pos = response.getValue().indexOf("|");
            String version = response.getValue().substring(0, pos);
            String forceUpdate = response.getValue().substring(pos + 1);
            boolean isForceUpdate = "force".equals(forceUpdate);

            // Entry is blocked only by a forced update whose version string differs from the
            // installed version name; otherwise the version is recorded and navigation continues.
            if (isForceUpdate && !version.equals(CommonUtils.getAppVersionName(activity))) {
                showUpdateDialog(version);
            } else {
                UserState.getInstance().setLatestVersion(version);
                navigateToMainOrLogin();
            }
        }

        @Override
        public void onError(String error) {
            goToLogin();
        }

        @Override
        public Object getResult() {
            return "android-version";
        }
    };

    private void showUpdateDialog(final String version) {
        updateDialog = new AlertDialogHelper.AlertDialogBuilder(activity, 3);
        // Only the second button gets a handler here, and it starts the download.
        updateDialog.setOnSecondButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download address is the mh.server system property, or a fixed fallback,
                // followed by app_<version>.apk, so the server file name must match the version
                // string.
                String downloadUrl = System.getProperty("mh.server", "https://downloads.example/") + "app_" + version + ".apk";
                String storePath = StorageUtils.getSubDirectory(StorageUtils.StorageType.UPDATE);

                UpdateManager.downloadUpdate(downloadUrl, storePath, version, new UpdateListener() {
                    @Override
                    public void onStart() {
                        // Start and progress callbacks update the same dialog, which stays open
                        // until onSuccess dismisses it.
                        updateDialog.showProgress();
                    }

                    @Override
                    public void onProgress(int progress) {
                        updateDialog.getProgressView().setValue(progress);
                    }

                    @Override
                    public void onSuccess(File file) {
                        updateDialog.getDialog().dismiss();

                        // On success the file goes to the installer; this screen is not finished
                        // and no navigation happens.
                        UpdateManager.installApk(activity, file);
                    }

                    @Override
                    public void onFailure() {
                        // A failed download abandons the forced update and falls back to login.
                        showLongToast(getString(R.string.tip_update_fail));

                        goToLogin();
                    }
                });
            }
        });
        updateDialog.create().show();
    }

    private void navigateToMainOrLogin() {
        Intent intent = new Intent();
        // The main screen requires both a usable network and a stored login; otherwise the login
        // screen opens.
        if (NetworkUtils.isNetworkAvailable(activity) && PreferenceStore.isLoggedIn()) {
            intent.setClass(activity, MainActivity.class);
        } else {
            intent.setClass(activity, LoginRegisterActivity.class);
        }
        startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        // When initData finished early, the requests were never created and tokenPresenter is
        // still null, so cleanup is skipped.
        if (!initSkipped) {
            cancelDelayedStart();
            cancelPermissionRequest();
            tokenPresenter.dispose();
            versionPresenter.dispose();
        }

        super.onDestroy();
    }
}
