/*
 * Checks a DealFileResultBean on the server for the integer the view returns from getResult, and
 * reports back to the view. execute shows the loading indicator, calls
 * ApiService.checkDealFileResult and adds the subscription to the shared disposables, so dispose()
 * cancels it. The data goes to view.onSuccess. Other server codes and transport failures reach
 * view.onError as a code string, except invalid parameters and denied permission, which the
 * activity handles.
 */
package com.lorvelia.mh.service.request;

import android.content.Intent;

import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.entity.DealFileResultBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;

public class DealFileTask extends BaseTask<com.lorvelia.mh.service.callback.TextCallback<DealFileResultBean>> {

    public void execute(final BaseActivity activity) {
        activity.showLoading();
        // setView must run first. getResult must return an Integer: any other type makes the cast
        // throw ClassCastException, and null throws NullPointerException on unboxing.
        ApiService.checkDealFileResult(((Integer) view.getResult()).intValue(), new io.reactivex.Observer<Model<DealFileResultBean>>() {

            @Override
            public final void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Model<DealFileResultBean> model) {
                handleModel(model);
            }

            public void handleModel(Model<DealFileResultBean> model) {
                if (null == model) {
                    return ;
                }

                // getError must not be null, because a String switch on null throws
                // NullPointerException; unlisted codes go to view.onError unchanged.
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
                        // Session data is cleared even if the activity is finishing; only the jump
                        // to login and finishAll are skipped.
                        if (!activity.isFinishing()) {
                            Intent intent = new Intent(activity, LoginRegisterActivity.class);
                            intent.putExtra("entrance", 2);
                            activity.startActivity(intent);
                            com.lorvelia.mh.util.ActivityStack.getInstance().finishAll();
                        }
                        break;
                    default:
                        view.onError(model.getError());
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null == e) {
                    return ;
                }
                // This message and has_login return before hideLoading, so the view is not told
                // and the indicator is not hidden here.
                if ("token_expired".equals(e.getMessage())) {
                    return ;
                }
                if ("has_login".equals(e.getMessage())) {
                    return ;
                }
                activity.hideLoading();
                // The failure becomes a code for the view: network_error without connectivity,
                // unknown_error otherwise.
                if (!com.lorvelia.mh.util.NetworkUtils.isNetworkAvailable(activity)){
                    view.onError("network_error");
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }


}
