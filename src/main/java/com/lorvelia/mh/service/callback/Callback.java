/*
 * Base success hook that every other callback interface in this package extends.
 */
package com.lorvelia.mh.service.callback;

public interface Callback<T> {

    void onSuccess(T t);
}
