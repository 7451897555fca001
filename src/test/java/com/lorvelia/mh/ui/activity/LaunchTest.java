/*
 * Launches StartActivity under different server settings, answers its runtime permission request
 * by hand, then checks where the launch leads and what it stored. The launch helper skips started
 * intents until it reaches the permission request. It then grants the permissions in the shadow
 * application and delivers matching results, because the activity sees both. The tests cover a
 * fresh launch to login, a signed-in launch that renews a stale token and opens main, a forced
 * update that downloads and hands over an apk, and a refused microphone. Two view-tree helpers
 * find a view by class and click a text view by its text.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.AlertDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The launch (StartActivity): permissions, app-key token, version check, forced update, where it leads. */
public class LaunchTest extends AppTestBase {

    @Before
    public void setUp() {
        // The default version the server reports; tests that need a newer or forced version
        // override it.
        server.setAndroidVersion("1.0", false);
    }

    /** Opens StartActivity and answers its permission request as the user would. */
    private static StartActivity launch(boolean allowMicrophone) throws Exception {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent request;
        // Intents started before the permission request are skipped; the loop depends on next
        // eventually returning that request.
        do {
            request = next(a);
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction()));
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        // Storage is always granted and the microphone only when allowed. These grants and the
        // results array below must agree, in the same order as names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (allowMicrophone) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int[] results = {allowMicrophone ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED};
        // Delivers the user's answer as the result of the request intent, the way the system
        // would.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return a;
    }

    @Test
    public void freshLaunchFetchesTokenReadsVersionAndOpensLogin() throws Exception {
        server.setAndroidVersion("1.1", false);
        long before = System.currentTimeMillis();
        StartActivity a = launch(true);
        Intent next = next(a);
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PreferenceStore.getString("token", "").length() > 0);
        // The token time is stamped during this launch, so it can be no earlier than before.
        assertTrue(PreferenceStore.getLong("token_exist_time", -1L) >= before);
        assertEquals("1.1", UserState.getInstance().getLatestVersion());
        assertTrue(a.isFinishing());
    }

    @Test
    public void loggedInLaunchRefetchesStaleTokenAndOpensMain() throws Exception {
        // A guest login makes the session signed in. It waits for the captcha image, types the
        // server's last code one character at a time into the last child of the input group, then
        // submits.
        VisitorLoginActivity guest = Robolectric.buildActivity(VisitorLoginActivity.class).setup().get();
        waitFor(() -> ((ImageView) guest.findViewById(R.id.aiv_verify_image)).getDrawable() != null);
        ViewGroup input = guest.findViewById(R.id.sci_guest_sign);
        TextView field = (TextView) input.getChildAt(input.getChildCount() - 1);
        for (char c : server.lastCaptchaCode().toCharArray()) field.setText(String.valueOf(c));
        guest.findViewById(R.id.tv_login_in).performClick();
        waitFor(PreferenceStore::isLoggedIn);
        PreferenceStore.putValue("token", "stale");
        // The token is set to be 3600000 − 59000 = 3541000 ms old. The launch still replaces it,
        // so a token this old counts as stale.
        PreferenceStore.putValue("token_exist_time", System.currentTimeMillis() - 3600000L + 59000L);

        Intent next = next(launch(true));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("stale", PreferenceStore.getString("token", ""));
    }

    @Test
    public void forcedUpdateDownloadsApkAndHandsItToInstaller() throws Exception {
        // A 50000-byte payload whose first byte is 'P'; the same bytes must appear on disk after
        // the download.
        byte[] apk = new byte[50000];
        apk[0] = 'P';
        server.publishApk("2.0", apk);
        server.setAndroidVersion("2.0", true);
        StartActivity a = launch(true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogHelper);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogShows(a.getString(R.string.tip_app_update)));
        // The progress view is found before the click so its state can be checked once the
        // download is under way.
        View progress = find(dialog.getWindow().getDecorView(), AlertDialogHelper.ProgressView.class);
        clickText(dialog.getWindow().getDecorView(), a.getString(R.string.text_update_now));
        assertEquals(View.VISIBLE, progress.getVisibility());

        Intent install = next(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is offered through a content URI, named by version plus "_update.apk".
        assertEquals("content://com.lorvelia.mh.provider/external/Mirahome/update/2.0_update.apk", install.getData().toString());
        // The private value field holds the progress; 100 means the whole file arrived.
        assertEquals(100, (int) ReflectionHelpers.getField(progress, "value"));
        assertArrayEquals(apk, Files.readAllBytes(new File(StorageUtils.getSubDirectory(3), "2.0_update.apk").toPath()));
        // The dialog is closed once the install intent has been handed off.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void refusedMicrophoneShowsPermissionTip() throws Exception {
        StartActivity a = launch(false);
        waitFor(() -> dialogShows(a.getString(R.string.permission_record)));
        // No next screen and no token: refusing the microphone stops the launch before the token
        // is fetched.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", PreferenceStore.getString("token", ""));
    }

    /**
     * Depth-first search for the first view of the given class, or null when none matches.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the first text view, depth first, whose text matches. It returns performClick's
     * result, so a match without a click listener returns false and the search goes on through
     * later siblings.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
