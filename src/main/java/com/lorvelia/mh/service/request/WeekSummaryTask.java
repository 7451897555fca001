/*
 * Loads a WeekSummaryBean through ApiService.fetchWeekSummary with the view's headers and routes
 * the reply. Its subscription is held in the shared disposables, so dispose() on the task cancels
 * the load. handleModel gives the data to view.onSuccess. Invalid parameters, unlisted server
 * codes and transport failures show toasts, and denied permission clears the session and returns
 * to the login screen, so the view is called only on success.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.WeekSummaryBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;

public class WeekSummaryTask extends BaseTask<com.lorvelia.mh.service.callback.HeaderProvider<WeekSummaryBean>> {

    /**
     * Needs setView first, because the request headers come from view. Shows the loading
     * indicator, which is hidden later by onComplete or by the error handler.
     */
    public void loadWeekSummary(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchWeekSummary(view.getHeaders(), new io.reactivex.Observer<Model<WeekSummaryBean>>() {


            @Override
            public final void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Adding d after dispose() has run makes CompositeDisposable dispose it at once,
                // so the load is cancelled.
                disposables.add(d);
            }

            @Override
            public void onNext(Model<WeekSummaryBean> model) {
                handleModel(model);
            }

            public void handleModel(Model<WeekSummaryBean> model) {
                // A null reply is ignored without a toast or a view call.
                if (null == model) {
                    return ;
                }

                // getError must be non-null, since a String switch on null throws
                // NullPointerException; unlisted codes show tip_load_fail.
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    case "params_invalid":
                        // Invalid data
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // permission denied: clear the session and go back to login
                        com.lorvelia.mh.util.PreferenceStore.clearSession();
                        com.lorvelia.mh.util.UserState.getInstance().reset();
                        // Session and UserState are cleared even when the activity is finishing;
                        // only the login screen and finishAll are skipped.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            com.lorvelia.mh.util.ActivityStack.getInstance().finishAll();
                        }
                        break;
                    default:
                        activity.showToastResource(R.string.tip_load_fail);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null == e) {
                    return ;
                }
                // This message and has_login return before hideLoading, so the indicator is not
                // hidden and no toast appears.
                if ("token_expired".equals(e.getMessage())) {
                    return ;
                }
                if ("has_login".equals(e.getMessage())) {
                    return ;
                }
                activity.hideLoading();
                // No network shows tip_network_unavailable; any other failure shows tip_load_fail.
                if (!com.lorvelia.mh.util.NetworkUtils.isNetworkAvailable(activity)){
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    activity.showToastResource(R.string.tip_load_fail);
                }
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }


}
