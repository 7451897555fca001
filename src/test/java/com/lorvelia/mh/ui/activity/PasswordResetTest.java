/*
 * Walks the forgot-password flow for an account first created with an old password: from the login
 * screen through account entry, verification and the new password to the success screen, then
 * proves only the new password logs in. Each screen is built from the intent the previous one
 * started.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Forgot password: FindBackPassword, VerifyPhoneEmail, ResetPassword, CommonSuccess. */
public class PasswordResetTest extends AppTestBase {

    private void reset(String account) throws Exception {
        server.createAccount(account, "oldpass1");
        LoginRegisterActivity start = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        waitFor(() -> start.findViewById(R.id.tv_forget_password) != null);
        start.findViewById(R.id.tv_forget_password).performClick();
        FindBackPasswordActivity f = Robolectric.buildActivity(FindBackPasswordActivity.class, next(start)).setup().get();
        ((EditText) f.findViewById(R.id.et_account)).setText(account);
        f.findViewById(R.id.tv_next).performClick();

        VerifyPhoneEmailActivity v = verify(next(f), account);

        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class, next(v)).setup().get();
        ((EditText) r.findViewById(R.id.et_password)).setText("newpass1");
        r.findViewById(R.id.tv_next).performClick();
        Intent intent = next(r);
        assertEquals(3, intent.getIntExtra("entrance", 0));
        CommonSuccessActivity s = Robolectric.buildActivity(CommonSuccessActivity.class, intent).setup().get();
        // The success screen closes itself, and the verification screen has finished by then.
        waitFor(s::isFinishing);
        assertTrue(v.isFinishing());

        // The old password must now fail with the account-password error.
        LoginRegisterActivity old = login(account, "oldpass1");
        String expected = old.getString(R.string.error_with_account_psw);
        waitFor(() -> expected.equals(text(old, R.id.tv_error)));
        signIn(account, "newpass1");
    }

    @Test
    public void resetByPhone() throws Exception {
        reset("13700000001");
    }

    @Test
    public void resetByEmail() throws Exception {
        reset("reset@example.com");
    }
}
