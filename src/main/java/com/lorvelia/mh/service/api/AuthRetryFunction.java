package com.lorvelia.mh.service.api;

import io.reactivex.f_2;

public class AuthRetryFunction implements
        io.reactivex.c.e<f_2<? extends Throwable>, io.reactivex.i<?>> {

    @Override
    public io.reactivex.i<?> a(f_2<? extends Throwable> attempts)
            throws Exception {
        return attempts
                .a(new io.reactivex.c.e<Throwable, io.reactivex.i<?>>() {
                    @Override
                    public io.reactivex.i<?> a(Throwable throwable) throws Exception {

                        // A null message must return before the switch, because switching on a
                        // null String throws NullPointerException.
                        String message = throwable.getMessage();
                        if (message == null) {
                            return f_2.b(throwable);
                        }
                        // Only these two exact messages lead to another call. Every other message
                        // gets the original throwable back.
                        switch (message) {
                            case "token_expired":
                                return ApiService.refreshToken();
                            case "has_login":
                                return ApiService.fetchReportReady();
                            default:
                                return f_2.b(throwable);
                        }
                    }
                });
    }

}
