/*
 * Success callback with an error hook that takes a message string.
 */
package com.lorvelia.mh.service.callback;

public interface StringResponseCallback<T> extends Callback<T> {

    void onError(String message);
}
