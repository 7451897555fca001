/*
 * Loads a SnoreNoiseChartBean through ApiService.fetchWeekSnoreRecord, using headers taken from
 * the view, and routes the reply. The subscription is added to the shared disposables, so
 * dispose() on the task cancels it. handleModel passes the data to view.onSuccess. Invalid
 * parameters, unlisted server codes and transport failures become toasts, and denied permission
 * clears the session and returns to the login screen, so the view is called only on success.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.SnoreNoiseChartBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;

public class SnoreNoiseChartTask extends BaseTask<com.lorvelia.mh.service.callback.HeaderProvider<SnoreNoiseChartBean>> {

    /**
     * Needs setView first, because the request headers come from view. Shows the loading
     * indicator, which onComplete or the error handler below hides again.
     */
    public void loadSnoreNoiseChart(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchWeekSnoreRecord(view.getHeaders(), new io.reactivex.Observer<Model<SnoreNoiseChartBean>>() {


            @Override
            public final void onSubscribe(io.reactivex.disposables.Disposable d) {
                // If the task was disposed earlier, CompositeDisposable disposes d straight away,
                // which cancels the load.
                disposables.add(d);
            }

            @Override
            public void onNext(Model<SnoreNoiseChartBean> model) {
                handleModel(model);
            }

            public void handleModel(Model<SnoreNoiseChartBean> model) {
                // A null reply is dropped without a view call or toast.
                if (null == model) {
                    return ;
                }

                // Switching on a null getError throws NullPointerException; every code other than
                // the three listed shows tip_load_fail.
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
                        // The session is cleared even if the activity is finishing; that case
                        // skips only the login screen and finishAll.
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
                // This message and has_login return before hideLoading, so no toast is shown and
                // the indicator stays visible.
                if ("token_expired".equals(e.getMessage())) {
                    return ;
                }
                if ("has_login".equals(e.getMessage())) {
                    return ;
                }
                activity.hideLoading();
                // Connectivity decides the toast: tip_network_unavailable when offline,
                // tip_load_fail otherwise.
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
