/*
 * Success callback that also hands over request headers through getHeaders.
 */
package com.lorvelia.mh.service.callback;

import java.util.Map;

public interface HeaderProvider<T> extends Callback<T> {

    Map<String, String> getHeaders();
}
