/*
 * Result-providing callback that adds an error hook taking a message.
 */
package com.lorvelia.mh.service.callback;

public interface TextCallback<T> extends ResultProvider<T> {

    void onError(String message);
}
