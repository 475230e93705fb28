/*
 * Robolectric tests of the SDK through its public SdkInterface, with the platform's servers played
 * by FakeApiServer behind a proxy. Each test resets the SdkImpl singleton, fixes the device id and
 * builds a Host activity. It then drives init, login, bind or a report and waits on an Answer for
 * the callback. Where an outside app has to answer, WeChat and QQ are played by posting their
 * results to the host activity, and requests are checked by counting matching entries in the
 * server's log. serverDown and noConfig simulate an unreachable server and a missing config file.
 * TestSupport.server() restores the proxy.
 */
package com.soldetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;

import com.qq.e.comm.util.Md5Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.zenrinex.bg.TestSupport;
import com.zenrinex.bg.fakeapi.FakeApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Passed to every init, and appended after the sorted parameters when the tests compute the
     * expected signatures.
     */
    static final String KEY = "test-sdk-key";
    /**
     * Installed as the device id before each activity is built; the SDK sends it as imei and
     * returns it from getIMEINumber.
     */
    static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /**
     * The exact set, in order, that a visitor login requests when nothing is granted; compared
     * element by element in visitorLoginAsksForPermissions.
     */
    static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE};

    /** A game's activity hosting the SDK. */
    public static class Host extends BingoActivity {
    }

    /** A game's AppCompat activity hosting the SDK. */
    public static class CompatHost extends BingoAppCompatActivity {
    }

    /** Records the one answer a call gets. */
    static class Answer implements SdkCallBack {
        /**
         * At most one of success and fail is expected per call; both stay null until the SDK
         * answers.
         */
        String success;
        String fail;

        public void onSuccess(String jsonStr) {
            success = jsonStr;
        }

        public void onFail(String str) {
            fail = str;
        }

        /**
         * Polls until either field is set and returns this so a test can chain on it. Tests that
         * read fail without await rely on that answer arriving during the call itself.
         */
        Answer await() throws InterruptedException {
            TestSupport.waitFor(() -> success != null || fail != null);
            return this;
        }
    }

    /**
     * Replaced mid-test after serverDown, so request counts after that point refer to the new log.
     */
    private FakeApiServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears the singleton so each test, and each reset inside a test, starts from an SDK with
        // no platform.
        SdkImpl._instance = null;
        // Set before the activity is built so the SDK reads this id wherever it reads the device.
        TestSupport.deviceId(RuntimeEnvironment.getApplication(), ANDROID_ID);
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /** The user has allowed every permission the SDK asks for; a visitor logs in. Returns the user_id. */
    private String visitorLogin() throws Exception {
        // Granting first keeps login from prompting, so the callback comes straight from the
        // server round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(SdkInterface.init(host, SdkType.Visitor, KEY));
        Answer login = new Answer();
        SdkInterface.login(login);
        // The login reply nests user_id under data.
        return new JSONObject(login.await().success).getJSONObject("data").getString("user_id");
    }

    /** WeChat is installed: the package signed with WeChat's certificate, which the open SDK checks. */
    private static void installWeChat() throws Exception {
        // The open SDK's own expected certificate is read reflectively so the fake package passes
        // its signature check.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer, handed to the SDK as the app's WeChat entry activity does; returns that activity. */
    private Activity weChatAnswers(int errCode, String code) {
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering the entry activity as the callback context is what lets the tests assert
        // that the SDK finishes it after each answer.
        SdkImpl.getInstance().getSdk().setSdkCallBackContext(entry);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The message's what is the ordinal of COMMAND_SENDAUTH and its obj is the response,
        // delivered through the host's handler as a real entry activity would deliver it.
        host.getHandler().sendMessage(host.getHandler().obtainMessage(SdkCmdType.COMMAND_SENDAUTH.ordinal(), resp));
        return entry;
    }

    /** The host activity seen without its assets: fyhd_config.json is missing. */
    private ContextWrapper noConfig() {
        return new ContextWrapper(host) {
            @Override
            public AssetManager getAssets() {
                // An empty AssetManager makes reading fyhd_config.json fail, so init with this
                // context returns false.
                return new AssetManager();
            }
        };
    }

    /** The platform's servers can't be reached: the proxy's port is closed. TestSupport.server() undoes it. */
    private static void serverDown() throws IOException {
        // The port is bound only to learn a free number and is closed at once, so a proxy aimed
        // there gets refused connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** QQ's answer: the result of its login activity, back at the host activity. */
    private void qqAnswers(int resultCode, String openid) {
        // A RESULT_OK result carrying this response is taken as a successful QQ login; the openid
        // becomes the reply's openid.
        host.onActivityResult(Tencent.REQUEST_LOGIN, resultCode, new Intent().putExtra(Tencent.KEY_RESPONSE,
                "{\"openid\":\"" + openid + "\",\"access_token\":\"T0K3N\",\"expires_time\":1767225600}"));
    }

    @Test
    public void initReadsTheConfigAndKeepsThePlatformWhenTheFileIsMissing() {
        assertTrue(SdkInterface.init(host, SdkType.Visitor, KEY));
        assertTrue(SdkImpl.getInstance().getSdk() instanceof VisitorSdk);
        assertEquals("zrx_bg", AndroidManifestUtil.getGameIdentify());

        // A failed init leaves the platform chosen earlier in place rather than switching to QQ.
        assertFalse(SdkInterface.init(noConfig(), SdkType.QQ, KEY));
        assertTrue(SdkImpl.getInstance().getSdk() instanceof VisitorSdk);
    }

    @Test
    public void visitorLoginAsksForPermissions() throws Exception {
        assertTrue(SdkInterface.init(host, SdkType.Visitor, KEY));
        // Set by hand so the openid report can be recognised by its guest-42 value.
        SdkImpl.getInstance().getSdk().setOpenId("guest-42");

        Answer denied = new Answer();
        SdkInterface.login(denied);
        // Nothing was granted in this test, so the full list is requested.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions));
        TestSupport.answerPermissions(host, false);
        // Denial fails the login during answerPermissions, so no await is needed.
        assertEquals("授权失败,无法登录", denied.fail);

        Answer granted = new Answer();
        SdkInterface.login(granted);
        TestSupport.answerPermissions(host, true);
        String userId = new JSONObject(granted.await().success).getJSONObject("data").getString("user_id");
        assertEquals(userId, SdkImpl.getInstance().getSdk().getUserId());
        // The trailing & ends the openid parameter, so a longer openid with the same start would
        // not match.
        assertEquals(1, TestSupport.requests(server, "openid_report?game_identify=zrx_bg&openid=guest-42&").size());
    }

    @Test
    public void weChatLoginSendsTheAuthRequestAndExchangesTheCode() throws Exception {
        installWeChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(SdkInterface.init(host, SdkType.WeChat, KEY));

        Answer login = new Answer();
        SdkInterface.login(login);
        // Login starts WeChat's activity; its package and the auth extras show what was sent.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("wx5b7e0c1d2f3a4e60", toWeChat.getStringExtra("_wxapi_sendauth_req_state"));

        Activity entry = weChatAnswers(0, "C0DE1");
        JSONObject data = new JSONObject(login.await().success);
        // The fake server builds the openid from the code, so code C0DE1 yields wx_C0DE1.
        assertEquals("wx_C0DE1", data.getString("openid"));
        assertEquals(data.getString("user_id"), SdkImpl.getInstance().getSdk().getUserId());
        assertTrue(entry.isFinishing());
        // rear_auth=0 marks a plain login; the bind at visitorBindsToWeChatOrQqKeepingItsUserId
        // sends rear_auth=1 with the visitor's openid.
        assertEquals(1, TestSupport.requests(server, "/game/userinfo?game_identify=zrx_bg&code=C0DE1&channel_identify=zrx_ks_01&imei=" + ANDROID_ID + "&rear_auth=0").size());

        Answer cancelled = new Answer();
        SdkInterface.login(cancelled);
        // errCode -2 is WeChat's user-cancel code, answered with the cancel message; the entry
        // activity is still finished.
        entry = weChatAnswers(-2, null);
        assertEquals("玩家取消授权", cancelled.await().fail);
        assertTrue(entry.isFinishing());

        serverDown();
        Answer unanswered = new Answer();
        SdkInterface.login(unanswered);
        entry = weChatAnswers(0, "C0DE2");
        // An unreachable server fails the login with the reply-error message, and the entry
        // activity is finished on this path too.
        assertEquals("请求接口数据回包错误", unanswered.await().fail);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qqLoginTakesQqsAnswerFromTheActivityResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(SdkInterface.init(host, SdkType.QQ, KEY));

        Answer login = new Answer();
        SdkInterface.login(login);
        qqAnswers(Activity.RESULT_OK, "QQ0PENID");
        assertEquals("QQ0PENID", new JSONObject(login.await().success).getString("openid"));
        // The log entry starts with host and method, showing that QQ's user info goes by POST to
        // its own host.
        assertEquals(1, TestSupport.requests(server, "api.sample.example POST /qq_red_pack/userinfo?game_identify=zrx_bg&app_openid=QQ0PENID&").size());

        Answer cancelled = new Answer();
        SdkInterface.login(cancelled);
        qqAnswers(Activity.RESULT_CANCELED, "QQ0PENID");
        // Cancel and a result with no response both fail during onActivityResult, so fail is read
        // directly.
        assertEquals("玩家取消授权", cancelled.fail);
        Answer broken = new Answer();
        SdkInterface.login(broken);
        host.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, new Intent());
        assertEquals("登录失败", broken.fail);

        // the openid report (a platform bind) sends the openid and type in their places
        Answer report = new Answer();
        // The openid report takes time, channel and openid; the assertions show the channel is
        // sent as given, not the manifest's.
        SdkInterface.upReportOpenId(1765432100, "zrx_qq_02", "QQ0PENID", report);
        assertTrue(report.await().success.contains("\"openid\":\"QQ0PENID\""));
        assertEquals(1, TestSupport.requests(server, "/qq_red_pack/userinfo?game_identify=zrx_bg&app_openid=QQ0PENID&channel_identify=zrx_qq_02&").size());

        serverDown();
        Answer unanswered = new Answer();
        SdkInterface.login(unanswered);
        qqAnswers(Activity.RESULT_OK, "QQ0PENID");
        assertEquals("请求接口数据回包错误", unanswered.await().fail);
    }

    @Test
    public void visitorBindsToWeChatOrQqKeepingItsUserId() throws Exception {
        installWeChat();
        String userId = visitorLogin();
        Answer bind = new Answer();
        SdkInterface.bindWX(bind);
        // The platform switches to WeChat as soon as the bind starts, before WeChat answers.
        assertTrue(SdkImpl.getInstance().getSdk() instanceof WxSdk);
        weChatAnswers(0, "B1ND");
        assertEquals(userId, new JSONObject(bind.await().success).getString("user_id"));
        // A bind sends the visitor's user_id as openid and rear_auth=1, and the reply keeps that
        // same user_id.
        assertEquals(1, TestSupport.requests(server, "&code=B1ND&channel_identify=zrx_ks_01&imei=" + ANDROID_ID + "&openid=" + userId + "&rear_auth=1").size());
        Answer refused = new Answer();
        SdkInterface.bindWX(refused);
        // Once on WeChat, both binds are refused at once with platform-specific messages.
        assertEquals("当前已经是微信平台了,不能绑定", refused.fail);
        SdkInterface.bindQQ(refused);
        assertEquals("微信平台不能绑定QQ", refused.fail);

        // Second half: a new visitor binding to QQ.
        SdkImpl._instance = null;
        userId = visitorLogin();
        bind = new Answer();
        SdkInterface.bindQQ(bind);
        assertTrue(SdkImpl.getInstance().getSdk() instanceof QQSdk);
        qqAnswers(Activity.RESULT_OK, "QQB1ND");
        assertEquals(userId, new JSONObject(bind.await().success).getString("user_id"));
        assertEquals(1, TestSupport.requests(server, "app_openid=QQB1ND&openid=" + userId + "&").size());
        SdkInterface.bindQQ(refused);
        assertEquals("当前已经是QQ平台,不能绑定", refused.fail);
        SdkInterface.bindWX(refused);
        assertEquals("QQ平台不能绑定微信", refused.fail);

        SdkImpl._instance = null;
        assertTrue(SdkInterface.init(host, SdkType.Visitor, KEY));
        // Init alone gives no user_id, so a bind is refused before any platform is set up.
        SdkInterface.bindWX(refused);
        assertEquals("游戏平台user_id 为空", refused.fail);

        // the platform to bind can't be set up: refused, and still the visitor
        visitorLogin();
        Field context = SdkImpl.class.getDeclaredField("context");
        context.setAccessible(true);
        // Swapping SdkImpl's private context for one without the config file makes setting up the
        // target platform fail.
        context.set(SdkImpl.getInstance(), noConfig());
        SdkInterface.bindWX(refused);
        assertEquals("微信平台初始化失败,不能绑定", refused.fail);
        SdkInterface.bindQQ(refused);
        assertEquals("QQ平台初始化失败,不能绑定", refused.fail);
        // Both refused binds leave the visitor platform in place.
        assertTrue(SdkImpl.getInstance().getSdk() instanceof VisitorSdk);
    }

    @Test
    public void visitorReportsAreSignedAndFollowTheReplyCode() throws Exception {
        String userId = visitorLogin();
        // A fixed time keeps the expected signatures computable.
        int time = 1765432100;

        Answer login = new Answer();
        SdkInterface.upReportLogin(time, login);
        Answer online = new Answer();
        SdkInterface.upReportOnlineTime(time, 1765430000, 1765432000, online);
        Answer event = new Answer();
        SdkInterface.upReportEvent(time, "level_up", "{\"level\":3}", event);
        assertTrue(login.await().success.contains("\"code\":1"));
        assertTrue(online.await().success.contains("\"code\":1"));
        assertTrue(event.await().success.contains("\"code\":1"));
        // The signed string lists the parameters sorted by name and appends KEY with no separator,
        // while the request itself sends openid first. For example:
        // game_identify=zrx_bg&openid=<userId>&time=1765432100 followed by test-sdk-key.
        String loginSign = Md5Util.encode("game_identify=zrx_bg&openid=" + userId + "&time=" + time + KEY);
        assertEquals(1, TestSupport.requests(server, "/game/login_record?openid=" + userId + "&game_identify=zrx_bg&time=" + time + "&sign=" + loginSign).size());
        String onlineSign = Md5Util.encode("game_identify=zrx_bg&login_time=1765430000&logout_time=1765432000&openid=" + userId + "&time=" + time + KEY);
        assertEquals(1, TestSupport.requests(server, "&sign=" + onlineSign + "&login_time=1765430000&logout_time=1765432000").size());

        // the platform answers code 0 to a request without game_identify
        Field config = SdkImpl.class.getDeclaredField("sdkGameChannelCfg");
        config.setAccessible(true);
        ((JSONObject) config.get(SdkImpl.getInstance())).put("BGGameIdentify", "");
        login = new Answer();
        SdkInterface.upReportLogin(time, login);
        online = new Answer();
        SdkInterface.upReportOnlineTime(time, 1, 2, online);
        event = new Answer();
        SdkInterface.upReportEvent(time, "level_up", "{}", event);
        assertTrue(login.await().fail.contains("\"code\":0"));
        assertTrue(online.await().fail.contains("\"code\":0"));
        assertTrue(event.await().fail.contains("\"code\":0"));

        serverDown();
        login = new Answer();
        SdkInterface.upReportLogin(time, login);
        // An unreachable server also ends in onFail with text containing code 0.
        assertTrue(login.await().fail.contains("\"code\":0"));
        server = TestSupport.server();

        // each platform sends the event's name and JSON URL-encoded
        for (SdkType type : SdkType.values()) {
            // Init over an existing instance switches platform, so one event goes out per
            // platform.
            assertTrue(SdkInterface.init(host, type, KEY));
            event = new Answer();
            SdkInterface.upReportEvent(time, "level up", "{\"level\":3}", event);
            assertTrue(event.await().success.contains("\"code\":1"));
        }
        // The name is encoded with %20, not +, and the JSON braces, quotes and colon are
        // percent-encoded.
        assertEquals(3, TestSupport.requests(server, "&event_name=level%20up&event_params=%7B%22level%22%3A3%7D&").size());

        // the ad reports' replies reach their callbacks through either host activity's handler
        for (Activity activity : new Activity[]{host, Robolectric.buildActivity(CompatHost.class).setup().get()}) {
            SdkImpl._instance = null;
            assertTrue(SdkInterface.init(activity, SdkType.Visitor, KEY));
            // Cleared so each round counts only its own two ad reports.
            server.requests.clear();
            Answer activate = new Answer();
            SdkInterface.upReportAdvActivate(AdvUpType.KuaiShou, activate);
            Answer action = new Answer();
            SdkInterface.upReportAdvAction(AdvUpType.Baidu, action);
            assertTrue(activate.await().success.contains("\"code\":1"));
            assertTrue(action.await().success.contains("\"code\":1"));
            assertEquals(1, TestSupport.requests(server, "/kuaishou/client_report?imei=" + ANDROID_ID).size());
            assertEquals(1, TestSupport.requests(server, "/baidu/ad_report?imei=" + ANDROID_ID).size());
        }
    }

    @Test
    public void setChannelIdHoldsUntilTheNextInit() throws Exception {
        visitorLogin();
        // The override applies to the next login; visitorLogin's init then restores the manifest's
        // zrx_ks_01, as the count of 2 shows, one per visitorLogin.
        SdkInterface.setChannelId("zrx_test_02");
        SdkInterface.login(new Answer());
        TestSupport.waitFor(() -> TestSupport.requests(server, "&channel_identify=zrx_test_02&").size() == 1);

        visitorLogin();
        assertEquals(2, TestSupport.requests(server, "&channel_identify=zrx_ks_01&").size());
    }

    @Test
    public void manifestUtilDigestsAndReadsTheDevice() {
        String digest = AndroidManifestUtil.getMd5String("zrx75");
        assertEquals("00d2099601de4af51852386117c56bbd", digest);
        assertEquals(ANDROID_ID, AndroidManifestUtil.getIMEINumber(host));
        assertEquals("zrx_ks_01", AndroidManifestUtil.getMetaData(host, "CHANNEL_ID"));
        // A missing meta-data key yields the empty string, and an integer value can be read with
        // getMetaIntData.
        assertEquals("", AndroidManifestUtil.getMetaData(host, "NO_SUCH_KEY"));
        assertEquals(164523, AndroidManifestUtil.getMetaIntData(host, "CHANNEL_APPID"));
        assertEquals("com.zenrinex.bg", AndroidManifestUtil.getAppID(host));
    }
}
