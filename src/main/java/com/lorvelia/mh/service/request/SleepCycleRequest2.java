/*
 * Loads one day's sleep cycle data with the view's headers and passes a successful payload to
 * view.onSuccess. Failures are reported only by toasts or, for permission_denied, by logging out
 * and opening the login screen; the view never gets an error callback. This request does not show
 * the loading indicator itself, yet it hides it in onComplete and onError.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.entity.DaySleepCycleBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class SleepCycleRequest2 extends BaseTask<HeaderProvider<DaySleepCycleBean>> {

    public void loadSleepCycle(final BaseActivity activity) {
        ApiService.fetchDaySleepCycle(view.getHeaders(), new Observer<Model<DaySleepCycleBean>>() {
            public void handleModel(Model<DaySleepCycleBean> result) {
                if (result == null) return;

                // The String switch requires a non-null error code; an empty one means success.
                switch (result.getError()) {
                    case "":
                        view.onSuccess(result.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // Session data and user state are wiped before the finishing check, so
                        // they are cleared even if no login screen opens.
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
                        // The view receives no callback for unrecognised codes, only the
                        // load-failure toast.
                        activity.showToastResource(R.string.tip_load_fail);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // Returning here on these two messages also skips hideLoading.
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    activity.showToastResource(R.string.tip_load_fail);
                }
            }

            @Override
            public void onNext(Model<DaySleepCycleBean> result) {
                handleModel(result);
            }

            @Override
            public void onComplete() {
                // Reached only on normal completion, since RxJava ends a stream with either
                // onComplete or onError but not both.
                activity.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }
}
