package com.lorvelia.mh.service.api;

import a.y;

import c.n;

import com.google.gson.GsonBuilder;
import com.lorvelia.mh.util.Logger;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ApiClient {

    /**
     * volatile is required for the double-checked locking in getInstance. Without it, another
     * thread could see the reference before the constructor has finished.
     */
    public static volatile ApiClient instance;

    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;

    /**
     * Seconds. The same value is used by all four clients.
     */
    private final int timeout = 10;

    private n plainRetrofit=null,authRetrofit=null,cookieRetrofit=null,saveCookieRetrofit=null;
    private y plainClient=null,authClient=null,cookieClient=null,saveCookieClient=null;
    private ApiService2 plainApi=null,authApi=null,cookieApi=null,saveCookieApi=null;

    private LoggingInterceptor loggingInterceptor =null;
    private c.b.a.a_2 gsonConverterFactory =null;
    private c.a.a.h rxCallAdapterFactory =null;
    private CookieRequestInterceptor cookieRequestInterceptor =null;
    private CookieSaveInterceptor cookieSaveInterceptor =null;
    private TokenInterceptor authInterceptor =null;

    /**
     * Ends with a slash, and the endpoint paths in ApiService2 are written without a leading one.
     */
    private String baseUrl= "https://api.service.example/2.1/";

    private ApiClient() {
        initDefaults();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when TLS setup throws. The exception detail is dropped and only a fixed message
     * is logged, so a null factory then reaches every client builder.
     */
    private static SSLSocketFactory createSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate checks apply
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();

        } catch (Exception ignored) {
            Logger.debug("SSLSocketFactory Error");
        }
        return ssfFactory;
    }

    /**
     * Runs once, from the constructor. The interceptors, converter and adapter made here are
     * single instances shared by all four clients, so changing one affects every client.
     */
    private void initDefaults() {

        if (loggingInterceptor == null) {
            loggingInterceptor = new LoggingInterceptor();
            // Level NONE holds for all four clients, because they share this instance.
            loggingInterceptor.setLevel(LoggingInterceptor.Level.NONE);
        }

        if (gsonConverterFactory == null) {
            gsonConverterFactory = c.b.a.a_2
                    .a(new GsonBuilder()
                    .a()
                    .c());
        }

        if (rxCallAdapterFactory == null) {
            rxCallAdapterFactory = c.a.a.h.a();
        }


        if (cookieRequestInterceptor == null) {
            cookieRequestInterceptor = new CookieRequestInterceptor();
        }

        if (cookieSaveInterceptor == null) {
            cookieSaveInterceptor = new CookieSaveInterceptor();
        }

        if (authInterceptor == null) {
            authInterceptor = new TokenInterceptor();
        }

        if (sslSocketFactory == null) {
            sslSocketFactory=createSocketFactory();
        }

        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
    }

    /**
     * type selects the interceptor set. 0 has only logging, 1 adds authInterceptor, 2 adds auth
     * plus cookie sending, and 3 adds auth plus cookie saving. Any other value returns null. Each
     * client, its builder result and its service are built on first use and reused afterwards.
     */
    public ApiService2 getApi(int type) {

        switch (type) {

            case 0:
                if (plainClient == null) {
                    plainClient = new y.a_2()
                            .a(timeout, TimeUnit.SECONDS)
                            .a(sslSocketFactory)
                            .a(hostnameVerifier)
                            .a(loggingInterceptor)
                            .b();
                }

                if (plainRetrofit == null) {
                    plainRetrofit = ((new n.a_2())
                            .a(baseUrl))
                            .a(plainClient)
                            .a(gsonConverterFactory)
                            .a(rxCallAdapterFactory)
                            .a();
                }

                if (plainApi == null) {
                    plainApi = plainRetrofit.a(ApiService2.class);
                }

                return plainApi;

            case 1:

                if (authClient == null) {
                    authClient = new y.a_2()
                            .a(timeout, TimeUnit.SECONDS)
                            .a(sslSocketFactory)
                            .a(hostnameVerifier)
                            .a(loggingInterceptor)
                            .a(authInterceptor)
                            .b();
                }

                if (authRetrofit == null) {
                    authRetrofit = ((new n.a_2())
                            .a(baseUrl))
                            .a(authClient)
                            .a(gsonConverterFactory)
                            .a(rxCallAdapterFactory)
                            .a();
                }

                if (authApi == null) {
                    authApi = authRetrofit.a(ApiService2.class);
                }

                return authApi;

            case 2:
                if (cookieClient == null) {
                    cookieClient = new y.a_2()
                            .a(timeout, TimeUnit.SECONDS)
                            .a(sslSocketFactory)
                            .a(hostnameVerifier)
                            .a(loggingInterceptor)
                            .a(authInterceptor)
                            .a(cookieRequestInterceptor)
                            .b();
                }

                if (cookieRetrofit == null) {
                    cookieRetrofit = ((new n.a_2())
                            .a(baseUrl))
                            .a(cookieClient)
                            .a(gsonConverterFactory)
                            .a(rxCallAdapterFactory)
                            .a();
                }

                if (cookieApi == null) {
                    cookieApi = cookieRetrofit.a(ApiService2.class);
                }

                return cookieApi;

            case 3:
                if (saveCookieClient == null) {
                    saveCookieClient = new y.a_2()
                            .a(timeout, TimeUnit.SECONDS)
                            .a(sslSocketFactory)
                            .a(hostnameVerifier)
                            .a(loggingInterceptor)
                            .a(authInterceptor)
                            .a(cookieSaveInterceptor)
                            .b();
                }

                if (saveCookieRetrofit == null) {
                    saveCookieRetrofit = ((new n.a_2())
                            .a(baseUrl))
                            .a(saveCookieClient)
                            .a(gsonConverterFactory)
                            .a(rxCallAdapterFactory)
                            .a();
                }

                if (saveCookieApi == null) {
                    saveCookieApi = saveCookieRetrofit.a(ApiService2.class);
                }

                return saveCookieApi;

            default:
                return null;
        }

    }

    /**
     * Fills the same plainClient field as getApi(0), so whichever runs first builds it. Both
     * builder chains must stay identical, or the result depends on call order.
     */
    public y getPlainClient(){
        if (plainClient == null) {
            plainClient = new y.a_2()
                    .a(timeout, TimeUnit.SECONDS)
                    .a(sslSocketFactory)
                    .a(hostnameVerifier)
                    .a(loggingInterceptor)
                    .b();
        }

        return plainClient;
    }

}
