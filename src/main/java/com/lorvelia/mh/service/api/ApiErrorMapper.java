/*
 * Used as a flatMap step in the API chains. A response whose error field is one of the two session
 * codes becomes an onError whose RuntimeException message is that code. Any other response passes
 * on unchanged as a single-item Observable.
 */
package com.lorvelia.mh.service.api;

import com.lorvelia.mh.service.entity.Model;

import io.reactivex.Observable;

/**
 * Business error mapper: turns "token_expired" and "has_login" responses into stream errors.
 */

public class ApiErrorMapper<T> implements io.reactivex.functions.Function<Model<T>, io.reactivex.ObservableSource<Model<T>>> {

    @Override
    public io.reactivex.ObservableSource<Model<T>> apply(Model<T> model) throws Exception {
        switch (model.getError()) {
            case "token_expired":
                return Observable.error(new RuntimeException("token_expired"));
            case "has_login":
                return Observable.error(new RuntimeException("has_login"));
            default:
                return Observable.just(model);
        }
    }

}
