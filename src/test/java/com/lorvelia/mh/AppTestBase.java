/*
 * Base for the Robolectric tests. A shared StubServer starts when the class loads and its URL goes
 * into mh.server. Before each test, screens and user state are cleared and the storage folder is
 * emptied; after it, the RxBus instance is dropped and the RxJava schedulers restart. waitFor
 * idles the paused main looper until a condition holds, and the other helpers build on it to take
 * started activities, look for dialog text and walk the verify and login screens against the
 * server.
 */
package com.lorvelia.mh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvelia.mh.service.message.RxBus;
import com.lorvelia.mh.stub.StubServer;
import com.lorvelia.mh.ui.activity.CommonSuccessActivity;
import com.lorvelia.mh.ui.activity.LoginRegisterActivity;
import com.lorvelia.mh.ui.activity.VerifyPhoneEmailActivity;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.ActivityStack;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Starts stubs/server once per JVM and points the app at it (the "mh.server" property must be set
 * before ApiClient is first built), mounts external storage, and waits for work that runs on io threads and ends on the
 * paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A static initializer runs once per JVM when the class loads, so the property is set before
     * any test in a subclass runs.
     */
    protected static final StubServer server = startServer();
    /**
     * Static so the numbers stay unique across all test classes in the JVM.
     */
    private static int accounts;

    private static StubServer startServer() {
        try {
            StubServer s = new StubServer().start(0);
            System.setProperty("mh.server", s.getBaseUrl());
            return s;
        } catch (IOException e) {
            // A static field initializer cannot throw a checked exception, so the failure is
            // wrapped; it then fails class loading and every subclass test with it.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each test starts as a fresh install: no open screens or user state, and the storage folder mounted and
     * empty (StorageUtils keeps the first test's folder for the JVM, Robolectric gives each test its own).
     */
    @Before
    public void freshStart() {
        ActivityStack.getInstance().finishAll();
        UserState.getInstance().reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app folder's parent becomes Robolectric's external storage directory, so later
        // lookups land in the folder this test uses.
        File appFolder = new File(StorageUtils.getSubDirectory(0));
        ShadowEnvironment.setExternalStorageDirectory(appFolder.getParentFile().toPath());
        // Removes the folder itself as well as its contents.
        delete(appFolder);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first, because File.delete does not remove a non-empty directory; failures
        // are ignored.
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    /** Robolectric never destroys a test's activities: end their timers and bus subscriptions before the next test. */
    @After
    public void stopLeftoverWork() {
        // Clearing the static field keeps the next test from reaching this test's bus and its
        // subscribers through it.
        ReflectionHelpers.setStaticField(RxBus.class, "instance", null);
        // Shutting down stops the scheduler threads and their pending timed work; start brings
        // them back so the next test can schedule again.
        Schedulers.shutdown();
        Schedulers.start();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every main looper task due now, including results that io threads have posted
            // back.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so one that already holds returns after a
            // single pass; the deadline is checked only after that, which allows one last check
            // past ten seconds.
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Waits until the activity starts another and takes its intent. */
    protected static Intent next(Activity a) throws Exception {
        // Waits with peek so nothing is taken early; the take then removes it, so a second call
        // waits for another start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    protected static String text(Activity a, int id) {
        // The id must name a TextView in the activity's current layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean dialogShows(String text) {
        return inDialog(text) != null;
    }

    /** The view showing this text in the latest dialog while it is shown, else null. */
    protected static View inDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
    }

    private static View find(View v, String text) {
        // contentEquals compares characters, so styled text still matches; the search is
        // depth-first and returns the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the verification screen of this intent, has a code sent to the account, types it in and goes on. */
    protected static VerifyPhoneEmailActivity verify(Intent intent, String account) throws Exception {
        VerifyPhoneEmailActivity v = Robolectric.buildActivity(VerifyPhoneEmailActivity.class, intent).setup().get();
        v.findViewById(R.id.tv_send).performClick();
        // Waits for the server to hold a code for the account and for the send button to turn
        // disabled before the code is typed.
        waitFor(() -> server.lastCode(account) != null && !v.findViewById(R.id.tv_send).isEnabled());
        ((EditText) v.findViewById(R.id.et_verification_code)).setText(server.lastCode(account));
        v.findViewById(R.id.tv_next).performClick();
        return v;
    }

    /** Fills the login screen and taps log in. */
    protected static LoginRegisterActivity login(String account, String password) throws Exception {
        LoginRegisterActivity a = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.aet_login_account) != null);
        ((EditText) a.findViewById(R.id.aet_login_account)).setText(account);
        ((EditText) a.findViewById(R.id.aet_login_password)).setText(password);
        a.findViewById(R.id.tv_login_in).performClick();
        return a;
    }

    /** Signs in through the login screen and leaves the session in the preferences. */
    protected static void signIn(String account, String password) throws Exception {
        // A successful login is expected to start CommonSuccessActivity next.
        assertEquals(CommonSuccessActivity.class.getName(), next(login(account, password)).getComponent().getClassName());
    }

    /**
     * A new account (mobile 1310000nnnn, unique in this JVM) logged in through the login screen;
     * returns that screen once "main_user_id" holds the account's uid, before what it starts next is taken.
     */
    protected static LoginRegisterActivity logInNewAccount() throws Exception {
        // The first call gives 13100000001 and the twelfth 13100000012; past 9999 the number grows
        // a digit.
        String mobile = String.format(Locale.US, "1310000%04d", ++accounts);
        int uid = server.createAccount(mobile, "secret12");
        LoginRegisterActivity a = login(mobile, "secret12");
        // Returns only after the login answer is processed and the new uid is stored.
        waitFor(() -> PreferenceStore.getInt("main_user_id", -1) == uid);
        return a;
    }
}
