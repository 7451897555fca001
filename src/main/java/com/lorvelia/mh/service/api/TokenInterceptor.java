/*
 * Adds the custom user-agent header to every outgoing OkHttp request. When a stored login token
 * exists, it also appends that token as a token query parameter.
 */
package com.lorvelia.mh.service.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import android.text.TextUtils;

import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.PreferenceStore;

import java.io.IOException;

/**
 * Token网络请求拦截器
 */

public class TokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        request = request.newBuilder()
                .header("user-agent-custom", CommonUtils.getUserAgent())
                .build();
        // With no token stored, whether missing or empty, the request goes out with only the
        // header.
        if (TextUtils.isEmpty(PreferenceStore.getString("token", ""))) {
            return chain.proceed(request);
        }
        // addQueryParameter appends rather than replaces: /a?x=1 becomes /a?x=1&token=abc.
        HttpUrl.Builder builder = request
                .url()
                .newBuilder()
                .addQueryParameter("token", PreferenceStore.getString("token", ""));
        request = request.
                newBuilder()
                .url(builder.build())
                .build();
        return chain.proceed(request);
    }
}
