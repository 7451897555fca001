/*
 * Sends an integer id taken from the view to ApiService.dealReportFile and returns the String
 * payload through view.onSuccess. Server error codes other than params_invalid and
 * permission_denied are forwarded to view.onError. Transport failures are reported to the view as
 * network_error or unknown_error instead of as toasts. The loading indicator is shown before the
 * call and hidden in onComplete or onError.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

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

public class TextByIdRequest extends BaseTask<TextCallback<String>> {

    public void loadTextById(final BaseActivity activity) {
        activity.showLoading();
        // getResult() must be a non-null Integer: a null fails on intValue() with
        // NullPointerException, and another type fails the cast.
        ApiService.dealReportFile(((Integer) view.getResult()).intValue(), new Observer<Model<String>>() {
            public void handleModel(Model<String> result) {
                if (result == null) return;

                // An empty code selects success; the code itself must be non-null for the switch.
                switch (result.getError()) {
                    case "":
                        view.onSuccess(result.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // Logs the user out even if the activity is finishing; only the launch of
                        // the login screen depends on isFinishing.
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
                // These two messages return early, leaving the indicator shown and the view
                // uninformed.
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    view.onError("network_error");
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
                activity.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }
}
