/*
 * Runs HTTPS requests off the calling thread and posts each outcome to a Handler as a Message
 * whose what is the caller's tag. Every httpGet or httpPost call starts its own thread. The
 * message object holds the response body on HTTP 200, "HTTP " plus the status code on other
 * statuses, or the exception text on failure. All three outcomes use the same tag, so a receiver
 * can tell them apart only by their content.
 */
package com.soldetia.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtil {
    private static String TAG = "MicroMsg.NetworkUtil";
    /**
     * The activities' handlers read the tag back as an SdkCmdType ordinal, so it must be one.
     */
    public static void httpGet(Handler handler, String url, int msgTag) {
        new HttpsThread(handler, url, msgTag, "GET").start();
    }
    /**
     * No request body is written, so the POST carries only what the URL itself holds.
     */
    public static void httpPost(Handler handler, String url, int msgTag) {
        new HttpsThread(handler, url, msgTag, "POST").start();
    }
    static class HttpsThread extends Thread {
        private Handler handler;
        private  String httpsUrl;
        private int msgTag;
        private String method;
        public HttpsThread(Handler handler, String httpsUrl, int msgTag, String method) {
            this.handler = handler;
            this.httpsUrl = httpsUrl;
            this.msgTag = msgTag;
            this.method = method;
        }
        @Override
        public void run() {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL(httpsUrl);
                // The cast requires an https URL; any other scheme fails here and is reported as a
                // failure.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setAllowUserInteraction(false);
                // Redirects are not followed, so a 3xx reply counts as non-200, a failure.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setRequestMethod(method);
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                    // With no handler the body is never read, and the connection is still closed
                    // in finally.
                    if (handler == null) {
                        return;
                    }
                    InputStream is = urlConnection.getInputStream();
                    // Each line is appended with "\n", so a body "a\r\nb" arrives as "a\nb\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                    StringBuilder builder = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    is.close();
                    String result = builder.toString();
                    Log.e(TAG, msgTag+"");
                    // deliver the response body to the handler tagged with msgTag
                    Message msg = Message.obtain();
                    msg.what = msgTag;
                    msg.obj = result;
                   handler.sendMessage(msg);
                } else if (handler != null) {
                    // A 404 reply, for example, delivers the text "HTTP 404" under the caller's
                    // tag.
                    handler.sendMessage(handler.obtainMessage(msgTag, "HTTP " + responseCode));
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
                // The failure reaches the handler too: its text is no reply, so the SDK reports
                // onFail.
                if (handler != null) handler.sendMessage(handler.obtainMessage(msgTag, String.valueOf(e)));
            } finally {
                // This runs on every path, including the early return for a null handler.
                if (urlConnection != null) urlConnection.disconnect();
            }
        }
    }
}
