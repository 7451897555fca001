/*
 * Ends a session in two ways and checks that the app returns to LoginRegisterActivity. One is the
 * log-out button on MainActivity's third tab; the other is a permission_denied answer to the call
 * AccountBindActivity makes when it opens. Both tests check what PreferenceStore holds afterwards.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The session ends: log out from the "me" tab, and the return to login on permission_denied. */
public class LogoutTest extends AppTestBase {

    @Test
    public void logOutFromMeTab() throws Exception {
        server.createAccount("13500000001", "secret12");
        signIn("13500000001", "secret12");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.aiv_tab_three).performClick();
        // The tab's content appears only after the click, so the button is waited for before it is
        // used.
        waitFor(() -> main.findViewById(R.id.tv_log_out) != null);
        main.findViewById(R.id.tv_log_out).performClick();
        Intent intent = next(main);
        assertEquals(LoginRegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceStore.getString("session_id", ""));
        // Logout stores -1 as the user id rather than leaving it at the default 0.
        assertEquals(-1, PreferenceStore.getInt("main_user_id", 0));
    }

    @Test
    public void permissionDeniedReturnsToLogin() throws Exception {
        // A session id the server does not accept, with the user marked as initialized, so the
        // bind screen's first request is refused.
        PreferenceStore.putValue("session_id", "gone");
        PreferenceStore.putValue("has_init_user", true);
        AccountBindActivity a = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        Intent intent = next(a);
        assertEquals(LoginRegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("entrance", 0));
        assertFalse(PreferenceStore.isLoggedIn());
        assertTrue(a.isFinishing());
    }
}
