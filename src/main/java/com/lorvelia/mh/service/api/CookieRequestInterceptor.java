/*
 * For each string stored under set_cookies in PreferenceStore, the set that CookieSaveInterceptor
 * writes, adds one Cookie header to every outgoing request, then passes the rebuilt request on.
 */
package com.lorvelia.mh.service.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import com.lorvelia.mh.util.PreferenceStore;

import java.io.IOException;
import java.util.Set;

public class CookieRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        final Set<String> cookieSet = PreferenceStore.getStringSet("set_cookies");
        for (String cookie : cookieSet) {
            builder.addHeader("Cookie", cookie);
        }

        return chain.proceed(builder.build());
    }
}
