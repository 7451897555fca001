/*
 * Consumer whose accept runs onSuccess and prints, instead of rethrowing, any Exception that
 * onSuccess throws.
 */
package com.lorvelia.mh.service.message;

public abstract class SafeConsumer<T> implements io.reactivex.functions.Consumer<T> {

    @Override
    public void accept(T t) {
        try {
            onSuccess(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onSuccess(T t);
}
