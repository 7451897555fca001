/*
 * Header-supplying callback that also receives an error message.
 */
package com.lorvelia.mh.service.callback;

public interface HeaderCallback<T> extends HeaderProvider<T> {

    void onError(String message);
}
