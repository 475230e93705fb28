package com.soldetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zenrinex.bg.TestSupport;
import com.zenrinex.bg.fakeapi.FakeApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    static final String KEY = "test-sdk-key";
    static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE};

    /** A game's activity hosting the SDK. */
    public static class Host extends BingoActivity {
    }

    /** Records the one answer a call gets. */
    static class Answer implements SdkCallBack {
        String success;
        String fail;

        public void onSuccess(String jsonStr) {
            success = jsonStr;
        }

        public void onFail(String str) {
            fail = str;
        }

        Answer await() throws InterruptedException {
            TestSupport.waitFor(() -> success != null || fail != null);
            return this;
        }
    }

    private FakeApiServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        SdkImpl._instance = null;
        TestSupport.deviceId(RuntimeEnvironment.getApplication(), "a1b2c3d4e5f60718");
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /** The user has allowed every permission the SDK asks for; a visitor logs in. */
    private String visitorLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(SdkInterface.init(host, SdkType.Visitor, KEY));
        Answer login = new Answer();
        SdkInterface.login(login);
        return new JSONObject(login.await().success).getJSONObject("data").getString("user_id");
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void visitorReportsAreSignedAndFollowTheReplyCode() throws Exception {
        String userId = visitorLogin();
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
        String loginSign = md5("game_identify=zrx_bg&openid=" + userId + "&time=" + time + KEY);
        assertEquals(1, TestSupport.requests(server, "/game/login_record?openid=" + userId + "&game_identify=zrx_bg&time=" + time + "&sign=" + loginSign).size());
        String onlineSign = md5("game_identify=zrx_bg&login_time=1765430000&logout_time=1765432000&openid=" + userId + "&time=" + time + KEY);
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
    }
}
