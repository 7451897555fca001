/*
 * Sends a logout request and, on success, delivers the server's String payload to the view.
 * Loading is shown before the request. It is hidden when the stream completes, or when it fails
 * with anything other than the "token_expired" or "has_login" messages, which return early. A
 * "permission_denied" reply clears the stored session and user state and, unless the activity is
 * finishing, opens the login screen and finishes every activity on ActivityStack. "params_invalid"
 * is a long toast, and any other code reaches view.onError unchanged.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Calls ApiService.logout, which takes no headers from the view.
 */
public class ServerTextLoader extends BaseTask<StringResponseCallback<String>> {

    public void loadServerText(final BaseActivity activity) {
        activity.showLoading();
        ApiService.logout(new Observer<Model<String>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Added to the inherited disposables so a pending logout can be disposed with the
                // task's other subscriptions.
                disposables.add(disposable);
            }

            @Override
            public void onNext(Model<String> model) {
                handleModel(model);
            }

            @Override
            public void onError(Throwable e) {
                // The null check only guards against a null Throwable; a null message falls
                // through to the network check below.
                if (e == null) return;

                if ("token_expired".equals(e.getMessage())) {
                    return;
                } else if ("has_login".equals(e.getMessage())) {
                    return;
                }

                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    // A failed request on a live network reaches the view as the fixed
                    // "unknown_error", so the view cannot tell one transport failure from another.
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }

            private void handleModel(Model<String> model) {
                if (model == null) return;
                // For example, error "" calls view.onSuccess(data), "permission_denied" forces a
                // re-login, and "server_busy" calls view.onError("server_busy").
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    case "permission_denied":
                        PreferenceStore.clearSession();
                        // Session storage and user state are wiped before the finishing check, so
                        // they are cleared even if no navigation follows.
                        UserState.getInstance().reset();
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            // The login intent is started before ActivityStack finishes all
                            // activities, while this activity can still launch it.
                            ActivityStack.getInstance().finishAll();
                        }
                        break;
                    case "params_invalid":
                        // "params_invalid" shows only a toast and does not notify the view;
                        // loading is left for onComplete to hide.
                        activity.showLongToast("Invalid data ！！");
                        break;
                    default:
                        view.onError(model.getError());
                }

            }
        });

    }
}
