/*
 * Checks the app version for the string the view's getResult returns and passes the version data
 * to the view's onSuccess. fetchVersion shows the loading indicator. The Observer keeps its
 * subscription in the inherited disposables and sends each response to handleModel, and onComplete
 * or onError hides the indicator. onError has no message filter and, with no network, finishes the
 * activity.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.VersionBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class VersionRequest extends BaseTask<TextCallback<VersionBean>> {
    public void fetchVersion(final BaseActivity activity) {
        activity.showLoading();
        // The cast makes a non-String result throw ClassCastException before the request is sent.
        ApiService.checkAppVersion((String) view.getResult(), new Observer<Model<VersionBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleModel(Model<VersionBean> response) {
                if (response == null) return;
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        break;
                    // params_invalid and permission_denied leave the view without a callback; the
                    // empty code and unlisted codes reach it.
                    case "params_invalid":
                        activity.showLongToast("Invalid data \uff01\uff01");
                        return;
                    case "permission_denied":
                        // Session is no longer valid: clear it and go back to the login screen
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();

                        // If the activity is finishing, the cleared session stays cleared and
                        // nothing is started.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            ActivityStack.getInstance().finishAll();
                        }
                        return;
                    default:
                        view.onError(response.getError());
                        return;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                activity.hideLoading();

                // Every non-null throwable gets here, so with no network the activity closes after
                // the toast and the view receives no onError.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                    activity.finish();
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<VersionBean> response) {
                handleModel(response);
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }
}
