/*
 * Fetches one day's snore data with the view's headers, and a successful payload goes to
 * view.onSuccess. Errors never reach the view: params_invalid and other unknown codes become
 * toasts, and permission_denied logs the user out and opens the login screen. Transport failures
 * show either a network toast or a load-failure toast. The loading indicator is not shown by this
 * request but is hidden in onComplete and in onError.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.entity.DaySnoreBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class SnoreRequest extends BaseTask<HeaderProvider<DaySnoreBean>> {

    public void loadDaySnore(final BaseActivity activity) {
        ApiService.fetchDaySnore(view.getHeaders(), new Observer<Model<DaySnoreBean>>() {
            public void handleModel(Model<DaySnoreBean> result) {
                if (result == null) return;

                // An empty error code is success; a null one would make this String switch throw
                // NullPointerException.
                switch (result.getError()) {
                    case "":
                        view.onSuccess(result.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // Clearing happens before the isFinishing check, so a finishing activity
                        // still loses its session; only the navigation is skipped.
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
                        activity.showToastResource(R.string.tip_load_fail);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // token_expired and has_login end here without a toast or a hideLoading call.
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                // Offline and online failures differ only in which toast string is shown.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    activity.showToastResource(R.string.tip_load_fail);
                }
            }

            @Override
            public void onNext(Model<DaySnoreBean> result) {
                handleModel(result);
            }

            @Override
            public void onComplete() {
                // Called only on normal completion; onError is the other terminal call.
                activity.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }
}
