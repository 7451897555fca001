/*
 * Runs one ApiService.editUser call and spreads its outcome across the view, toasts and the login
 * flow. Unrecognised server codes go to view.onError, params_invalid becomes a toast, and
 * permission_denied clears the session and reopens the login screen. When the network is down a
 * toast replaces the callback; otherwise the view gets unknown_error. The loading indicator is
 * hidden in onComplete or onError.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

/**
 * Sends the view's headers to ApiService.editUser and returns the String payload through
 * onSuccess.
 */
public class TextRequest extends BaseTask<HeaderCallback<String>> {

    public void loadStringValue(final BaseActivity activity) {
        activity.showLoading();
        ApiService.editUser(view.getHeaders(), new Observer<Model<String>>() {
            public void handleModel(Model<String> result) {
                if (result == null) return;

                // getError() must be non-null; an empty string is the success code.
                switch (result.getError()) {
                    case "":
                        view.onSuccess(result.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // State is cleared before the isFinishing check, so with a finishing
                        // activity the user is logged out but no login screen is started.
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            ActivityStack.getInstance().finishAll();
                        }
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
                // For token_expired and has_login this returns without hiding the indicator or
                // calling the view.
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    // Being offline is shown as a toast, so the view receives no onError in that
                    // case.
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<String> result) {
                handleModel(result);
            }

            @Override
            public void onComplete() {
                // Reached only after a normal completion, as the terminal alternative to onError.
                activity.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }
}
