/*
 * Fetches the week's sleep-duration data using the view's headers and hands it to the view's
 * onSuccess. fetchSleepTime starts no loading indicator, though onComplete and onError hide one.
 * The view hears only about success: error codes and stream errors become toasts. The exception is
 * permission_denied, which wipes the stored session and user state and reopens the login screen.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.SleepTimeBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class SleepTimeRequest extends BaseTask<HeaderProvider<SleepTimeBean>> {
    public void fetchSleepTime(final BaseActivity activity) {
        ApiService.fetchWeekSleepDuration(view.getHeaders(), new Observer<Model<SleepTimeBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleModel(Model<SleepTimeBean> response) {
                if (response == null) return;
                // An empty error code delivers the data and params_invalid shows a long toast. Any
                // code not listed shows the load-failure resource toast.
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        break;
                    case "permission_denied":
                        // Session is no longer valid: clear it and go back to the login screen
                        PreferenceStore.clearSession();
                        // Both stores are reset before the activity check, so a finishing activity
                        // still loses its session.
                        UserState.getInstance().reset();

                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            // startActivity runs before finishAll, so the login screen is
                            // requested while the current activity is still alive.
                            ActivityStack.getInstance().finishAll();
                        }
                        return;
                    case "params_invalid":
                        activity.showLongToast("Invalid data \uff01\uff01");
                        break;
                    default:
                        activity.showToastResource(R.string.tip_load_fail);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // A stream error with either of these two messages is ignored entirely: no toast
                // and no hideLoading.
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
                    activity.showToastResource(R.string.tip_load_fail);
                }
            }

            @Override
            public void onNext(Model<SleepTimeBean> response) {
                handleModel(response);
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }
}
