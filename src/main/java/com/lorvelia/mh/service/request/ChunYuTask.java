/*
 * Requests a ChunYuBean through ApiService.fetchChunYuAdvice, using headers taken from the view,
 * and routes the reply. The subscription goes into the shared disposables, so dispose() on the
 * task cancels it. handleModel passes the data to view.onSuccess. Server error codes and transport
 * failures end in toasts or in a return to the login screen, so the view hears only of success.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.entity.ChunYuBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;

public class ChunYuTask extends BaseTask<com.lorvelia.mh.service.callback.HeaderProvider<ChunYuBean>> {

    /**
     * Needs setView first, because the request headers come from view. Shows the loading
     * indicator, which onComplete or the error handler hides.
     */
    public void execute(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchChunYuAdvice(view.getHeaders(), new io.reactivex.Observer<Model<ChunYuBean>>() {

            @Override
            public final void onSubscribe(io.reactivex.disposables.Disposable d) {
                // If dispose() already ran, CompositeDisposable disposes d at once, which cancels
                // the request.
                disposables.add(d);
            }

            @Override
            public void onNext(Model<ChunYuBean> model) {
                handleModel(model);
            }

            public void handleModel(Model<ChunYuBean> model) {
                // A null reply is dropped without calling the view or showing a toast.
                if (null == model) {
                    return ;
                }

                // A String switch throws NullPointerException when getError returns null; codes
                // not listed fall to the generic load-fail toast.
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
                        // The session is cleared even when the activity is finishing; only the
                        // login screen and finishAll are skipped then.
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
                // This message and has_login both return before hideLoading, so no toast is shown
                // and the indicator stays up.
                if ("token_expired".equals(e.getMessage())) {
                    return ;
                }
                if ("has_login".equals(e.getMessage())) {
                    return ;
                }
                activity.hideLoading();
                // Connectivity picks the toast: no network gives tip_network_unavailable,
                // otherwise tip_load_fail.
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
