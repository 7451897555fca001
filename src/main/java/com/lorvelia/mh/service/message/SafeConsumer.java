package com.lorvelia.mh.service.message;

public abstract class SafeConsumer<T> implements io.reactivex.c.d<T> {

    @Override
    public void a(T t) {
        try {
            onSuccess(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onSuccess(T t);
}
