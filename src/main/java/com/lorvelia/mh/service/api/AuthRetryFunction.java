/*
 * Maps each upstream error by its message, in the shape RxJava's retryWhen takes. token_expired
 * yields ApiService.refreshToken(), has_login yields ApiService.logout(), and any other message
 * ends with the same error. Under retryWhen, an item from the returned source resubscribes the
 * source and an error ends it.
 */
package com.lorvelia.mh.service.api;

import io.reactivex.Observable;

public class AuthRetryFunction implements
        io.reactivex.functions.Function<Observable<? extends Throwable>, io.reactivex.ObservableSource<?>> {

    @Override
    public io.reactivex.ObservableSource<?> apply(Observable<? extends Throwable> attempts)
            throws Exception {
        return attempts
                .flatMap(new io.reactivex.functions.Function<Throwable, io.reactivex.ObservableSource<?>>() {
                    @Override
                    public io.reactivex.ObservableSource<?> apply(Throwable throwable) throws Exception {

                        String message = throwable.getMessage();
                        // Switching on a null String throws, so errors without a message pass
                        // straight through.
                        if (message == null) {
                            return Observable.error(throwable);
                        }
                        switch (message) {
                            case "token_expired":
                                return ApiService.refreshToken();
                            case "has_login":
                                return ApiService.logout();
                            default:
                                return Observable.error(throwable);
                        }
                    }
                });
    }

}
