/*
 * Builds and caches the Retrofit services and OkHttp clients that talk to the server, behind a
 * lazily created singleton. The constructor runs initDefaults to make the parts every client
 * shares: logging, a lenient Gson converter, an RxJava2 call adapter, three interceptors, the TLS
 * socket factory and the hostname verifier. getApi then picks one of four setups by an int. On
 * first use of a setup it builds the client, the Retrofit over it and the ApiService2 proxy, and
 * keeps each one for later calls.
 */
package com.lorvelia.mh.service.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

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
     * Volatile so that a thread whose unlocked check in getInstance sees a non-null value also
     * sees the fully constructed object.
     */
    public static volatile ApiClient instance;

    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;

    /**
     * Seconds; only the connect timeout of each client is set from it.
     */
    private final int timeout = 10;

    /**
     * One Retrofit, client and service for each getApi type; each stays null until that type is
     * first requested and is then reused.
     */
    private Retrofit plainRetrofit=null,authRetrofit=null,cookieRetrofit=null,saveCookieRetrofit=null;
    private OkHttpClient plainClient=null,authClient=null,cookieClient=null,saveCookieClient=null;
    private ApiService2 plainApi=null,authApi=null,cookieApi=null,saveCookieApi=null;

    /**
     * Created once in initDefaults; the same instances go into every client, so any state they
     * keep is shared by all four setups.
     */
    private HttpLoggingInterceptor loggingInterceptor =null;
    private retrofit2.converter.gson.GsonConverterFactory gsonConverterFactory =null;
    private retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory rxCallAdapterFactory =null;
    private CookieRequestInterceptor cookieRequestInterceptor =null;
    private CookieSaveInterceptor cookieSaveInterceptor =null;
    private TokenInterceptor authInterceptor =null;

    /**
     * Fixed when the singleton is built: the mh.server system property, or the default, with 2.1/
     * appended directly, so the property must end in a slash. Relative paths such as user/login
     * then resolve under 2.1/.
     */
    private String baseUrl= System.getProperty("mh.server", "https://api.service.example/") + "2.1/";

    private ApiClient() {
        initDefaults();
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check stops two threads that both saw null from each constructing one.
     */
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
     * Any failure is logged at debug level and swallowed, and null is returned in place of a
     * factory.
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
     * Each part is created only while its field is null, so calling this again keeps the existing
     * instances.
     */
    private void initDefaults() {

        if (loggingInterceptor == null) {
            loggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE logs nothing; since every client shares this interceptor, raising the
            // level affects all of them.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        if (gsonConverterFactory == null) {
            gsonConverterFactory = retrofit2.converter.gson.GsonConverterFactory
                    .create(new GsonBuilder()
                    .setLenient()
                    .create());
        }

        if (rxCallAdapterFactory == null) {
            rxCallAdapterFactory = retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create();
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
     * Type 0 adds only logging, 1 adds the token interceptor, 2 adds the token interceptor then
     * the cookie-sending one, 3 adds the token interceptor then the cookie-saving one; any other
     * value returns null. Once built, the same object is returned for a type on every call.
     */
    public ApiService2 getApi(int type) {

        switch (type) {

            case 0:
                // getPlainClient builds plainClient with the same settings, so whichever runs
                // first creates it and the other reuses it.
                if (plainClient == null) {
                    plainClient = new OkHttpClient.Builder()
                            .connectTimeout(timeout, TimeUnit.SECONDS)
                            .sslSocketFactory(sslSocketFactory)
                            .hostnameVerifier(hostnameVerifier)
                            .addInterceptor(loggingInterceptor)
                            .build();
                }

                if (plainRetrofit == null) {
                    plainRetrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(plainClient)
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxCallAdapterFactory)
                            .build();
                }

                if (plainApi == null) {
                    plainApi = plainRetrofit.create(ApiService2.class);
                }

                return plainApi;

            case 1:

                if (authClient == null) {
                    authClient = new OkHttpClient.Builder()
                            .connectTimeout(timeout, TimeUnit.SECONDS)
                            .sslSocketFactory(sslSocketFactory)
                            .hostnameVerifier(hostnameVerifier)
                            .addInterceptor(loggingInterceptor)
                            .addInterceptor(authInterceptor)
                            .build();
                }

                if (authRetrofit == null) {
                    authRetrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(authClient)
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxCallAdapterFactory)
                            .build();
                }

                if (authApi == null) {
                    authApi = authRetrofit.create(ApiService2.class);
                }

                return authApi;

            case 2:
                // OkHttp runs application interceptors in the order they were added, so stored
                // cookies are attached after authInterceptor has handled the request.
                if (cookieClient == null) {
                    cookieClient = new OkHttpClient.Builder()
                            .connectTimeout(timeout, TimeUnit.SECONDS)
                            .sslSocketFactory(sslSocketFactory)
                            .hostnameVerifier(hostnameVerifier)
                            .addInterceptor(loggingInterceptor)
                            .addInterceptor(authInterceptor)
                            .addInterceptor(cookieRequestInterceptor)
                            .build();
                }

                if (cookieRetrofit == null) {
                    cookieRetrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(cookieClient)
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxCallAdapterFactory)
                            .build();
                }

                if (cookieApi == null) {
                    cookieApi = cookieRetrofit.create(ApiService2.class);
                }

                return cookieApi;

            case 3:
                // Because it is added last, cookieSaveInterceptor is the first interceptor to see
                // each response, so cookies are stored before authInterceptor and logging receive
                // it.
                if (saveCookieClient == null) {
                    saveCookieClient = new OkHttpClient.Builder()
                            .connectTimeout(timeout, TimeUnit.SECONDS)
                            .sslSocketFactory(sslSocketFactory)
                            .hostnameVerifier(hostnameVerifier)
                            .addInterceptor(loggingInterceptor)
                            .addInterceptor(authInterceptor)
                            .addInterceptor(cookieSaveInterceptor)
                            .build();
                }

                if (saveCookieRetrofit == null) {
                    saveCookieRetrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(saveCookieClient)
                            .addConverterFactory(gsonConverterFactory)
                            .addCallAdapterFactory(rxCallAdapterFactory)
                            .build();
                }

                if (saveCookieApi == null) {
                    saveCookieApi = saveCookieRetrofit.create(ApiService2.class);
                }

                return saveCookieApi;

            default:
                return null;
        }

    }

    /**
     * Returns the client behind getApi(0), building it here if no earlier call has.
     */
    public OkHttpClient getPlainClient(){
        if (plainClient == null) {
            plainClient = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory)
                    .hostnameVerifier(hostnameVerifier)
                    .addInterceptor(loggingInterceptor)
                    .build();
        }

        return plainClient;
    }

}
