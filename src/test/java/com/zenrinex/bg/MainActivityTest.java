/*
 * Drives MainActivity under Robolectric against FakeApiServer. It covers the start-up phone-state
 * prompt, the config fetch and ad preload, the denied path that opens app settings and exits, the
 * agreement-gated visitor login, and the TTSDK attribution branch. The static helpers are steps
 * that tests chain in order: freshInstall, launch, allow, then login. Server replies arrive on
 * network threads, so each wait goes through TestSupport.waitFor, which idles the main looper
 * between checks.
 */
package com.zenrinex.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.soldetia.sdk.SdkImpl;
import com.zenrinex.bg.fakeapi.FakeApiServer;
import com.zenrinex.bg.helper.LoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every test device gets this Android id, and the openid_report assertion expects it as the
     * openid.
     */
    static final String ANDROID_ID = "9774d56d682e549c";
    /**
     * startAsProxy hands back one instance per JVM, and server() only clears its request log.
     * Accounts created in one test therefore persist into later ones.
     */
    private FakeApiServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the requests counted by TestSupport.requests come only from
        // that test.
        server = freshInstall();
    }

    /** A device where the app has not run yet in this process; returns the server stand-in. */
    static FakeApiServer freshInstall() throws Exception {
        // These static fields outlive a single test in the JVM, so they are cleared to start from
        // no account and no SDK instance.
        LoginHelper.s_accountId = null;
        SdkImpl._instance = null;
        // Writes the id into both the Secure and System settings tables.
        TestSupport.deviceId(RuntimeEnvironment.getApplication(), ANDROID_ID);
        return TestSupport.server();
    }

    /** Android launches the app; the user has allowed what the SDK asks for at login. */
    static ActivityController<MainActivity> launch() {
        // READ_PHONE_STATE is left out of these grants, so the activity's prompt for it stays
        // pending for allow or the denial test to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        // setup() runs create, start and resume, so the permission request has already been made
        // when get() returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The user answers the READ_PHONE_STATE prompt with "allow"; the config reply shows the login button. */
    static ImageButton allow(MainActivity activity) throws InterruptedException {
        // answerPermissions takes the pending request's intent, so it must follow launch().
        TestSupport.answerPermissions(activity, true);
        // The button appears once the config reply is handled. waitFor tries 400 rounds with 25 ms
        // sleeps, about ten seconds, before failing.
        TestSupport.waitFor(() -> loginButton(activity) != null);
        return loginButton(activity);
    }

    /**
     * Only direct children of the content root are searched. Null means the button is not added
     * yet or was removed by login.
     */
    static ImageButton loginButton(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageButton) return (ImageButton) content.getChildAt(i);
        }
        return null;
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a down/up pair at (0,0) 50 ms apart instead of calling performClick, so the view's
        // own touch handling decides whether it is a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static WebView webView(MainActivity activity) {
        ViewGroup game = activity.findViewById(R.id.game_container);
        // The game WebView is taken as the container's first child, and is null until login adds
        // one.
        return game.getChildCount() == 0 ? null : (WebView) game.getChildAt(0);
    }

    /** Ticks the agreement box and taps login; returns the game page's URL once it loads. */
    static String login(MainActivity activity, ImageButton button) throws InterruptedException {
        ((CheckBox) activity.findViewById(R.id.checkBox)).performClick();
        // The checkbox must be ticked first; the agreement test shows that a tap without it only
        // raises a toast.
        tap(button);
        // Both checks are needed: webView is null before the view exists, and getLastLoadedUrl
        // stays null until a URL is loaded.
        TestSupport.waitFor(() -> webView(activity) != null && shadowOf(webView(activity)).getLastLoadedUrl() != null);
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void startShowsLayoutAndAsksForPhoneState() {
        MainActivity activity = launch().get();

        assertNotNull(activity.findViewById(R.id.game_container));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipFrame).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1997, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void allowedStartFetchesConfigPreloadsAdsAndShowsLoginButton() throws Exception {
        MainActivity activity = launch().get();
        allow(activity);

        // The server answers this call from ad_config.json, keyed by game_identify.
        assertEquals(1, TestSupport.requests(server, "/game/ad_config?game_identify=zrx_bg&channel_identify=zrx_ks_01").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tipLayoutMain).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        // banner (height 150) and info stream (height 500) loaded into their express containers, hidden
        ViewGroup banner = activity.findViewById(R.id.express_container_150);
        ViewGroup stream = activity.findViewById(R.id.express_container_500);
        assertEquals(1, banner.getChildCount());
        assertEquals(1, stream.getChildCount());
        assertEquals(View.INVISIBLE, banner.getChildAt(0).getVisibility());
    }

    @Test
    public void deniedStartOpensTheAppSettingsAndExits() {
        MainActivity activity = launch().get();
        // Turns System.exit into a SecurityException the test can catch. checkPermission is left
        // empty so that every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            TestSupport.answerPermissions(activity, false);
            fail("the app went on without READ_PHONE_STATE");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Cleared in finally so that later tests can exit normally even if an assertion
            // failed.
            System.setSecurityManager(null);
        }
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zenrinex.bg", settings.getDataString());
        // A denial stops before any config fetch.
        assertTrue(TestSupport.requests(server, "ad_config").isEmpty());
    }

    @Test
    public void loginNeedsTheAgreementThenStartsTheGameAsTheVisitor() throws Exception {
        MainActivity activity = launch().get();
        ImageButton button = allow(activity);

        // Tapping before ticking the box must only show the toast, leave the button attached and
        // send no openid_report.
        tap(button);
        TestSupport.waitFor(() -> "请先同意用户协议！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(button.getParent());
        assertTrue(TestSupport.requests(server, "openid_report").isEmpty());

        String url = login(activity, button);
        assertNull(button.getParent());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkBox).getVisibility());
        String userId = activity.readLocalData("LOCAL_ACCOUNT_ID");
        assertFalse(userId.isEmpty());
        // The expected form is activity.url + "?v=…&openid=<userId>&channel=zrx_ks_01".
        assertTrue(url, url.startsWith(activity.url + "?v=") && url.endsWith("&openid=" + userId + "&channel=zrx_ks_01"));
        // The server maps each new openid to 100001 plus its account count, and maps a repeated
        // openid back to its stored user_id.
        assertEquals(1, TestSupport.requests(server, "openid_report?game_identify=zrx_bg&openid=" + ANDROID_ID).size());
        assertEquals(1, TestSupport.requests(server, "event_name=imei").size());
        // the splash ad showed and was reported; the shipped KSAPI channel posted its attribution with the OAID
        TestSupport.waitFor(() -> !TestSupport.requests(server, "kuaishou/client_report").isEmpty()
                && !TestSupport.requests(server, "event_name=open").isEmpty());
        // Both attribution classes derive the OAID as a name-based UUID of the Android id. That
        // gives 32 hex digits and 4 hyphens, 36 characters in all, which is what the pattern
        // allows.
        assertTrue(TestSupport.requests(server, "kuaishou/client_report").get(0).matches(".*&oaid=[0-9a-f-]{36}&openid=" + userId + "&.*"));

        // the next start of the app logs in to the same account
        LoginHelper.s_accountId = null;
        SdkImpl._instance = null;
        MainActivity again = launch().get();
        assertTrue(login(again, allow(again)).contains("&openid=" + userId + "&"));
    }

    @Test
    public void ttsdkChannelSetsUpAppLogInsteadOfPosting() throws Exception {
        launch().get();
        // Set after launch, so this direct checkChannel call takes the TTSDK branch.
        CConstant.channelType = "TTSDK";

        KSApiMsg.Instance().checkChannel();

        // AppLog writes "AppLog init …" and its event lines through the configured logger, and the
        // test reads them under the KSApiMsg tag.
        String log = ShadowLog.getLogsForTag("KSApiMsg").toString();
        assertTrue(log, log.contains("AppLog init aid=164523 channel=zrx_ks_01"));
        assertTrue(log, log.contains("event register") && log.contains("event login") && log.contains("event purchase"));
        // On this channel no client_report is posted to the server.
        assertTrue(TestSupport.requests(server, "client_report").isEmpty());
    }
}
