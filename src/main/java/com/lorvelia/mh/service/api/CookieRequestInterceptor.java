package com.lorvelia.mh.service.api;

import a.ab;
import a.ad;
import a.v;

import com.lorvelia.mh.util.PreferenceStore;

import java.io.IOException;
import java.util.Set;

public class CookieRequestInterceptor implements v {

    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        ab.a_2 builder = chain.a().f();
        // Reads the same key that CookieSaveInterceptor writes. builder gets one "Cookie" call per
        // stored string.
        final Set<String> cookieSet = PreferenceStore.getStringSet("set_cookies");
        for (String cookie : cookieSet) {
            builder.b("Cookie", cookie);
        }

        return chain.a(builder.b());
    }
}
