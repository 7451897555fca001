package com.lorvelia.mh.service.api;

import a.ab;
import a.ad;
import a.v;

import com.lorvelia.mh.util.PreferenceStore;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class CookieSaveInterceptor implements v {

    @Override
    public ad intercept(v.a_2 chain) throws IOException {
        ab request = chain.a();
        ad response = chain.a(request);

        List<String> stringList = response.a("Set-Cookie");
        // A response with no Set-Cookie leaves the stored set unchanged. Duplicate values collapse
        // in the HashSet.
        if (!stringList.isEmpty()) {
            PreferenceStore.putStringSet2("set_cookies", new HashSet<>(stringList));
        }

        return response;
    }
}
