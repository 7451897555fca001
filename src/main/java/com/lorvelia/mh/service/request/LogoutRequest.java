/*
 * Unbinds the account named by the view's getResult string and reacts to the error code the server
 * returns. logout shows the loading indicator. The Observer keeps its subscription in the
 * inherited disposables and sends each response to handleModel, and onComplete or onError hides
 * the indicator. A permission_denied answer clears the stored session and user state and sends the
 * user back to the login screen.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class LogoutRequest extends BaseTask<TextCallback<String>> {
    public void logout(final BaseActivity activity) {
        activity.showLoading();
        // getResult must return a String, since the cast throws ClassCastException otherwise.
        ApiService.unbindAccount((String) view.getResult(), new Observer<Model<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleModel(Model<String> response) {
                if (response == null) return;
                // The switch needs a non-null error code; a null one throws NullPointerException
                // here.
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data \uff01\uff01");
                        return;
                    case "permission_denied":
                        // Session is no longer valid: clear it and go back to the login screen
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();

                        // The session is cleared even when the activity is already finishing; only
                        // the navigation is skipped in that case.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            // The login screen is requested before the stack is finished, so the
                            // launch still comes from a running activity.
                            ActivityStack.getInstance().finishAll();
                        }
                        return;
                    default:
                        // Unlike the two login requests, this branch leaves hiding the indicator
                        // to onComplete.
                        view.onError(response.getError());
                        return;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                if ("token_expired".equals(e.getMessage())) {
                    return;
                }
                if ("has_login".equals(e.getMessage())) {
                    return;
                }
                activity.hideLoading();

                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<String> response) {
                handleModel(response);
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }
}
