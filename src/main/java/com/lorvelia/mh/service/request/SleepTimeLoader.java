/*
 * Loads the month's sleep durations with the view's headers through
 * ApiService.fetchMonthSleepDuration. The view is called only through onSuccess. Transport
 * failures are logged and then shown as a network-unavailable or load-failure toast, and reply
 * error codes become toasts or a forced re-login. The loader never shows a loading indicator
 * itself, but onComplete and most error paths hide one. "permission_denied" clears the stored
 * session and user state, then starts the login screen and finishes all activities on
 * ActivityStack.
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
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SleepTimeLoader extends BaseTask<HeaderProvider<SleepTimeBean>> {

    public void loadSleepTime(final BaseActivity activity) {
        // The request starts without showLoading, so the hideLoading calls below act on whatever
        // indicator the activity already has.
        ApiService.fetchMonthSleepDuration(view.getHeaders(), new Observer<Model<SleepTimeBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Stored in the inherited disposables so a pending request can be disposed later.
                disposables.add(disposable);
            }

            @Override
            public void onNext(Model<SleepTimeBean> model) {
                handleModel(model);
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // Written to the log before the message checks, so even the early-return cases are
                // recorded.
                Logger.error(e.toString());
                // "token_expired" and "has_login" return without hiding loading or showing any
                // toast.
                if ("token_expired".equals(e.getMessage())) {
                    return;
                } else if ("has_login".equals(e.getMessage())) {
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
            public void onComplete() {
                activity.hideLoading();
            }

            private void handleModel(Model<SleepTimeBean> model) {
                if (model == null) return;
                // For example, error "" passes the SleepTimeBean to view.onSuccess, while any
                // unlisted code such as "db_error" only shows the load-failure toast.
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();
                        // Navigation is skipped for a finishing activity, but the session has
                        // already been cleared by then.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            // The login screen receives the extra "entrance" with value 2.
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            // The intent is started before ActivityStack finishes all activities,
                            // while this activity is still running.
                            ActivityStack.getInstance().finishAll();
                        }
                        break;
                    default:
                        activity.showToastResource(R.string.tip_load_fail);
                }
            }
        });

    }
}
