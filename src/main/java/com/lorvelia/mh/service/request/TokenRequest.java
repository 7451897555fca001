/*
 * Fetches a token with no arguments and passes it to the view's onSuccess. fetchToken shows the
 * loading indicator. Every failure path hides it, while the success path leaves it shown. onError
 * has no message filter and closes the activity when the network is down.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.TokenBean;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class TokenRequest extends BaseTask<StringResponseCallback<TokenBean>> {
    public void fetchToken(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchToken(new Observer<Model<TokenBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleModel(Model<TokenBean> response) {
                if (response == null) return;
                // Both error branches hide the indicator before reporting, since nothing else here
                // would. params_invalid shows a toast only, and other codes go to view.onError
                // unchanged.
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        break;
                    case "params_invalid":
                        activity.hideLoading();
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
                activity.hideLoading();

                // With no network the toast is shown and the activity finished, so the view
                // receives no onError on that path.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                    activity.finish();
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<TokenBean> response) {
                handleModel(response);
            }

            // Nothing happens on completion, so after a success the loading indicator stays for the
            // request the view starts next, which hides it.
            @Override
            public void onComplete() {
            }
        });
    }
}
