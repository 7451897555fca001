/*
 * Loads the bind map without any argument from the view and hands the result to the view. A
 * success payload goes to view.onSuccess, and a permission_denied reply logs the user out and
 * reopens the login screen. Other server codes go to view.onError. Transport failures end in a
 * network toast or an unknown_error callback, and the loading indicator shown first is hidden in
 * onComplete or onError.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.service.entity.BindMapBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class BindMapRequest extends BaseTask<StringResponseCallback<BindMapBean>> {

    public void loadBindMap(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchBindMap(new Observer<Model<BindMapBean>>() {
            public void handleModel(Model<BindMapBean> result) {
                if (result == null) return;

                // An empty error code is success; getError() must be non-null for the String
                // switch to work.
                switch (result.getError()) {
                    case "":
                        view.onSuccess(result.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // Session and user state are cleared even when the activity is already
                        // finishing; in that case only the jump to the login screen is skipped.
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
                // A token_expired or has_login message returns here, so neither the indicator nor
                // the view is touched for these two errors.
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<BindMapBean> result) {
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
