/*
 * Runs LoginRequest2, WeatherLoader and ForceLogoutPresenter from a live FeedbackActivity, each
 * given a View that records whichever of onSuccess or onError fires. The request reads its headers
 * from the View's constructor pairs. The helpers block until the View has an answer, and the tests
 * compare that answer with the account and token state set through server. Token refresh and the
 * permission-denied path are also checked through PreferenceStore and through the next activity
 * started.
 */
package com.lorvelia.mh.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.service.callback.HeaderCallback;
import com.lorvelia.mh.service.entity.LoginRegisterBean;
import com.lorvelia.mh.service.entity.WeatherBean;
import com.lorvelia.mh.ui.activity.FeedbackActivity;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.base.BaseActivity;
import com.lorvelia.mh.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The request layer's branches as a screen meets them, against the stand-in server. */
public class RequestLayerTest extends AppTestBase {
    /**
     * The activity every request is issued from, rebuilt before each test so its finishing and the
     * activity it starts can be observed.
     */
    private BaseActivity screen;

    /** The view side of a request, as a screen's callback gives it. */
    static class View<T> implements HeaderCallback<T> {
        final Map<String, String> headers = new HashMap<>();
        T success;
        String error;

        /**
         * Arguments alternate key and value, so the count must be even; an odd count reads past
         * the end of the array and throws.
         */
        View(String... pairs) {
            for (int i = 0; i < pairs.length; i += 2) headers.put(pairs[i], pairs[i + 1]);
        }

        @Override public Map<String, String> getHeaders() { return headers; }
        @Override public void onSuccess(T t) { success = t; }
        @Override public void onError(String message) { error = message; }
        /**
         * True once either callback has fired; the request helpers wait on this.
         */
        boolean answered() { return success != null || error != null; }
    }

    @Before
    public void setUp() {
        screen = Robolectric.setupActivity(FeedbackActivity.class);
    }

    /**
     * Builds the login headers, submits from screen and waits until the View holds a success or an
     * error.
     */
    private View<LoginRegisterBean> submitLogin(String account, String password) throws Exception {
        View<LoginRegisterBean> view = new View<>("loginname", account, "password", password);
        LoginRequest2 request = new LoginRequest2();
        request.setView(view);
        request.submitLogin(screen);
        waitFor(view::answered);
        return view;
    }

    private View<WeatherBean> weather(String latitude, String longitude) throws Exception {
        View<WeatherBean> view = new View<>("latitude", latitude, "longitude", longitude, "language", "en");
        WeatherLoader loader = new WeatherLoader();
        loader.setView(view);
        loader.loadWeather(screen);
        waitFor(view::answered);
        return view;
    }

    @Test
    public void successReachesTheViewWithWhatTheServerComputed() throws Exception {
        int uid = server.createAccount("success@example.com", "secret123");
        assertEquals(uid, submitLogin("success@example.com", "secret123").success.getUser_id());
        // The city string is built from the coordinates, so 31.23 and 121.47 come back as "31.23N
        // 121.47E".
        assertEquals("31.23N 121.47E", weather("31.23", "121.47").success.getBasic().getCity());
    }

    @Test
    public void serverErrorCodeReachesOnError() throws Exception {
        server.createAccount("wrong@example.com", "secret123");
        // A wrong password yields the server's error code itself, "login_failed", as the message.
        assertEquals("login_failed", submitLogin("wrong@example.com", "other456").error);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        server.createAccount("expired@example.com", "secret123");
        submitLogin("expired@example.com", "secret123");
        // The token stored by the login, kept to show later that a new one replaced it.
        String token = PreferenceStore.getString("token", "");
        server.expireTokens();

        // The weather call meets the expired token first; it can only succeed here if the layer
        // fetched a new token and retried. Coordinates 0 and 0 format as "0.00N 0.00E".
        assertEquals("0.00N 0.00E", weather("0", "0").success.getBasic().getCity());
        assertNotEquals(token, PreferenceStore.getString("token", ""));
    }

    @Test
    public void permissionDeniedClearsTheSessionAndOpensLogin() throws Exception {
        // Local state that looks signed in but that the server does not accept, so the feedback
        // call is refused with permission_denied.
        PreferenceStore.putValue("session_id", "gone");
        PreferenceStore.putValue("has_init_user", true);
        PreferenceStore.putStringSet("set_cookies", Collections.singleton("SID=gone"));
        View<String> view = new View<>("contact", "me@example.com", "content", "hello");
        ForceLogoutPresenter feedback = new ForceLogoutPresenter();
        feedback.setView(view);
        feedback.load(screen);
        // The forced logout finishes the screen, so this wait ends only once the refusal has been
        // handled.
        waitFor(screen::isFinishing);

        assertFalse(PreferenceStore.isLoggedIn());
        assertTrue(PreferenceStore.getStringSet("set_cookies").isEmpty());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // Login opens with entrance 2, the same value LogoutTest expects on this path.
        assertEquals(2, next.getIntExtra("entrance", 0));
        // Neither callback fires: the layer handles the refusal and never passes it to the view.
        assertFalse(view.answered());
    }
}
