/*
 * Hands every upstream observable to retryWhen with a fresh AuthRetryFunction, which decides from
 * each error whether to resubscribe; the transformer holds no state and passes values through
 * unchanged.
 */
package com.lorvelia.mh.service.api;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Composed into every request in ApiService. A "token_expired" or "has_login" error from
 * ApiErrorMapper is retried through AuthRetryFunction; every other error reaches the subscriber.
 */
public class SingleRequestTransformer<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.retryWhen(new AuthRetryFunction());
    }
}
