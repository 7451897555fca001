/*
 * Runs the third-party login call with the view's headers and reports the result to the view's
 * callback. login shows the loading indicator. The Observer stores its subscription in the
 * inherited disposables and feeds each response to handleModel. On a normal end it forwards
 * onComplete to the view rather than hiding the indicator itself.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.SimpleCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

/**
 * Sends the view's headers to the account registration call and reports the outcome through the
 * view's callback.
 */
public class LoginRequest extends BaseTask<SimpleCallback<LoginRegisterBean>> {
    public void login(final BaseActivity activity) {
        activity.showLoading();
        ApiService.thirdPartyLogin(view.getHeaders(), new Observer<Model<LoginRegisterBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            // With an empty error code the data goes to onSuccess, and nothing here hides the
            // indicator. params_invalid gives only a toast. Any other code hides the indicator and
            // hands the code to onError.
            public void handleModel(Model<LoginRegisterBean> response) {
                if (response == null) return;
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data \uff01\uff01");
                        break;
                    default:
                        activity.hideLoading();
                        view.onError(response.getError());
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // token_expired and has_login return before any UI change, so after either one
                // nothing in this class hides the indicator.
                if ("token_expired".equals(e.getMessage())) {
                    return;
                }
                if ("has_login".equals(e.getMessage())) {
                    return;
                }
                activity.hideLoading();

                // No onComplete follows an onError in RxJava, so this branch ends the request:
                // with no network a toast is shown, otherwise the view receives unknown_error.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<LoginRegisterBean> response) {
                handleModel(response);
            }

            @Override
            public void onComplete() {
                view.onComplete();
            }
        });
    }
}
