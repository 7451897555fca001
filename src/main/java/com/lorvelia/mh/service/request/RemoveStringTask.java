/*
 * Sends the view's headers through ApiService.bindThirdPartyAccount and routes the String reply.
 * Its subscription is kept in the shared disposables, so dispose() on the task cancels it. In
 * handleModel the data goes to view.onSuccess and unlisted server codes to view.onError. Invalid
 * parameters raise a toast, and denied permission clears the session and sends the user to the
 * login screen. Transport failures end in a network toast or view.onError with unknown_error.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;

public class RemoveStringTask extends BaseTask<com.lorvelia.mh.service.callback.HeaderCallback<String>> {

    /**
     * Needs setView first for the request headers. Success and unlisted server errors go to the
     * view; onComplete or the error handler hides the loading indicator.
     */
    public void execute(final BaseActivity activity) {
        activity.showLoading();
        ApiService.bindThirdPartyAccount(view.getHeaders(), new io.reactivex.Observer<Model<String>>() {

            @Override
            public final void onSubscribe(io.reactivex.disposables.Disposable d) {
                // If dispose() has already run, CompositeDisposable disposes d as soon as it is
                // added, so the call is dropped.
                disposables.add(d);
            }

            @Override
            public void onNext(Model<String> model) {
                handleModel(model);
            }

            public void handleModel(Model<String> model) {
                // A null reply leaves the view and the toasts untouched.
                if (null == model) {
                    return ;
                }

                // getError must be non-null, or this String switch throws NullPointerException.
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    case "params_invalid":
                        // Invalid data
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // permission denied: clear the session and go back to login
                        com.lorvelia.mh.util.PreferenceStore.clearSession();
                        com.lorvelia.mh.util.UserState.getInstance().reset();
                        // The stored session and UserState are reset even when the activity is
                        // finishing; only the navigation is skipped.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            com.lorvelia.mh.util.ActivityStack.getInstance().finishAll();
                        }
                        break;
                    default:
                        view.onError(model.getError());
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null == e) {
                    return ;
                }
                // Both this message and has_login return before hideLoading, so the indicator
                // stays visible and nothing is reported.
                if ("token_expired".equals(e.getMessage())) {
                    return ;
                }
                if ("has_login".equals(e.getMessage())) {
                    return ;
                }
                activity.hideLoading();
                // No connectivity gives a toast only; otherwise the view receives unknown_error.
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
