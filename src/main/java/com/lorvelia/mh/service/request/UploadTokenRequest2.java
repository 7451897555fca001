/*
 * Requests a file upload token and returns it to the view with a local file path attached to the
 * token bean. The path comes from view.getResult(), is logged, and is captured by the Observer for
 * use when the reply arrives. Only params_invalid and onError hide the loading indicator here;
 * permission_denied and unrecognised codes leave it shown.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.TextCallback;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.service.entity.UploadTokenFileBean;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.Logger;
import com.lorvelia.mh.util.NetworkUtils;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class UploadTokenRequest2 extends BaseTask<TextCallback<UploadTokenFileBean>> {

    public void loadUploadToken(final BaseActivity activity) {
        activity.showLoading();
        // getResult() must hold a String or null, since any other type fails the cast. A null path
        // is allowed and is simply not attached.
        final String filePath = (String) view.getResult();
        Logger.debug(filePath);
        // The first argument is always 1 here, and filePath is not sent with the request.
        ApiService.fetchFileUploadToken(1, new Observer<Model<UploadTokenFileBean>>() {
            public void handleModel(Model<UploadTokenFileBean> result) {
                if (result == null) return;

                switch (result.getError()) {
                    case "":
                        UploadTokenFileBean data = result.getData();
                        // A null path leaves the bean as the server sent it; otherwise the path is
                        // set on the bean before onSuccess is called.
                        if (filePath != null) {
                            data.setFilePath(filePath);
                        }
                        view.onSuccess(data);
                        break;
                    case "params_invalid":
                        // Hidden here because onComplete is empty, so this branch would otherwise
                        // leave the indicator showing.
                        activity.hideLoading();
                        activity.showLongToast("Invalid data ！！");
                        break;
                    case "permission_denied":
                        // Session and user state are cleared even when the activity is finishing,
                        // and the indicator is not hidden on this path.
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
                        // Unrecognised codes reach the view unchanged, with the indicator still
                        // shown.
                        view.onError(result.getError());
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                // These two messages return before hideLoading, so the indicator stays and the
                // view is not told.
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    // Offline failures reach the view as network_error, and other transport
                    // failures as unknown_error.
                    view.onError("network_error");
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Model<UploadTokenFileBean> result) {
                handleModel(result);
            }

            // Empty: after a success the indicator stays through the caller's upload chain, which
            // hides it when the file is processed or the wait times out.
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
