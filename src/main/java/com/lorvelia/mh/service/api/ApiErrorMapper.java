package com.lorvelia.mh.service.api;

import com.lorvelia.mh.service.entity.Model;

import io.reactivex.f_2;

/**
 * Business error mapper: turns "token_expired" and "has_login" responses into stream errors.
 */

public class ApiErrorMapper<T> implements io.reactivex.c.e<Model<T>, io.reactivex.i<Model<T>>> {

    @Override
    public io.reactivex.i<Model<T>> a(Model<T> data) throws Exception {
        // Switching on a String requires getError() to be non-null. Any value other than these two
        // is passed on unchanged as data.
        switch (data.getError()) {
            case "token_expired":
                return f_2.b(new RuntimeException("token_expired"));
            case "has_login":
                return f_2.b(new RuntimeException("has_login"));
            default:
                return f_2.b(data);
        }
    }

}
