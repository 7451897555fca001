/*
 * Walks AccountBindActivity through three cases: binding a phone or email through
 * BindMobileEmailActivity, VerifyPhoneEmailActivity and CommonSuccessActivity; binding and
 * unbinding Weibo; and the errors when the account is already taken. Each test signs in a new
 * account, opens the screen and waits until the row for that sign-in account shows the bound text.
 * It then clicks rows and drives each started screen by hand from its intent. Row state is read as
 * text and compared with string resources under the zh locale.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** AccountBindActivity: the binding map, phone binding, third-party bind/unbind, "already bound". */
@Config(qualifiers = "zh")
public class AccountBindTest extends AppTestBase {
    /**
     * Kept so the bind screen can be paused and stopped while later screens run, then restarted
     * and checked again.
     */
    private ActivityController<AccountBindActivity> controller;
    private AccountBindActivity bind;

    @Before
    public void forgetOpenScreens() {
        // Drops any Weibo authorization left by an earlier test, so each bind starts with no
        // platform account.
        ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount(true);
    }

    /** Signs in with a new account and opens the binding screen once its map has loaded. */
    private void open(String account) throws Exception {
        server.createAccount(account, "secret12");
        signIn(account, "secret12");
        controller = Robolectric.buildActivity(AccountBindActivity.class).setup();
        bind = controller.get();
        // An account containing "@" signs in by email, so the email row is the one already bound;
        // any other account signs in by phone. Seeing that row turn bound shows the binding map
        // has loaded.
        waitForRow(account.contains("@") ? R.id.tv_bind_email : R.id.tv_bind_phone, R.string.text_had_bind);
    }

    private static String newEmail() {
        // nanoTime keeps each address unique, so createAccount never meets an account made by
        // another test.
        return "bind" + System.nanoTime() + "@example.com";
    }

    private void waitForRow(int id, int text) throws Exception {
        String expected = bind.getString(text);
        waitFor(() -> expected.equals(text(bind, id)));
    }

    private void bindThroughVerification(int row, String account) throws Exception {
        // The phone/email section must be visible and the clicked row still unbound before the
        // flow starts.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.layout_bind_phone).getVisibility());
        assertEquals(bind.getString(R.string.text_to_bind), text(bind, row));
        bind.findViewById(row).performClick();
        Intent intent = next(bind);
        // Takes the bind screen through pause and stop, as when another screen covers it, so the
        // restart below acts as a return to it.
        controller.pause().stop();
        BindMobileEmailActivity b = Robolectric.buildActivity(BindMobileEmailActivity.class, intent).setup().get();
        ((EditText) b.findViewById(R.id.et_account)).setText(account);
        b.findViewById(R.id.tv_next).performClick();

        VerifyPhoneEmailActivity v = verify(next(b), account);
        intent = next(v);
        // Entrance 4 is what the verify screen passes here. CommonSuccessActivity then finishes
        // itself, and BindMobileEmailActivity is asserted finished as well.
        assertEquals(4, intent.getIntExtra("entrance", 0));
        CommonSuccessActivity s = Robolectric.buildActivity(CommonSuccessActivity.class, intent).setup().get();
        waitFor(s::isFinishing);
        assertTrue(b.isFinishing());

        // Back on the bind screen, the row must switch to the bound text, which shows that the map
        // was read again after the bind.
        controller.restart().start().resume();
        waitForRow(row, R.string.text_had_bind);
    }

    @Test
    public void bindPhone() throws Exception {
        open(newEmail());
        // Signing in by email leaves the phone row unbound, so it is the row to bind.
        bindThroughVerification(R.id.tv_bind_phone, "13600000001");
    }

    @Test
    public void bindEmail() throws Exception {
        // Signing in by phone leaves the email row as the unbound one.
        open("13600000003");
        bindThroughVerification(R.id.tv_bind_email, newEmail());
    }

    @Test
    public void phoneOfAnotherAccountShowsError() throws Exception {
        // This phone number belongs to a separate account before the signed-in user tries to bind
        // it.
        server.createAccount("13600000002", "secret12");
        open(newEmail());
        bind.findViewById(R.id.tv_bind_phone).performClick();
        BindMobileEmailActivity b = Robolectric.buildActivity(BindMobileEmailActivity.class, next(bind)).setup().get();
        ((EditText) b.findViewById(R.id.et_account)).setText("13600000002");
        b.findViewById(R.id.tv_next).performClick();
        String expected = b.getString(R.string.tip_phone_bind_other);
        waitFor(() -> expected.equals(text(b, R.id.tv_error)));
    }

    @Test
    public void bindAndUnbindWeibo() throws Exception {
        open(newEmail());
        // The Weibo user id is built from the signed-in user id, so user 42 gives "wb-42" and each
        // account gets its own id.
        ShareSDK.setPlatformUser(SinaWeibo.NAME, "wb-" + PreferenceStore.getInt("main_user_id", 0), "Wb", "");
        bind.findViewById(R.id.tv_bind_weiBo).performClick();
        waitForRow(R.id.tv_bind_weiBo, R.string.text_had_bind);

        // A second click on a bound row asks to unbind; confirming the dialog puts the row back to
        // the to-bind text.
        bind.findViewById(R.id.tv_bind_weiBo).performClick();
        waitFor(() -> dialogShows(bind.getString(R.string.tv_confirm)));
        inDialog(bind.getString(R.string.tv_confirm)).performClick();
        waitForRow(R.id.tv_bind_weiBo, R.string.text_to_bind);
    }

    @Test
    public void weiboUserOfAnotherAccountShowsAlreadyBound() throws Exception {
        open(newEmail());
        // "wb-taken" is registered to another account first, so binding it here must be refused.
        server.registerThirdParty("weibo", "wb-taken", "Taken");
        ShareSDK.setPlatformUser(SinaWeibo.NAME, "wb-taken", "Taken", "");
        bind.findViewById(R.id.tv_bind_weiBo).performClick();
        waitFor(() -> dialogShows(bind.getString(R.string.tip_third_bind_other)));
        // After the refusal the row stays unbound.
        assertEquals(bind.getString(R.string.text_to_bind), text(bind, R.id.tv_bind_weiBo));
    }
}
