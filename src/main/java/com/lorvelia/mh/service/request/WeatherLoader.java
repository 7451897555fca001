/*
 * Fetches real-time weather with the view's headers, through ApiService.fetchWeatherRealTime, and
 * reports the outcome to the view. Unlike the other loaders, it neither shows nor hides a loading
 * indicator, and onComplete does nothing. An empty error code sends data to view.onSuccess.
 * "permission_denied" clears the stored session and user state and opens the login screen with
 * every activity finished. "params_invalid" is a long toast, and any other code reaches
 * view.onError unchanged.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.WeatherBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class WeatherLoader extends BaseTask<HeaderCallback<WeatherBean>> {

    public void loadWeather(final BaseActivity activity) {
        // No showLoading call, so weather can load without blocking the screen with an indicator.
        ApiService.fetchWeatherRealTime(view.getHeaders(), new Observer<Model<WeatherBean>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // The subscription is kept in the inherited disposables so it can be disposed
                // later.
                disposables.add(disposable);
            }

            @Override
            public void onNext(Model<WeatherBean> model) {
                handleModel(model);
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;

                // "token_expired" and "has_login" end the handler silently: no toast, and no error
                // reaches the view.
                if ("token_expired".equals(e.getMessage())) {
                    return;
                } else if ("has_login".equals(e.getMessage())) {
                    return;
                }

                // Without a network the user gets a toast and the view is not called; with a
                // network the view gets "unknown_error".
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onComplete() {
            }

            private void handleModel(Model<WeatherBean> model) {
                if (model == null) return;
                // For example, error "" calls view.onSuccess(data), and "city_unknown" calls
                // view.onError("city_unknown").
                switch (model.getError()) {
                    case "":
                        view.onSuccess(model.getData());
                        break;
                    case "permission_denied":
                        // The session is cleared before the finishing check, so it is wiped even
                        // when no navigation follows.
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            // The login intent is started from this activity before ActivityStack
                            // finishes all activities.
                            ActivityStack.getInstance().finishAll();
                        }
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data ！！");
                        break;
                    default:
                        view.onError(model.getError());
                }

            }
        });

    }
}
