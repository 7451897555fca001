/*
 * Robolectric tests of the profile screen, run end to end against the test server from
 * AppTestBase. Each test logs a new account in, builds UserInfoActivity from the intent the
 * previous screen started, and works the screen by taps. Helpers stand in for the camera, gallery
 * and crop apps by writing a generated JPEG to the location the started intent's EXTRA_OUTPUT
 * names, then posting RESULT_OK back. Other helpers turn the wheels of the latest popup. Upload
 * and save finish asynchronously, so the tests poll with waitFor on the activity, UserState or the
 * server's stored files instead of sleeping.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.util.BitmapUtils;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.pop.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class UserInfoTest extends AppTestBase {

    @Before
    public void setUp() {
        // Granted on the shadow application before any activity is built, so every test starts
        // with camera and storage access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A new account logged in through the login screen; returns what the login success page opens (the profile). */
    private Intent logIn() throws Exception {
        // The login screen's started intent opens the success page; the intent that page starts in
        // turn is what the tests build UserInfoActivity from.
        CommonSuccessActivity success = Robolectric.buildActivity(CommonSuccessActivity.class, next(logInNewAccount())).setup().get();
        return next(success);
    }

    private static byte[] jpeg(int color) {
        // A solid 40×40 bitmap compressed at quality 90; different colours give different bytes,
        // so a test can tell the raw capture apart from the cropped image the server must end up
        // storing.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Answers the camera or crop app the screen started: writes the image where its output uri points. */
    private static void answerWithImage(Activity a, int requestCode, byte[] image) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The pending request code must match the step expected next (2 after the camera choice, 3
        // for the crop, as the tests call it), so a skipped or reordered step fails here.
        assertEquals(requestCode, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes are written and the stream closed before receiveResult, so the file is
        // complete when the screen handles the result.
        try (OutputStream out = new FileOutputStream(BitmapUtils.getPathFromUri(a, output))) {
            out.write(image);
        }
        // No result data is returned; the screen must read the image from the EXTRA_OUTPUT
        // location it chose itself.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /**
     * Depth-first walk that collects WheelViews in layout order, so index 0 is the first wheel on
     * screen; it does not descend into a WheelView's own children.
     */
    private static List<WheelView> wheels(View v, List<WheelView> found) {
        if (v instanceof WheelView) {
            found.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Scrolls a wheel of the open popup to a row as a finger would, lets it settle. */
    private static void turn(int wheel, int rows) throws Exception {
        Dialog popup = ShadowDialog.getLatestDialog();
        // The wheel index picks the column: the sex popup is turned at 0, the height popup at 2.
        WheelView w = wheels(popup.getWindow().getDecorView(), new ArrayList<>()).get(wheel);
        // One row's height is the wheel's first child height divided by that child's row count;
        // for a 300 px column of 10 rows, rows = 1 scrolls 30 px. The multiplication happens
        // before the integer division.
        w.scrollBy(0, rows * w.getChildAt(0).getHeight() / ((ViewGroup) w.getChildAt(0)).getChildCount());
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP ends the fake gesture so the wheel's release handling runs; the 500 ms of
        // looper time let any posted settling finish before the popup is confirmed.
        w.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A tap; ButterKnife takes the next one only after the main looper ran (DebouncingOnClickListener). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmPopup() {
        // The confirm button is found by its "confirm" tag in whichever dialog opened last, so the
        // matching popup must already be showing.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("confirm"));
    }

    /** First login: photo from the camera, cropped and uploaded; the profile is saved and the main screen opens. */
    @Test
    public void newProfileWithCameraAvatarIsSavedAndOpensMain() throws Exception {
        Intent next = logIn();
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        // On this first-login entry the back arrow is gone, so the profile cannot be left unsaved.
        assertEquals(View.GONE, a.findViewById(R.id.aiv_activity_back).getVisibility());

        click(a.findViewById(R.id.civ_user_head));
        // The "left" option of the avatar chooser starts the capture; plain performClick is enough
        // because the started intent is read straight away.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("left").performClick();
        // Red capture then blue crop: only the cropped bytes can match the server file at the end.
        answerWithImage(a, 2, jpeg(Color.RED));
        byte[] cropped = jpeg(Color.BLUE);
        answerWithImage(a, 3, cropped);
        // avatarKey stays empty until the upload completes, so this wait orders the upload before
        // the save.
        waitFor(() -> !avatarKey(a).isEmpty());

        ((EditText) a.findViewById(R.id.ret_nick)).setText("  Dora ");
        click(a.findViewById(R.id.tv_sex));
        // One row down on the single sex wheel gives female, which the server stores as "1".
        turn(0, 1);
        confirmPopup();
        click(a.findViewById(R.id.tv_birthday));
        // The birthday popup is confirmed untouched, so its default row gives 1980-01-01.
        confirmPopup();
        click(a.findViewById(R.id.tv_height));
        // One row on the third height wheel gives 5′0″, which is saved as 5 × 12 + 0 = 60 inches
        // ("60.00", height_unit 1).
        turn(2, 1);
        confirmPopup();
        click(a.findViewById(R.id.tv_weight));
        confirmPopup();
        assertEquals(a.getString(R.string.tv_female), text(a, R.id.tv_sex));
        assertEquals("1980-01-01", text(a, R.id.tv_birthday));
        assertEquals("5′0″", text(a, R.id.tv_height));

        click(a.findViewById(R.id.tv_save_info));
        // Saving finishes the screen, and the intent it starts must open MainActivity.
        waitFor(a::isFinishing);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Clearing UserState forces the user asserted below to come from MainActivity's load from
        // the server, not from the object this screen saved.
        UserState.getInstance().reset();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> UserState.getInstance().getUser() != null);
        UserBean user = UserState.getInstance().getUser();
        assertEquals("Dora", user.getNick());
        assertEquals("1", user.getSex());
        assertEquals("60.00", user.getHeight());
        assertEquals(1, user.getHeight_unit());
        assertTrue(user.getAvatar(), user.getAvatar().startsWith(server.getBaseUrl() + "avatar/"));
        // The key is the avatar URL with the server base stripped, e.g. "avatar/…", used to fetch
        // the stored bytes.
        String key = user.getAvatar().substring(server.getBaseUrl().length());
        assertArrayEquals(cropped, server.storedFile(key));
    }

    /** A new account logged in; the main screen once the user is loaded, on the "Me" tab. */
    private ActivityController<MainActivity> logInToMeTab() throws Exception {
        // Only the stored login matters here; MainActivity is built without an intent.
        logIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserState.getInstance().getUser() != null);
        // The third tab is the "Me" tab, whose fragment is tagged "three".
        click(main.get().findViewById(R.id.aiv_tab_three));
        return main;
    }

    /** From the "Me" tab: a gallery picture, cropped and uploaded, and a new name; saving returns to the tab, which shows both. */
    @Test
    public void profileEditedFromMeTabShowsInItsHeader() throws Exception {
        ActivityController<MainActivity> main = logInToMeTab();
        // a profile whose weight the server left out
        UserState.getInstance().getUser().setWeight(null);
        View me = main.get().getSupportFragmentManager().findFragmentByTag("three").getView();
        click(me.findViewById(R.id.civ_user_head));
        // Main is paused while the profile screen is in front; the resume at the end is what
        // should bring the new name and picture into the tab's header.
        main.pause();
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        click(a.findViewById(R.id.civ_user_head));
        // "right" opens the gallery pick, request code 1; its answer is a data uri, not a file at
        // EXTRA_OUTPUT.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("right"));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // A real file must exist behind the file uri that the fake picker returns.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg(Color.GREEN));
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        byte[] cropped = jpeg(Color.YELLOW);
        answerWithImage(a, 3, cropped);
        waitFor(() -> !avatarKey(a).isEmpty());
        // A null weight must show as empty text, not "null".
        assertEquals("", text(a, R.id.tv_weight));
        ((EditText) a.findViewById(R.id.ret_nick)).setText("Sam");
        click(a.findViewById(R.id.tv_height));
        // The wheel is captured before confirming, since confirming closes the popup.
        WheelView heights = wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).get(0);
        confirmPopup();
        // with no height yet, the row the cm wheel (90..240) shows is the height taken
        assertEquals((90 + heights.getSelectedIndex()) + ".00cm", text(a, R.id.tv_height));
        click(a.findViewById(R.id.tv_save_info));
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.tip_edit_user_success), ShadowToast.getTextOfLatestToast());
        // The server keeps exactly the yellow crop, not the green original.
        assertArrayEquals(cropped, server.storedFile(avatarKey(a)));

        main.resume();
        assertEquals("Sam", ((TextView) me.findViewById(R.id.tv_user_name)).getText().toString());
        ImageView head = me.findViewById(R.id.civ_user_head);
        // getCreatedFromResId only names a resource-built drawable, so any loaded avatar differs
        // from the default picture.
        waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.ic_default_avatar);
    }

    /** A blank nickname is refused with a toast; nothing is sent and the screen stays. */
    @Test
    public void blankNicknameIsRefused() throws Exception {
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, logIn()).setup().get();
        ((EditText) a.findViewById(R.id.ret_nick)).setText("   ");
        click(a.findViewById(R.id.tv_save_info));
        // The toast is checked before any looper time passes, so the refusal happens synchronously
        // on the tap.
        assertEquals(a.getString(R.string.error_nick_blank), ShadowToast.getTextOfLatestToast());
        // A second of looper time gives any request a chance to run; the screen must still be open
        // and no user stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.isFinishing());
        assertNull(UserState.getInstance().getUser());
    }

    /** The key the upload completion stored (the screen shows no sign of it but the picture). */
    private static String avatarKey(UserInfoActivity a) throws Exception {
        // The private field is read by reflection, so renaming it makes these tests fail with
        // NoSuchFieldException.
        java.lang.reflect.Field f = UserInfoActivity.class.getDeclaredField("avatarKey");
        f.setAccessible(true);
        return (String) f.get(a);
    }
}
