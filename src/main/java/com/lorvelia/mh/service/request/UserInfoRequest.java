/*
 * Fetches the current user's info and reports it to the view's callback. fetchUserInfo shows the
 * loading indicator, which onComplete or onError hides. The Observer keeps its subscription in the
 * inherited disposables and passes each response to handleModel. A permission_denied answer both
 * ends the local session and still reports its code to the view.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class UserInfoRequest extends BaseTask<StringResponseCallback<UserBean>> {

    public void fetchUserInfo(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchUserInfo(new Observer<Model<UserBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleModel(Model<UserBean> response) {
                if (response == null) return;
                // Only the empty code and params_invalid return early. Every other code, listed or
                // not, falls out of the switch to view.onError.
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        return;
                    case "params_invalid":
                        activity.showLongToast("Invalid data \uff01\uff01");
                        return;
                    // Example: an error of permission_denied clears the session, may open the
                    // login screen, then breaks to view.onError with "permission_denied".
                    case "permission_denied":
                        // Session is no longer valid: clear it and go back to the login screen
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();

                        // A finishing activity skips the navigation, but the session is already
                        // cleared and the view is still told.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            ActivityStack.getInstance().finishAll();
                        }
                        break;
                }
                view.onError(response.getError());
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

                // Here both branches inform the view: no network gives a toast plus network_error,
                // and a reachable network gives unknown_error.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                    view.onError("network_error");
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<UserBean> response) {
                handleModel(response);
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }
}
