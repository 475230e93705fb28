/*
 * Robolectric tests of the running game after login, from the agreement dialogs through the page
 * bridge, ads, focus and the back key. setUp takes a fresh install and launch from
 * MainActivityTest. startGame logs in, waits for the attribution report, clears the fake server's
 * log and fetches the AppExt that the WebView exposes. The tests call that object as the page
 * would, idle the main looper so the posted UI work runs, and then read the last URL the WebView
 * loaded or the requests the server logged.
 */
package com.zenrinex.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrinex.bg.ad.AdHelper;
import com.zenrinex.bg.fakeapi.FakeApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The started game: agreement, the page's bridge, ads, focus and the back key. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private FakeApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Gives a fresh install and a new fake server whose request log the tests count against.
        server = MainActivityTest.freshInstall();
        controller = MainActivityTest.launch();
        activity = controller.get();
    }

    /** Logs in; returns the object the game page calls as "AppExt" once the login's reports are in. */
    private AppExt startGame() throws Exception {
        MainActivityTest.login(activity, MainActivityTest.allow(activity));
        // Waiting for this report and then clearing the log makes later counts cover only what the
        // test triggers.
        TestSupport.waitFor(() -> TestSupport.requests(server, "kuaishou/client_report").size() == 1);
        server.requests.clear();
        // The same instance the page calls, so calling it here exercises the bridge methods
        // directly.
        return (AppExt) shadowOf(MainActivityTest.webView(activity)).getJavascriptInterface("AppExt");
    }

    /** What the app last handed the page: javascript:nativeCallJS('{...}'). */
    private String lastJsCall() {
        // The bridge posts its ad work with runOnUiThread, so the looper must run before the
        // page's answer is loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(MainActivityTest.webView(activity)).getLastLoadedUrl();
    }

    private static String jsCall(int eventId, int cbId, boolean success) {
        // Matches genJsonStr with an empty param; jsCall(7, 21, true) gives
        // javascript:nativeCallJS('{"eventId":7,"cbId":21,"success":true,"param":""}').
        return "javascript:nativeCallJS('{\"eventId\":" + eventId + ",\"cbId\":" + cbId + ",\"success\":" + success + ",\"param\":\"\"}')";
    }

    private void waitForEvents(String... texts) throws InterruptedException {
        TestSupport.waitFor(() -> {
            for (String text : texts) {
                // Keeps waiting while any of the texts has no matching request yet.
                if (TestSupport.requests(server, text).isEmpty()) return false;
            }
            return true;
        });
    }

    @Test
    public void agreementDialogsShowTheirTextAndTickTheBox() {
        activity.findViewById(R.id.tipFrame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notice), ((TextView) dialog.findViewById(R.id.id_descText)).getText().toString());
        // The confirm button closes the dialog and ticks the agreement checkbox; the second frame
        // opens the same dialog with the other text.
        dialog.findViewById(R.id.btnKnow).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());

        activity.findViewById(R.id.tipFrame1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.notice1), ((TextView) dialog.findViewById(R.id.id_descText)).getText().toString());
    }

    @Test
    public void gameReadyShowsTheGameLayerAfterItsDelay() throws Exception {
        AppExt page = startGame();
        View game = activity.findViewById(R.id.game_container);

        page.onGameReady();
        // The game layer stays invisible right after onGameReady and appears only after 300 ms of
        // looper time.
        assertEquals(View.INVISIBLE, game.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, game.getVisibility());

        // the page's links: the game's own site loads beside the bridge, any other site in the browser
        WebView webView = MainActivityTest.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://h5-update.example/jiucai/rank.html"));
        assertEquals("https://h5-update.example/jiucai/rank.html", shadowOf(webView).getLastLoadedUrl());
        // The game's host name in the path does not count; this link goes to the browser and the
        // WebView keeps its last URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/h5-update.example/"));
        assertEquals("https://h5-update.example/jiucai/rank.html", shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/h5-update.example/", browser.getDataString());
    }

    @Test
    public void videosAnswerThePageAndPostTheirStats() throws Exception {
        AppExt page = startGame();

        page.showRewardAd(7, 21, "reward", 50);
        // Each video answers at once; then stats go out twice per video, with the statId and with
        // statId plus 100, so 50 gives 50 and 150.
        assertEquals(jsCall(7, 21, true), lastJsCall());
        page.showFullAd(8, 22, "full", 60);
        assertEquals(jsCall(8, 22, true), lastJsCall());
        // the event JSON goes URL-encoded: {"id":"50",..
        waitForEvents("event_name=video&event_params=%7B%22id%22%3A%2250%22", "event_name=video&event_params=%7B%22id%22%3A%22150%22",
                "event_name=full&event_params=%7B%22id%22%3A%2260%22", "event_name=full&event_params=%7B%22id%22%3A%22160%22");
        // KSAPI: a closed full-screen video posts the attribution ad_report with the OAID
        assertTrue(TestSupport.requests(server, "kuaishou/ad_report").get(0).matches(".*&oaid=[0-9a-f-]{36}&.*"));

        // asked for before the video is ready: failure at once, and it loads for the next time
        AdHelper.getInstance().initAd();
        page.showRewardAd(9, 23, "reward", 50);
        // After initAd no video is loaded, so the first request fails and starts a load; the
        // second call with a new cbId succeeds.
        assertEquals(jsCall(9, 23, false), lastJsCall());
        page.showRewardAd(9, 24, "reward", 50);
        assertEquals(jsCall(9, 24, true), lastJsCall());
        page.showFullAd(9, 25, "full", 60);
        assertEquals(jsCall(9, 25, false), lastJsCall());
        page.showFullAd(9, 26, "full", 60);
        assertEquals(jsCall(9, 26, true), lastJsCall());
    }

    @Test
    public void bannerAndStreamShowInTheirContainersAndCloseTogether() throws Exception {
        AppExt page = startGame();
        // Each ad's view is the first child of its container, looked up once and checked across
        // show and close.
        View banner = ((ViewGroup) activity.findViewById(R.id.express_container_150)).getChildAt(0);
        View stream = ((ViewGroup) activity.findViewById(R.id.express_container_500)).getChildAt(0);

        page.showBanner(1, 2, "banner", 3);
        page.showStream(1, 3, "stream", 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, stream.getVisibility());
        waitForEvents("event_name=banner", "event_name=stream");

        page.closeBannerAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // closeBannerAd hides the stream along with the banner.
        assertEquals(View.INVISIBLE, stream.getVisibility());

        // the hidden banner was reloaded: showing it again reports a new shown ad
        server.requests.clear();
        page.showBanner(1, 4, "banner", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        waitForEvents("event_name=banner");
    }

    @Test
    public void focusChangesReachThePageOnceTheGameStarted() throws Exception {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Before login the game container is still empty, so a focus change has nothing to report
        // to.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.game_container)).getChildCount());

        startGame();
        controller.pause();
        // Focus events use cbId -1: success false on pause and true on resume.
        assertEquals(jsCall(EventDefine.FOCUS_CHANGE, -1, false), lastJsCall());
        controller.resume();
        assertEquals(jsCall(EventDefine.FOCUS_CHANGE, -1, true), lastJsCall());
    }

    @Test
    public void backKeyTwiceWithinASecondFinishes() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        // The first press only shows the toast. The second press, with no clock advance between
        // them, counts as within a second and finishes.
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
