/*
 * Tests sign-in from LoginRegisterActivity, with a password or through ShareSDK platforms, and the
 * error each failure shows. On success the activity starts CommonSuccessActivity with entrance 1,
 * which then starts either the profile screen or main; nextAfterSuccess follows that chain and
 * returns the final class name. Failures are read from the tv_error text, a toast or a dialog,
 * with no next screen started. The stored way_of_login is 1 after a password sign-in and 3 after
 * the Facebook one.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.service.api.ApiService;
import com.lorvelia.mh.service.entity.Model;
import com.lorvelia.mh.util.PreferenceStore;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.twitter.Twitter;
import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Password login from LoginFragment. */
public class LoginTest extends AppTestBase {

    @Before
    public void forgetOpenScreens() {
        // Removes any Facebook authorization left by an earlier test.
        ShareSDK.getPlatform(Facebook.NAME).removeAccount(true);
    }

    private static String nextAfterSuccess(LoginRegisterActivity a) throws Exception {
        Intent intent = next(a);
        // Every successful sign-in here passes entrance 1 to the success screen.
        assertEquals(1, intent.getIntExtra("entrance", 0));
        CommonSuccessActivity s = Robolectric.buildActivity(CommonSuccessActivity.class, intent).setup().get();
        return next(s).getComponent().getClassName();
    }

    @Test
    public void phoneLoginWithoutProfileOpensProfile() throws Exception {
        int uid = server.createAccount("13800000001", "secret12");
        LoginRegisterActivity a = login("13800000001", "secret12");
        // A new account has no profile, so success leads to UserInfoActivity.
        assertEquals(UserInfoActivity.class.getName(), nextAfterSuccess(a));
        assertEquals(uid, PreferenceStore.getInt("main_user_id", 0));
        assertEquals(1, PreferenceStore.getInt("way_of_login", 0));
    }

    @Test
    public void emailLoginWithProfileOpensMain() throws Exception {
        server.createAccount("set@example.com", "secret12");
        // signIn provides the session the profile edit needs; the login below then runs from the
        // screen.
        signIn("set@example.com", "secret12");
        // The profile is set through user/edit, the request UserInfoActivity's save sends.
        TestObserver<Model<String>> edit = new TestObserver<>();
        ApiService.editUser(Collections.singletonMap("nick", "Set"), edit);
        // Waits for the edit's single response, so the nickname is stored before the second
        // sign-in checks the profile.
        waitFor(() -> edit.valueCount() == 1);

        LoginRegisterActivity a = login("set@example.com", "secret12");
        assertEquals(MainActivity.class.getName(), nextAfterSuccess(a));
        assertTrue(PreferenceStore.isLoggedIn());
    }

    @Test
    public void facebookUserSignsInThroughThirdPartyLogin() throws Exception {
        int uid = server.registerThirdParty("facebook", "fb-1", "Fb");
        // Facebook reports fb-1, which is already registered, so the click signs in with no form.
        ShareSDK.setPlatformUser(Facebook.NAME, "fb-1", "Fb", "");
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        a.findViewById(R.id.aiv_facebook).performClick();
        assertEquals(UserInfoActivity.class.getName(), nextAfterSuccess(a));
        assertEquals(uid, PreferenceStore.getInt("main_user_id", 0));
        assertEquals(3, PreferenceStore.getInt("way_of_login", 0));
    }

    @Test
    public void platformNotInstalledShowsAuthorizationFailed() throws Exception {
        // A null platform user makes authorization fail, which shows as a toast with no next
        // screen.
        ShareSDK.setPlatformUser(Twitter.NAME, null, null, null);
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        a.findViewById(R.id.aiv_twitter).performClick();
        String expected = a.getString(R.string.error_authorization_failed);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsError() throws Exception {
        server.createAccount("13800000002", "secret12");
        LoginRegisterActivity a = login("13800000002", "wrong123");
        String expected = a.getString(R.string.error_with_account_psw);
        waitFor(() -> expected.equals(text(a, R.id.tv_error)));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unknownAccountShowsError() throws Exception {
        LoginRegisterActivity a = login("nobody@example.com", "secret12");
        String expected = a.getString(R.string.error_user_not_exists);
        waitFor(() -> expected.equals(text(a, R.id.tv_error)));
    }

    @Test
    public void lockedUserShowsDialog() throws Exception {
        server.createAccount("13800000003", "secret12");
        server.setLocked("13800000003", true);
        LoginRegisterActivity a = login("13800000003", "secret12");
        waitFor(() -> dialogShows(a.getString(R.string.error_user_locked)));
        // The locked-user dialog keeps the user on this screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyPasswordShowsError() throws Exception {
        LoginRegisterActivity a = login("13800000004", "");
        // No server answer is awaited: one pass of the main looper is enough for this check to
        // show its error.
        shadowOf(a.getMainLooper()).idle();
        assertEquals(a.getString(R.string.error_account_password_not_empty), text(a, R.id.tv_error));
    }
}
