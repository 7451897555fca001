/*
 * Sends a request through ApiService.registerByEmail with the view's headers and passes either a
 * LoginRegisterBean or an error code back to the view. The subscription joins the inherited
 * disposables. The loading indicator shown by load is hidden in onComplete or on an unfiltered
 * error.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class LoginPresenter extends BaseTask<HeaderCallback<LoginRegisterBean>> {

    public void load(final BaseActivity activity) {
        activity.showLoading();
        ApiService.registerByEmail(view.getHeaders(), new Observer<Model<LoginRegisterBean>>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Model<LoginRegisterBean> value) {
                handleModel(activity, value);
            }

            @Override
            public void onError(Throwable e) {
                // A null error and the token_expired and has_login messages stop here silently,
                // leaving the indicator shown.
                if (e == null) {
                    return;
                }
                // 此处过滤特殊事件
                if ("token_expired".equals(e.getMessage())) {
                    return;
                }
                if ("has_login".equals(e.getMessage())) {
                    return;
                }

                activity.hideLoading();

                // Without a network, only a toast is shown; otherwise the view receives
                // unknown_error.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                    return;
                }
                view.onError("unknown_error");
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }

    private void handleModel(BaseActivity activity, Model<LoginRegisterBean> model) {

        if (model == null) {
            return;
        }
        // An empty code is success with the bean. params_invalid shows a fixed toast and does not
        // call the view. Anything else goes to view.onError. A null code would throw
        // NullPointerException here.
        switch (model.getError()) {
            case "params_invalid":
                activity.showLongToast("Invalid data ！！");
                break;
            case "":
                view.onSuccess(model.getData());
                break;
            default:
                view.onError(model.getError());
                break;
        }
    }
}
