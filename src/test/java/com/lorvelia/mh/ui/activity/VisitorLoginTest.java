/*
 * Tests of guest sign-in with a picture captcha. The flow starts on the login/register screen,
 * taps guest sign, and builds VisitorLoginActivity from the intent that screen started, waiting
 * until the captcha image loads. The tests take the code the test server last issued, type it into
 * the custom input's last EditText and tap login. They then check either the guest login path
 * through CommonSuccessActivity to MainActivity, or the error text a wrong code brings. The xhdpi
 * qualifier fixes the density, so the pixel text size can be asserted exactly.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Guest sign-in with the picture captcha (VisitorLoginActivity). */
@Config(qualifiers = "xhdpi")
public class VisitorLoginTest extends AppTestBase {

    private VisitorLoginActivity open() throws Exception {
        LoginRegisterActivity start = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        start.findViewById(R.id.tv_guest_sign).performClick();
        Intent intent = next(start);
        VisitorLoginActivity a = Robolectric.buildActivity(VisitorLoginActivity.class, intent).setup().get();
        // The screen is only ready once the captcha image has arrived.
        waitFor(() -> ((AppCompatImageView) a.findViewById(R.id.aiv_verify_image)).getDrawable() != null);
        return a;
    }

    private static void type(VisitorLoginActivity a, String code) {
        ViewGroup input = a.findViewById(R.id.sci_guest_sign);
        // Text goes into the input's last child EditText.
        EditText field = (EditText) input.getChildAt(input.getChildCount() - 1);
        for (char c : code.toCharArray()) {
            // One setText per character, each replacing the previous text, as single keystrokes
            // would arrive; the login tap follows straight away.
            field.setText(String.valueOf(c));
        }
        a.findViewById(R.id.tv_login_in).performClick();
    }

    @Test
    public void refreshedCaptchaSignsInAsGuest() throws Exception {
        VisitorLoginActivity a = open();
        String first = server.lastCaptchaCode();
        AppCompatImageView image = a.findViewById(R.id.aiv_verify_image);
        Drawable firstImage = image.getDrawable();
        a.findViewById(R.id.tv_reacquire).performClick();
        // Reacquiring must load a new image; the wait compares drawable identity, and only then is
        // the server's new code compared with the first.
        waitFor(() -> image.getDrawable() != firstImage);
        assertNotEquals(first, server.lastCaptchaCode());

        ViewGroup input = a.findViewById(R.id.sci_guest_sign);
        // getTextSize is in pixels: at xhdpi's density of 2, 36 px is 18 sp.
        assertEquals(36f, ((TextView) input.getChildAt(0)).getTextSize(), 0f);
        type(a, server.lastCaptchaCode());
        Intent intent = next(a);
        // Both the started intent's "entrance" and the stored "way_of_login" must be 5 for a guest
        // login.
        assertEquals(5, intent.getIntExtra("entrance", 0));
        assertEquals(5, PreferenceStore.getInt("way_of_login", 0));
        assertTrue(PreferenceStore.isLoggedIn());
        CommonSuccessActivity s = Robolectric.buildActivity(CommonSuccessActivity.class, intent).setup().get();
        assertEquals(MainActivity.class.getName(), next(s).getComponent().getClassName());
    }

    @Test
    public void wrongCaptchaShowsError() throws Exception {
        VisitorLoginActivity a = open();
        type(a, "1111");
        String expected = a.getString(R.string.error_captcha_code);
        // The error text appears only after the server answers, hence the wait; "1111" is taken
        // not to be the code issued.
        waitFor(() -> expected.equals(text(a, R.id.tv_error)));
    }
}
