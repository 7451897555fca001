/*
 * Header-supplying callback with an error hook and a completion hook.
 */
package com.lorvelia.mh.service.callback;

public interface SimpleCallback<T> extends HeaderCallback<T> {

    void onComplete();
}
