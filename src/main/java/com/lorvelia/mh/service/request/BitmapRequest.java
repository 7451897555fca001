/*
 * Fetches a captcha image and passes the Bitmap straight to the view, because the response is not
 * wrapped in a Model with an error code. Failures reach the view as network_error or unknown_error
 * rather than as toasts. The loading indicator is hidden in onComplete or onError.
 */
package com.lorvelia.mh.service.request;

import android.graphics.Bitmap;

import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.callback.StringResponseCallback;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class BitmapRequest extends BaseTask<StringResponseCallback<Bitmap>> {

    public void loadBitmap(final BaseActivity activity) {
        activity.showLoading();
        ApiService.fetchCaptchaBitmap(new Observer<Bitmap>() {
            public void handleModel(Bitmap bitmap) {
                // There is no null or error-code check here; whatever Bitmap onNext delivers goes
                // to view.onSuccess.
                view.onSuccess(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                if (e == null) return;
                if ("token_expired".equals(e.getMessage())) return;
                if ("has_login".equals(e.getMessage())) return;
                activity.hideLoading();
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    // Unlike the Model-based requests, the offline case is reported to the view
                    // instead of being shown as a toast.
                    view.onError("network_error");
                } else {
                    view.onError("unknown_error");
                }
            }

            @Override
            public void onNext(Bitmap bitmap) {
                handleModel(bitmap);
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
