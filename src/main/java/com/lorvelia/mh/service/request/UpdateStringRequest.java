/*
 * Posts the view's headers to the device-config save call and reports the answer through the
 * view's callback. submit subscribes an Observer whose subscription joins the inherited
 * disposables. Each response goes through handleModel. It sends success data or unlisted error
 * codes to the view and shows a toast for params_invalid. On permission_denied it clears the
 * session and opens the login screen.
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

/**
 * Saves the device configuration taken from the view's headers. No loading indicator is shown here,
 * yet failures still call hideLoading.
 */
public class UpdateStringRequest extends BaseTask<HeaderCallback<String>> {
    public void submit(final BaseActivity activity) {
        ApiService.saveDeviceConfig(view.getHeaders(), new Observer<Model<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            public void handleModel(Model<String> response) {
                if (response == null) return;
                // No branch here hides a loading indicator; only onError does, after filtering two
                // messages.
                switch (response.getError()) {
                    case "":
                        view.onSuccess(response.getData());
                        break;
                    case "params_invalid":
                        activity.showLongToast("Invalid data \uff01\uff01");
                        return;
                    case "permission_denied":
                        // Session is no longer valid: clear it and go back to the login screen
                        PreferenceStore.clearSession();
                        UserState.getInstance().reset();

                        // When the activity is finishing, the stored session and user state are
                        // still reset but no navigation happens.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            ActivityStack.getInstance().finishAll();
                        }
                        return;
                    default:
                        // The raw error code is forwarded as the view's error string, while stream
                        // errors send the fixed unknown_error instead.
                        view.onError(response.getError());
                        return;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // A stream error carrying token_expired or has_login returns here, so the view
                // gets no callback for it.
                if ("token_expired".equals(e.getMessage())) {
                    return;
                }
                if ("has_login".equals(e.getMessage())) {
                    return;
                }
                activity.hideLoading();

                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.showToastResource(R.string.tip_network_unavailable);
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<String> response) {
                handleModel(response);
            }

            // Completion does nothing, so after a success the view's onSuccess is the only signal
            // that the call ended.
            @Override
            public void onComplete() {
            }
        });
    }
}
