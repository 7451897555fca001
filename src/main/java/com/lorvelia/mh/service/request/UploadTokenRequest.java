/*
 * Fetches an upload token without arguments and passes it to the view's onSuccess.
 * fetchUploadToken shows the loading indicator. The Observer stores its subscription in the
 * inherited disposables and routes each response through handleModel. It hides the indicator in
 * onComplete or, after the two-message filter, in onError. A permission_denied code clears the
 * stored session and user state and reopens the login screen.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.UploadTokenBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class UploadTokenRequest extends BaseTask<StringResponseCallback<UploadTokenBean>> {
    public void fetchUploadToken(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchUploadToken(new Observer<Model<UploadTokenBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleModel(Model<UploadTokenBean> response) {
                if (response == null) return;
                // params_invalid and permission_denied give the view no callback at all; only the
                // empty code and unlisted codes reach it.
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data \uff01\uff01");
                        return;
                    case "permission_denied":
                        // Session is no longer valid: clear it and go back to the login screen
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();

                        // The session and user state are reset whether or not this check passes; a
                        // finishing activity only skips the navigation.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            // The login screen is launched before the stack is finished, so the
                            // start comes from the still-running current activity.
                            ActivityStack.getInstance().finishAll();
                        }
                        return;
                    default:
                        view.onError(response.getError());
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                if ("token_expired".equals(e.getMessage())) {
                    return;
                }
                if ("has_login".equals(e.getMessage())) {
                    return;
                }
                activity.hideLoading();

                // If the network is down only a toast appears and the view hears nothing; with a
                // network the view gets unknown_error.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<UploadTokenBean> response) {
                handleModel(response);
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }
}
