package com.zenrinex.bg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zenrinex.bg.fakeapi.FakeApiServer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The platform server stand-in for the tests, and waiting for its replies on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts (once) the server stand-in, points the JVM at it and forgets earlier requests. */
    public static FakeApiServer server() throws Exception {
        FakeApiServer server = FakeApiServer.startAsProxy();
        server.requests.clear();
        return server;
    }

    /**
     * Gives the device an Android id. On a device, Settings.System redirects android_id to
     * Settings.Secure; Robolectric keeps the two tables apart, so both get it.
     */
    public static void deviceId(Context context, String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** The system's permission dialog answers the activity's pending request: all allowed or all denied. */
    public static void answerPermissions(Activity activity, boolean allow) {
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The requests served so far whose target contains the text. */
    public static List<String> requests(FakeApiServer server, String text) {
        return server.requests.stream().filter(r -> r.contains(text)).collect(Collectors.toList());
    }

    /** Idles the main looper until the condition holds: replies come on the network threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int round = 0; round < 400; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting");
    }
}
