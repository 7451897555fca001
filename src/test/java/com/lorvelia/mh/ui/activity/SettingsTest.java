/*
 * Exercises the Me tab and the screens it opens, plus the about, terms, test and WeChat entry
 * pages, each built directly with Robolectric. logInToMeTab logs in a new account, opens main,
 * leaves a zero-filled recording of a chosen size in the record folder and switches to the Me tab,
 * keeping that file in record so the cache test can check it is deleted. Clicks idle the main
 * looper afterwards, since the next click is ignored until it has run, and views are looked up
 * inside the Me tab's fragment because other tabs reuse the same ids. Started screens are read
 * from the shadow's started-intent queue and built from those intents.
 */
package com.lorvelia.mh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvelia.mh.AppTestBase;
import com.lorvelia.mh.R;
import com.lorvelia.mh.util.PreferenceStore;
import com.lorvelia.mh.util.StorageUtils;
import com.lorvelia.mh.util.UserState;
import com.lorvelia.mh.widget.CustomIndicator;
import com.lorvelia.mh.widget.SmartCodeInputView;
import com.lorvelia.mh.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

/** The "Me" tab and the screens it opens: clear cache, feedback, help, about; the terms, debug and WeChat pages. */
public class SettingsTest extends AppTestBase {
    /**
     * The recording left by the last logInToMeTab call.
     */
    private File record;

    @Before
    public void setUp() {
        // Granted so the app asks for none of these while the tests run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A new account logged in through the login screen; the main screen once the user is loaded,
     * with a night's recording of that size left in the user's record folder, on the "Me" tab.
     */
    private ActivityController<MainActivity> logInToMeTab(int recorded) throws Exception {
        LoginRegisterActivity login = logInNewAccount();
        // A newly registered login goes on to the success screen.
        assertEquals(CommonSuccessActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserState.getInstance().getUser() != null);
        // Written before switching to the Me tab, whose size line the tests read afterwards.
        record = recordedNight(recorded);
        click(main.get().findViewById(R.id.aiv_tab_three));
        return main;
    }

    /** A tap; ButterKnife takes the next one only after the main looper ran (DebouncingOnClickListener). */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads from any root view, so it can be aimed at one fragment's views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The "Me" tab's views (the other tabs use some of the same ids). */
    private static View meTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("three").getView();
    }

    private static String opened(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** A night's recording left in the record folder, as the monitoring screen leaves it. */
    private static File recordedNight(int bytes) throws Exception {
        // Placed in the record folder, which the cache size counts and clear cache empties.
        File file = StorageUtils.createRecordFile("night");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero bytes of the given length; only the size matters.
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void meTabShowsProfileSizeTogglesAndOpensItsScreens() throws Exception {
        // 1572864 bytes is 1.5 × 1024 × 1024, shown as 1.5MB; a new account has no name yet, so
        // the empty-name text shows.
        MainActivity main = logInToMeTab(1572864).get();
        View me = meTab(main);
        assertEquals(main.getString(R.string.tv_empty), text(me, R.id.tv_user_name));
        assertEquals("1.5MB", text(me, R.id.tv_record_cache));

        // The temperature toggle sets the unit to 1, which reads as not Celsius.
        click(me.findViewById(R.id.ttv_setting));
        assertEquals(1, PreferenceStore.getInt("temperature_unit", 0));
        assertFalse(PreferenceStore.isCelsius());
        // The base-url toggle turns base_url_cn on.
        click(me.findViewById(R.id.ttv_base_url));
        assertTrue(PreferenceStore.getBoolean("base_url_cn", false));

        click(me.findViewById(R.id.tv_user_name));
        assertEquals(UserInfoActivity.class.getName(), opened(main));
        click(me.findViewById(R.id.layout_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Help opened from the Me tab carries entrance 1, the value helpPagesMoveItsIndicator
        // starts it with.
        assertEquals(1, help.getIntExtra("entrance", -1));
        click(me.findViewById(R.id.layout_about));
        assertEquals(AboutActivity.class.getName(), opened(main));
        click(me.findViewById(R.id.layout_feedback));
        assertEquals(FeedbackActivity.class.getName(), opened(main));
        click(me.findViewById(R.id.layout_clear_cache));
        assertEquals(ClearCacheActivity.class.getName(), opened(main));
        click(me.findViewById(R.id.layout_account_bind));
        assertEquals(AccountBindActivity.class.getName(), opened(main));
    }

    @Test
    public void clearCacheEmptiesTheCacheFoldersAndTheSizeDrops() throws Exception {
        // The avatar and the downloaded package are created empty, so the size line counts only
        // the recording; they show that clearing reaches the user-head and update folders too.
        File avatar = new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.USER_HEAD), "crop_1.jpg");
        File apk = new File(StorageUtils.getSubDirectory(StorageUtils.StorageType.UPDATE), "app_2.0.apk");
        assertTrue(avatar.createNewFile() && apk.createNewFile());
        // 2 × 1024 × 1024 bytes shows as 2.0MB.
        ActivityController<MainActivity> main = logInToMeTab(2 * 1024 * 1024);
        assertEquals("2.0MB", text(meTab(main.get()), R.id.tv_record_cache));

        click(meTab(main.get()).findViewById(R.id.layout_clear_cache));
        // Main is paused as if the clear-cache screen covered it, so the later resume refreshes
        // the size.
        main.pause();
        ClearCacheActivity clear = Robolectric.buildActivity(ClearCacheActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        click(clear.findViewById(R.id.tv_confirm_clear));
        // Confirming clears and closes the screen at once, with the success toast.
        assertTrue(clear.isFinishing());
        assertEquals(clear.getString(R.string.text_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(record.exists() || avatar.exists() || apk.exists());
        main.resume();
        // After resume the line reads 0.0MB, so the size is read again when main comes back.
        assertEquals("0.0MB", text(meTab(main.get()), R.id.tv_record_cache));
    }

    private FeedbackActivity openFeedback() throws Exception {
        MainActivity main = logInToMeTab(0).get();
        click(meTab(main).findViewById(R.id.layout_feedback));
        // Built from the intent the Me tab started, as the app would open it.
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void feedbackSendsContentAndContact() throws Exception {
        FeedbackActivity a = openFeedback();
        ((EditText) a.findViewById(R.id.et_content)).setText("The alarm rang late.");
        ((EditText) a.findViewById(R.id.et_contact)).setText(" me@example.com ");
        click(a.findViewById(R.id.tv_send));
        // Sending goes to the fake server in the background; the screen closes once it succeeds.
        waitFor(a::isFinishing);
        Map<String, String> sent = server.feedback().get(server.feedback().size() - 1);
        assertEquals("The alarm rang late.", sent.get("content"));
        // The contact is sent trimmed of its surrounding spaces.
        assertEquals("me@example.com", sent.get("contact"));
        // The feedback carries the logged-in user's stored id as a string.
        assertEquals(String.valueOf(PreferenceStore.getInt("main_user_id", -1)), sent.get("user_id"));
        assertEquals(a.getString(R.string.tip_feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithoutContentIsRefused() throws Exception {
        FeedbackActivity a = openFeedback();
        int before = server.feedback().size();
        ((EditText) a.findViewById(R.id.et_content)).setText("   ");
        ((EditText) a.findViewById(R.id.et_contact)).setText("me@example.com");
        click(a.findViewById(R.id.tv_send));
        // Refused before any request: the hint toast shows, the screen stays and the server's
        // feedback count is unchanged.
        assertEquals(a.getString(R.string.hint_feedback_content), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(before, server.feedback().size());
    }

    @Test
    public void helpPagesMoveItsIndicator() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("entrance", 1)).setup().get();
        ViewPager pager = a.findViewById(R.id.vp_help);
        CustomIndicator indicator = a.findViewById(R.id.ci_help);
        // Two help pages, each with one indicator dot.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, indicator.getChildCount());
        // ConstantState identifies which drawable a dot uses, so dots are compared by state rather
        // than by drawable instance.
        android.graphics.drawable.Drawable.ConstantState first = indicator.getChildAt(0).getBackground().getConstantState();
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After moving to page 1, dot 1 has the drawable dot 0 had and dot 0 has changed, so the
        // highlight followed the page.
        assertEquals(first, indicator.getChildAt(1).getBackground().getConstantState());
        assertTrue(first != indicator.getChildAt(0).getBackground().getConstantState());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.tv_version_number)).getText().toString());
    }

    /** An update the server can't serve (404): the progress dialog closes with the failure tip and nothing is installed. */
    @Test
    public void aboutUpdateThatFailsClosesItsProgress() throws Exception {
        // Set before the screen is created, so it shows the update entry.
        UserState.getInstance().setLatestVersion("9.9");
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_app_update).getVisibility());
        a.findViewById(R.id.tv_app_update).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The download fails in the background; the failure toast is the sign it has finished.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.tip_update_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        // No install screen is started after a failed download.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void statementLoadsTheTermsWithProgress() {
        StatementActivity a = Robolectric.setupActivity(StatementActivity.class);
        WebView web = a.findViewById(R.id.webView_statement);
        ProgressBar progress = a.findViewById(R.id.web_load_progressBar);
        // The terms page loads service.html from the server base URL.
        assertEquals(server.getBaseUrl() + "service.html", shadowOf(web).getLastLoadedUrl());
        // The chrome client is driven by hand: at 40 the bar shows 40, at 100 it hides.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void testPageTakesACode() {
        TestActivity a = Robolectric.setupActivity(TestActivity.class);
        SmartCodeInputView code = a.findViewById(R.id.sci_test);
        // Characters are typed into the last child field one at a time; each setText replaces that
        // field's text.
        EditText field = (EditText) code.getChildAt(code.getChildCount() - 1);
        for (char c : "ab12".toCharArray()) {
            field.setText(String.valueOf(c));
        }
        // All four characters are collected, and letters come back upper-case.
        assertEquals("AB12", code.getInputContent());
    }

    @Test
    public void weChatCallbackClosesOrReopensTheApp() {
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class).setup();
        WXEntryActivity a = controller.get();
        // The WeChat entry screen finishes as soon as it is set up.
        assertTrue(a.isFinishing());

        WXMediaMessage message = new WXMediaMessage();
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "from WeChat";
        message.mediaObject = extend;
        // A show-message request toasts the extension info it carries.
        a.onShowMessageFromWXReq(message);
        assertEquals("from WeChat", ShadowToast.getTextOfLatestToast());
        // A get-message request opens the start screen instead.
        a.onGetMessageFromWXReq(message);
        assertEquals(StartActivity.class.getName(), opened(a));
    }
}
