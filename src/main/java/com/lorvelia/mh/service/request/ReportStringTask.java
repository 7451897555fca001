/*
 * Sends the view's headers through ApiService.checkEmailCode, shows the loading indicator
 * meanwhile, and routes the String reply. The data goes to view.onSuccess, and invalid parameters
 * are logged and toasted. Every other server code, permission_denied included, hides the indicator
 * and reaches view.onError. Transport failures end in a network toast or view.onError with
 * unknown_error, and onComplete hides the indicator.
 */
package com.lorvelia.mh.service.request;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.base.BaseActivity;

public class ReportStringTask extends BaseTask<com.lorvelia.mh.service.callback.HeaderCallback<String>> {

    public void execute(final BaseActivity activity) {
        activity.showLoading();
        // setView must run first, since the headers come from view.
        ApiService.checkEmailCode(view.getHeaders(), new io.reactivex.Observer<Model<String>>() {

            @Override
            public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(final Model<String> model) {
                handleModel(model);
            }

            public void handleModel(final Model<String> model) {
                if (null == model) {
                    return ;
                }

                // getError must be non-null, because a String switch on null throws
                // NullPointerException.
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    case "params_invalid":
                        // Invalid data
                        com.lorvelia.mh.util.Logger.error("params_invalid");
                        activity.showLongToast("Invalid data ！！");
                        break;
                    default:
                        // The indicator is hidden before the view hears the code; onComplete hides
                        // it again.
                        activity.hideLoading();
                        view.onError(model.getError());
                        break;
                }
            }

            @Override
            public void onError(final Throwable e) {
                if (null == e) {
                    return ;
                }
                // This message and has_login return before hideLoading, so the indicator stays up
                // and neither the view nor a toast reports anything.
                if ("token_expired".equals(e.getMessage())) {
                    return ;
                }
                if ("has_login".equals(e.getMessage())) {
                    return ;
                }
                activity.hideLoading();
                if (!com.lorvelia.mh.util.NetworkUtils.isNetworkAvailable(activity)){
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }


}
