/*
 * Submits a login with only the headers the view provides, through ApiService.login, and reports
 * the LoginRegisterBean result back to the view. Loading is shown first. RxJava then calls
 * onSubscribe, onNext with the reply, and finally onComplete or onError, and both of those hide
 * the indicator. The exception is an error whose message is "token_expired" or "has_login", which
 * returns before anything is hidden or reported. An empty error code means success.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoginRequest2 extends BaseTask<HeaderCallback<LoginRegisterBean>> {

    public void submitLogin(final BaseActivity activity) {
        activity.showLoading();
        ApiService.login(view.getHeaders(), new Observer<Model<LoginRegisterBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Kept in the inherited disposables so the pending login can be disposed later.
                disposables.add(disposable);
            }

            @Override
            public void onNext(Model<LoginRegisterBean> model) {
                handleModel(model);
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;

                if ("token_expired".equals(e.getMessage())) {
                    return;
                } else if ("has_login".equals(e.getMessage())) {
                    return;
                }

                activity.hideLoading();
                // Without a network the user gets a toast and the view hears nothing; with a
                // network the view gets the generic "unknown_error".
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }

            private void handleModel(Model<LoginRegisterBean> model) {
                if (model == null) return;
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    // "params_invalid" only shows a toast here; the view is not told, and the
                    // indicator waits for onComplete.
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    default:
                        // An unrecognised code hides the loading indicator before view.onError
                        // runs, so the view's error handling starts with the indicator already
                        // dismissed.
                        activity.hideLoading();
                        view.onError(model.getError());

                }

            }
        });

    }
}
