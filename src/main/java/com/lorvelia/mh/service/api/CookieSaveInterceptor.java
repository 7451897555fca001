/*
 * Stores response cookies under set_cookies in PreferenceStore, the set that
 * CookieRequestInterceptor sends; a response with no Set-Cookie header leaves the stored set
 * untouched.
 */
package com.lorvelia.mh.service.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import com.lorvelia.mh.util.PreferenceStore;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CookieSaveInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            Set<String> cookies = new HashSet<>(setCookies);
            // Stored cookies this response does not set again are kept, e.g. the session.
            for (String stored : PreferenceStore.getStringSet("set_cookies")) {
                // The name keeps its equals sign, so a stored sid=abc gives sid=, and a new
                // sid=xyz replaces it while sidx=1 does not. A stored entry with no equals sign
                // gives an empty name, which every cookie starts with, so that entry is dropped.
                String name = stored.substring(0, stored.indexOf('=') + 1);
                boolean replaced = false;
                for (String cookie : setCookies) replaced |= cookie.startsWith(name);
                if (!replaced) cookies.add(stored);
            }
            PreferenceStore.putStringSet("set_cookies", cookies);
        }

        return response;
    }
}
