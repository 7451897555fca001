/*
 * Runs the visitor-login call for the string the view returns from getResult and routes the answer
 * either to the view's callback or to toasts on the activity. loginWithToken shows the loading
 * indicator first. The anonymous Observer keeps its subscription in the inherited disposables and
 * passes each response to handleModel. The indicator is hidden in onComplete, in onError or in the
 * default error branch.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class LoginRegisterRequest extends BaseTask<TextCallback<LoginRegisterBean>> {
    public void loginWithToken(final BaseActivity activity) {
        activity.showLoading();
        // The cast needs getResult to hold a String; any other type throws ClassCastException
        // before the call is made.
        ApiService.visitorLogin((String) view.getResult(), new Observer<Model<LoginRegisterBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            // Only onNext calls this. An empty error code sends the data to onSuccess.
            // params_invalid shows a toast and tells the view nothing. Any other code hides the
            // indicator and passes the code itself to view.onError.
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
                // These two messages end the handler before hideLoading, so both the indicator and
                // the view are left as they are.
                if ("token_expired".equals(e.getMessage())) {
                    return;
                }
                if ("has_login".equals(e.getMessage())) {
                    return;
                }
                // Under RxJava's contract onComplete does not follow onError, so a failed stream
                // hides the indicator only here.
                activity.hideLoading();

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
                activity.hideLoading();
            }
        });
    }
}
