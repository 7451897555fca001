/*
 * Tests the api layer against a MockWebServer started for each test. Responses are enqueued in
 * order, and requests are taken back in the same order to check what was sent. call sends one
 * OkHttp request through a single interceptor. checkMobile builds an ApiService2 client with the
 * TokenInterceptor and runs checkMobileExists through ApiErrorMapper and SingleRequestTransformer
 * into a TestObserver.
 */
package com.lorvelia.mh.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.service.entity.AccountExistBean;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.util.PreferenceStore;

import io.reactivex.observers.TestObserver;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** The rules of service/api: error mapping with token refresh and retry, token and cookie interceptors. */
public class ApiRulesTest extends AppTestBase {
    /**
     * JUnit builds a new instance per test, so each test gets its own server and request queue.
     */
    private final MockWebServer web = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        web.start();
    }

    @After
    public void tearDown() throws Exception {
        web.shutdown();
    }

    private void call(Interceptor interceptor) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        // The response is closed right away so the connection is released; only the recorded
        // request matters.
        client.newCall(new Request.Builder().url(web.url("/2.1/user/get-user")).build()).execute().close();
    }

    private static MockResponse model(String error) {
        // Every body carries the given error code, an empty error_message and data.exists true.
        return new MockResponse().setBody("{\"error\":\"" + error + "\",\"error_message\":\"\",\"data\":{\"exists\":true}}");
    }

    private TestObserver<Model<AccountExistBean>> checkMobile() {
        ApiService2 api = new Retrofit.Builder().baseUrl(web.url("/2.1/"))
                .client(new OkHttpClient.Builder().addInterceptor(new TokenInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(ApiService2.class);
        TestObserver<Model<AccountExistBean>> observer = new TestObserver<>();
        api.checkMobileExists("+8613800000000").flatMap(new ApiErrorMapper<AccountExistBean>())
                .compose(new SingleRequestTransformer<Model<AccountExistBean>>()).subscribe(observer);
        return observer;
    }

    @Test
    public void tokenExpiredRefreshesTheTokenAndRetries() throws Exception {
        web.enqueue(model("token_expired"));
        web.enqueue(model(""));
        TestObserver<Model<AccountExistBean>> observer = checkMobile();
        // Only two responses are queued on web, so the refresh call itself never reaches it; the
        // result arrives through the main looper, which waitFor idles.
        waitFor(() -> observer.valueCount() == 1);

        String token = PreferenceStore.getString("token", "");
        assertFalse(token.isEmpty());
        assertEquals("", observer.values().get(0).getError());
        assertTrue(observer.values().get(0).getData().isExists());
        // The first try goes out without a token, and the retry carries the token that was stored
        // afterwards.
        assertEquals(null, web.takeRequest().getRequestUrl().queryParameter("token"));
        assertEquals(token, web.takeRequest().getRequestUrl().queryParameter("token"));
    }

    @Test
    public void otherErrorsPassThroughUnchanged() throws Exception {
        web.enqueue(model("user_locked"));
        TestObserver<Model<AccountExistBean>> coded = checkMobile();
        coded.awaitTerminalEvent();
        // A code other than token_expired arrives as a normal value carrying that code.
        assertEquals("user_locked", coded.values().get(0).getError());

        web.enqueue(new MockResponse().setResponseCode(500));
        TestObserver<Model<AccountExistBean>> failed = checkMobile();
        failed.awaitTerminalEvent();
        failed.assertError(HttpException.class);
        // One request per check shows that neither the coded error nor the HTTP failure was
        // retried.
        assertEquals(2, web.getRequestCount());
    }

    @Test
    public void tokenInterceptorAddsTokenWhenStoredAndTheCustomHeader() throws Exception {
        web.enqueue(new MockResponse());
        web.enqueue(new MockResponse());
        call(new TokenInterceptor());
        // The token is stored between the two calls, so only the second request carries it.
        PreferenceStore.putValue("token", "t-1");
        call(new TokenInterceptor());

        RecordedRequest first = web.takeRequest();
        assertEquals(null, first.getRequestUrl().queryParameter("token"));
        // The custom header is sent whether or not a token is stored.
        assertEquals(CommonUtils.getUserAgent(), first.getHeader("user-agent-custom"));
        RecordedRequest second = web.takeRequest();
        assertEquals("t-1", second.getRequestUrl().queryParameter("token"));
        assertEquals(CommonUtils.getUserAgent(), second.getHeader("user-agent-custom"));
    }

    @Test
    public void savedSetCookieIsSentBackAsCookie() throws Exception {
        web.enqueue(new MockResponse().addHeader("Set-Cookie", "SID=abc; Path=/"));
        web.enqueue(new MockResponse());
        call(new CookieSaveInterceptor());
        // The stored value keeps the whole Set-Cookie line, attributes included.
        assertEquals(Collections.singleton("SID=abc; Path=/"), PreferenceStore.getStringSet("set_cookies"));
        call(new CookieRequestInterceptor());

        // Nothing was stored before the first request, so it went out without a Cookie header.
        assertEquals(null, web.takeRequest().getHeader("Cookie"));
        assertEquals("SID=abc; Path=/", web.takeRequest().getHeader("Cookie"));

        // a later cookie joins the session cookie; a cookie set again replaces its old value
        web.enqueue(new MockResponse().addHeader("Set-Cookie", "lang=en"));
        // Both responses are queued first and served in order to the next two saves.
        web.enqueue(new MockResponse().addHeader("Set-Cookie", "SID=def; Path=/"));
        call(new CookieSaveInterceptor());
        assertEquals(new HashSet<>(Arrays.asList("SID=abc; Path=/", "lang=en")), PreferenceStore.getStringSet("set_cookies"));
        call(new CookieSaveInterceptor());
        assertEquals(new HashSet<>(Arrays.asList("SID=def; Path=/", "lang=en")), PreferenceStore.getStringSet("set_cookies"));
    }
}
