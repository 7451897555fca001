/*
 * Loads a day summary using the view's headers and answers the view only through onSuccess,
 * passing null when the load fails. Error codes other than params_invalid and permission_denied,
 * and any transport failures that are not skipped, show a toast and then call
 * view.onSuccess(null), so the view must accept a null summary. The request shows the loading
 * indicator, but no method here hides it: onComplete is empty and onError does not call
 * hideLoading.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderProvider;
import com.lorvelia.mh.service.entity.DaySummaryBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class DaySummaryRequest extends BaseTask<HeaderProvider<DaySummaryBean>> {

    public void loadDaySummary(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchDaySummary(view.getHeaders(), new Observer<Model<DaySummaryBean>>() {
            public void handleModel(Model<DaySummaryBean> result) {
                if (result == null) return;

                // getError() must be non-null for this switch; an empty code is the success case.
                switch (result.getError()) {
                    case "":
                        view.onSuccess(result.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // Session and user state are cleared first; the login screen is opened
                        // only if the activity is not finishing.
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
                        // Null tells the view the load failed, after the load-failure toast has
                        // been shown.
                        view.onSuccess(null);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // These two messages return before any toast or callback, so the view gets no
                // onSuccess(null) for them.
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    activity.showToastResource(R.string.tip_load_fail);
                }
                view.onSuccess(null);
            }

            @Override
            public void onNext(Model<DaySummaryBean> result) {
                handleModel(result);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }
}
