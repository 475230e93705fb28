package com.zenrinex.bg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinex.bg.fakeapi.FakeApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as Android does, with Robolectric as the host and the
 * platform's servers played by stubs/server. It does the host's part and no more: it answers the
 * READ_PHONE_STATE prompt with "allow" as a user would, lets the config reply arrive and prints
 * what the screen holds. Not a test: run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        FakeApiServer.startAsProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("asked for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        TestSupport.answerPermissions(activity, true); // the user taps "allow"
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int round = 0; round < 200 && content.getChildCount() < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("screen:");
        print(content, "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String label = view instanceof android.widget.ImageButton ? " (the login button)" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + label);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
