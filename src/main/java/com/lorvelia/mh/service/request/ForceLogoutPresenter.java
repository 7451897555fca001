/*
 * Sends a request through ApiService.addFeedback with the view's headers and dispatches the reply
 * in handleModel. Besides success, params_invalid and other error codes, a permission_denied reply
 * ends the local session and reopens the login screen. The indicator shown by load is hidden by
 * onComplete or by an unfiltered error.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class ForceLogoutPresenter extends BaseTask<HeaderCallback<String>> {

    public void load(final BaseActivity activity) {

        activity.showLoading();

        ApiService.addFeedback(view.getHeaders(), new Observer<Model<String>>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Model<String> value) {
                handleModel(activity, value);
            }

            @Override
            public void onError(Throwable e) {

                // Null, token_expired and has_login errors return before hiding the indicator or
                // notifying the view.
                if (e == null) {
                    return;
                }
                //此处过滤特殊事件
                if ("token_expired".equals(e.getMessage())) {
                    return;
                }
                if ("has_login".equals(e.getMessage())) {
                    return;
                }
                activity.hideLoading();
                // When offline, only a toast is shown; unknown_error reaches the view only when a
                // network is available.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                    return;
                }
                view.onError("unknown_error");
            }

            @Override
            public void onComplete() {
                activity.hideLoading();
            }
        });
    }

    private void handleModel(BaseActivity activity, Model<String> model) {
        if (model == null) {
            return;
        }
        // An empty code means success. A null code would throw NullPointerException from this
        // String switch.
        switch (model.getError()) {
            case "params_invalid":
                activity.showLongToast("Invalid data ！！");
                break;
            case "":
                view.onSuccess(model.getData());
                break;

            case "permission_denied":
                // Session data and UserState are cleared even when the activity is already
                // finishing; in that case only the screen change is skipped.
                PreferenceStore.clearSession();
                UserState.getInstance().reset();
                if (!activity.isFinishing()) {
                    Intent intent = new Intent(activity, LoginRegisterActivity.class);
                    // The login screen is started with entrance 2 before ActivityStack.finishAll
                    // is called.
                    intent.putExtra("entrance", 2);
                    activity.startActivity(intent);
                    ActivityStack.getInstance().finishAll();
                }
                break;

            default:
                view.onError(model.getError());
                break;
        }
    }
}
