/*
 * Asks the server whether an account exists for a phone number: the view's result, cast to String,
 * is sent through ApiService.checkAccountByPhone, and the reply comes back through an RxJava
 * Observer. The loading indicator is shown before the request. It is hidden in onComplete, or in
 * onError when the error is anything other than the two session messages. A reply with an empty
 * error code hands its data to the view; "params_invalid" becomes a long toast; any other code
 * goes to view.onError unchanged.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.AccountExistBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AccountExistChecker extends BaseTask<TextCallback<AccountExistBean>> {

    public void checkAccountExists(final BaseActivity activity) {
        activity.showLoading();
        // The cast assumes getResult() holds a String; any other type throws ClassCastException
        // before the request is made and before onSubscribe runs.
        ApiService.checkAccountByPhone((String) view.getResult(), new Observer<Model<AccountExistBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The subscription handle is kept in the inherited disposables so the request can
                // be disposed later with the task's other subscriptions.
                disposables.add(disposable);
            }

            @Override
            public void onNext(Model<AccountExistBean> model) {
                handleModel(model);
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;

                // For "token_expired" and "has_login" the handler returns at once: the loading
                // indicator stays up and neither the view nor the user is told.
                if ("token_expired".equals(e.getMessage())) {
                    return;
                } else if ("has_login".equals(e.getMessage())) {
                    return;
                }

                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    // The view gets the fixed code "unknown_error", not the exception's message.
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }

            private void handleModel(Model<AccountExistBean> model) {
                if (model == null) return;
                // An empty error code means success. For example, error "" calls
                // view.onSuccess(data), while a code such as "not_found" calls
                // view.onError("not_found").
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    default:
                        view.onError(model.getError());

                }

            }
        });

    }
}
