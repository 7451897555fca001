package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.service.entity.UserBean;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.pop.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class UserInfoTest extends AppTestBase {
    private static int accounts;

    @Before
    public void setUp() {
        UserState.getInstance().reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A new account logged in through the login screen; returns the screen the login success page opens. */
    private Intent logIn() throws Exception {
        String mobile = String.format("1370000%04d", ++accounts);
        server.createAccount(mobile, "secret12");
        LoginRegisterActivity login = Robolectric.setupActivity(LoginRegisterActivity.class);
        ((EditText) login.findViewById(R.id.aet_login_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.aet_login_password)).setText("secret12");
        login.findViewById(R.id.tv_login_in).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        CommonSuccessActivity success = Robolectric.buildActivity(CommonSuccessActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> shadowOf(success).peekNextStartedActivity() != null);
        return shadowOf(success).getNextStartedActivity();
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Answers the camera or crop app the screen started: writes the image where its FileProvider
     * output uri points (file_paths: "external" is the external storage root).
     */
    private static void answerWithImage(Activity a, int requestCode, byte[] image) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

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
        WheelView w = wheels(popup.getWindow().getDecorView(), new ArrayList<>()).get(wheel);
        waitFor(() -> true);
        System.out.println("WHEEL " + popup.isShowing() + " " + wheels(popup.getWindow().getDecorView(), new ArrayList<>()).size() + " " + w.getHeight() + " " + w.getChildAt(0).getHeight() + " " + w.getScrollY() + " " + w.isAttachedToWindow());
        w.scrollBy(0, rows * w.getChildAt(0).getHeight() / ((ViewGroup) w.getChildAt(0)).getChildCount());
        long now = SystemClock.uptimeMillis();
        w.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("WHEEL after " + w.getScrollY() + " " + w.getSelectedIndex());
    }

    private static void confirmPopup() {
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("confirm").performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** First login: photo from the camera, cropped and uploaded; the profile is saved and the main screen opens. */
    @Test
    public void newProfileWithCameraAvatarIsSavedAndOpensMain() throws Exception {
        Intent next = logIn();
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.aiv_activity_back).getVisibility());

        a.findViewById(R.id.civ_user_head).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("left").performClick();
        answerWithImage(a, 2, jpeg(Color.RED));
        byte[] cropped = jpeg(Color.BLUE);
        answerWithImage(a, 3, cropped);
        waitFor(() -> !avatarKey(a).isEmpty());

        ((EditText) a.findViewById(R.id.ret_nick)).setText("  Dora ");
        a.findViewById(R.id.tv_sex).performClick();
        turn(0, 1);
        confirmPopup();
        a.findViewById(R.id.tv_birthday).performClick();
        confirmPopup();
        a.findViewById(R.id.tv_height).performClick();
        turn(2, 1);
        confirmPopup();
        a.findViewById(R.id.tv_weight).performClick();
        confirmPopup();
        assertEquals(a.getString(R.string.tv_female), text(a, R.id.tv_sex));
        assertEquals("1980-01-01", text(a, R.id.tv_birthday));
        assertEquals("5′0″", text(a, R.id.tv_height));

        a.findViewById(R.id.tv_save_info).performClick();
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        UserBean user = UserState.getInstance().getUser();
        assertEquals("Dora", user.getNick());
        assertEquals("1", user.getSex());
        assertEquals("60.00", user.getHeight());
        assertEquals(1, user.getHeight_unit());
        assertTrue(user.getAvatar(), user.getAvatar().startsWith(server.getBaseUrl() + "avatar/"));
        String key = user.getAvatar().substring(server.getBaseUrl().length());
        assertArrayEquals(cropped, server.storedFile(key));
    }

    /** The key the upload completion stored (the screen shows no sign of it but the picture). */
    private static String avatarKey(UserInfoActivity a) throws Exception {
        java.lang.reflect.Field f = UserInfoActivity.class.getDeclaredField("avatarKey");
        f.setAccessible(true);
        return (String) f.get(a);
    }
}
