package com.lorvelia.mh.service.api;

import a.ab;
import a.ad;
import a.u;
import a.v;

import android.text.TextUtils;

import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.PreferenceStore;

import java.io.IOException;

/**
 * Token网络请求拦截器
 */

public class TokenInterceptor implements v {
    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        ab request = chain.a();
        request = request.f()
                .a("user-agent-custom", CommonUtils.getUserAgent())
                .b();
        // With no stored token the request goes on with only the user-agent-custom step. The token
        // step below runs only when a token is stored.
        if (TextUtils.isEmpty(PreferenceStore.getString("token", ""))) {
            return chain.a(request);
        }
        u.a_2 builder = request
                .a()
                .o()
                .a("token", PreferenceStore.getString("token", ""));
        request = request.
                f()
                .a(builder.c())
                .b();
        ad response = chain.a(request);
        return response;
    }
}
