/*
 * Success callback that also exposes a result object through getResult.
 */
package com.lorvelia.mh.service.callback;

public interface ResultProvider<T> extends Callback<T> {

    Object getResult();
}
