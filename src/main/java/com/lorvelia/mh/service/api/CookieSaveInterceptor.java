package com.lorvelia.mh.service.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import com.lorvelia.mh.util.PreferenceStore;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class CookieSaveInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        List<String> stringList = response.headers("Set-Cookie");
        // A response with no Set-Cookie leaves the stored set unchanged. Duplicate values collapse
        // in the HashSet.
        if (!stringList.isEmpty()) {
            PreferenceStore.putStringSet2("set_cookies", new HashSet<>(stringList));
        }

        return response;
    }
}
