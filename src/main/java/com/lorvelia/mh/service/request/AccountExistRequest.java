/*
 * Asks the server whether an email address is already registered and routes the reply to the view.
 * The address comes from view.getResult(), and the Observer's subscription is added to the task's
 * disposables. A success payload goes to view.onSuccess, while server or transport failures go to
 * view.onError or to a toast. The loading indicator is shown before the call and hidden in
 * onComplete or onError.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.AccountExistBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class AccountExistRequest extends BaseTask<TextCallback<AccountExistBean>> {

    public void checkAccountExist(final BaseActivity activity) {
        activity.showLoading();
        // getResult() must hold a String here; any other type fails the cast with
        // ClassCastException before the request is made.
        ApiService.checkAccountByEmail((String) view.getResult(), new Observer<Model<AccountExistBean>>() {
            public void handleModel(Model<AccountExistBean> result) {
                if (result == null) return;

                // getError() must not be null, since a String switch calls hashCode on it. An
                // empty code takes the success branch. There is no permission_denied case, so that
                // code reaches the view through the default branch.
                switch (result.getError()) {
                    case "":
                        view.onSuccess(result.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    default:
                        view.onError(result.getError());
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<AccountExistBean> result) {
                handleModel(result);
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }
}
