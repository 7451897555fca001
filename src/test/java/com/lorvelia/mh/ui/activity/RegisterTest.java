/*
 * Registers a new account by phone number and by e-mail through the login, verification and
 * success screens, and checks that an already registered phone number is refused with an error.
 * Each step builds the next activity from the intent the previous one started.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestBase {

    private void register(String account) throws Exception {
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.aet_register_account) != null);
        ((EditText) a.findViewById(R.id.aet_register_account)).setText(account);
        ((EditText) a.findViewById(R.id.aet_register_password)).setText("secret12");
        a.findViewById(R.id.tv_register).performClick();
        Intent intent = next(a);
        // The register button leads to the verification screen.
        assertEquals(VerifyPhoneEmailActivity.class.getName(), intent.getComponent().getClassName());

        VerifyPhoneEmailActivity v = verify(intent, account);
        intent = next(v);
        // Registration reaches the success screen with entrance 2; the reset flow reaches it with
        // 3.
        assertEquals(2, intent.getIntExtra("entrance", 0));

        CommonSuccessActivity s = Robolectric.buildActivity(CommonSuccessActivity.class, intent).setup().get();
        intent = next(s);
        assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so this passes only if the extra is set to false.
        assertFalse(intent.getBooleanExtra("isEditUser", true));
        // A session and the username are stored by the time the profile screen is next.
        assertFalse(PreferenceStore.getString("session_id", "").isEmpty());
        assertEquals(account, PreferenceStore.getString("username", ""));
    }

    @Test
    public void registerByPhone() throws Exception {
        register("13900000001");
    }

    @Test
    public void registerByEmail() throws Exception {
        register("new@example.com");
    }

    @Test
    public void existingPhoneShowsError() throws Exception {
        server.createAccount("13900000002", "secret12");
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.aet_register_account) != null);
        ((EditText) a.findViewById(R.id.aet_register_account)).setText("13900000002");
        ((EditText) a.findViewById(R.id.aet_register_password)).setText("secret12");
        a.findViewById(R.id.tv_register).performClick();
        String expected = a.getString(R.string.error_mobile_existed);
        waitFor(() -> expected.equals(text(a, R.id.tv_error)));
        // The error stays on the login screen; no further screen was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
