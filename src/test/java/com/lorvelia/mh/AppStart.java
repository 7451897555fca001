/*
 * Runs the launch flow in a polling loop. Each pass idles the main looper and takes the next
 * activity the current screen started for a result. A permission request is answered as granted;
 * any other started activity is built and becomes current. The loop ends after two seconds with
 * nothing started, and then the last activity's visible texts are printed and its decor view is
 * drawn into a bitmap saved as PNG.
 */
package com.lorvelia.mh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README "Start"; not part of the test run): the app as Android starts it, against
 * stubs/server. Robolectric makes the Application (AppContext), then the launcher activity is
 * created; the permissions it asks for are granted as a user would and their result handed back;
 * each activity it starts is opened in turn until one stays on screen waiting for input. That
 * activity and its visible texts are printed and the screen is saved as a PNG under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server (stubs/server) on " + server.getBaseUrl());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = open(intent);
        // Reset whenever something happens, so the loop ends only after 2000 ms of quiet.
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            // A condition that is always true makes waitFor idle the main looper once and return.
            waitFor(() -> true);
            ShadowActivity shadow = shadowOf(current);
            // Taking the request removes it from the shadow's queue, so each started activity is
            // handled once.
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            Intent next = request == null ? null : request.intent;
            // A runtime permission request shows up in Robolectric as a started activity with this
            // action.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("permissions asked: " + String.join(", ", names) + " -> allowed");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                // A fresh int array is all 0, which is PackageManager.PERMISSION_GRANTED, so every
                // name is reported as granted.
                int[] results = new int[names.length];
                // Hands the answer back to the current activity as the result of that request.
                shadow.receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                System.out.println(current.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                // The previous activity is left as it is; only the newest one is followed.
                current = open(next);
                quietSince = System.currentTimeMillis();
            }
            // Gives background threads time to post their work before the next idle.
            Thread.sleep(50);
        }
        System.out.println("first screen waiting for input: " + current.getClass().getName());
        View decor = current.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        for (String t : texts) System.out.println("  text: " + t);
        // createBitmap rejects a zero size, so this relies on the decor having been laid out by
        // setup() in open.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The output folder comes from the mh.build.dir system property, else target relative to
        // the working directory.
        File png = new File(System.getProperty("mh.build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component, since the activity class is loaded by its name.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, resume and becoming visible before it is
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view or one with no on-screen area is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The text wins, and the hint is used only when the text is empty.
            if (text.getText().length() > 0) texts.add(text.getText().toString());
            else if (text.getHint() != null) texts.add(text.getHint() + " (hint)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
