/*
 * Runs HTTP requests on a new background thread per call and hands the outcome to an Android
 * Handler as a Message whose what is the caller's tag and whose Bundle echoes eventId and cbId.
 * The GET_IMG tag downloads raw bytes under "imgdata"; any other tag issues a request over HTTPS
 * with the given method and returns the body text under "result", or an empty result when it
 * fails. Messages arrive on the handler's thread, so callers read results there rather than on the
 * worker.
 */
package com.zenrinex.bg.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtil {
    /**
     * Request tags, echoed back as Message.what; within this code only GET_IMG changes how the
     * request is made.
     */
    public static final int GET_CONFIG = 1;
    public static final int GET_USER_INFO = 2;
    public static final int GAME_AUTH = 3;
    public static final int OPENID_REPORT = 4;
    public static final int GET_IMG = 1000;
    public static final int FYHD_STAT	= 1001;
    private static String TAG = "MicroMsg.NetworkUtil";


    /**
     * Returns at once; the response comes later through the handler. With GET_IMG the "POST"
     * method is not applied, since the image download never sets a method.
     */
    public static void httpPost(Handler handler, String url, int msgTag, int eventId, int cbId)
    {
        HttpsThread httpsThread = new HttpsThread(handler, url, msgTag, "POST", eventId, cbId);
        httpsThread.start();
    }

    static class HttpsThread extends Thread {
        private Handler handler;
        private String httpsUrl;
        private int msgTag;
        private String method;
        private int eventId;
        private int cbId;

        public HttpsThread(Handler handler, String httpsUrl, int msgTag, String method, int eventId, int cbId) {
            this.handler = handler;
            this.httpsUrl = httpsUrl;
            this.msgTag = msgTag;
            this.method = method;
            this.eventId = eventId;
            this.cbId = cbId;
        }

        public void run() {
            // Image downloads accept http or https URLs. If the download throws, only a log entry
            // is written and no message is sent.
            if (msgTag == GET_IMG) {
                try {
                    // Null when the server answered with status 300 or above; that null is still
                    // put in the bundle.
                    byte[] imgData = httpURLConnectionGet(httpsUrl);

                    Message message = Message.obtain();
                    message.what = msgTag;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("imgdata", imgData);
                    bundle.putInt("eventId", eventId);
                    bundle.putInt("cbId", cbId);
                    message.setData(bundle);

                    // Without a handler the downloaded data is dropped.
                    if (handler == null) {
                        return;
                    }

                    handler.sendMessage(message);
                } catch(Exception e) {
                    Log.e(TAG, String.valueOf(e));
                }
            } else {
                // Declared outside try so finally can disconnect it, and left null if the URL or
                // connection cannot be created.
                HttpsURLConnection connection = null;
                try {
                    URL originalURL= new URL(httpsUrl);
                    // The cast needs an https URL. An http URL throws ClassCastException, which is
                    // caught and reported as a failure.
                    connection = (HttpsURLConnection) originalURL.openConnection();
                    connection.setAllowUserInteraction(false);
                    // Redirects are not followed, so a 3xx status is not HTTP_OK and is reported as
                    // a failure.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod(method);
                    connection.connect();
                    BufferedReader reader = null;

                    // Any status other than 200 is reported as a failure below.
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        if (handler == null) {
                            return;
                        } else {
                            InputStream inputStream = connection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                            StringBuilder builder = new StringBuilder();
                            String line = null;

                            // readLine drops line terminators, so each line is rejoined with "\n":
                            // a body "a\r\nb" becomes "a\nb\n".
                            while((line = reader.readLine()) != null)
                            {
                                builder.append(line + "\n");
                            }

                            inputStream.close();

                            String resultStr = builder.toString();
                            Log.i(TAG, resultStr);

                            Message message = Message.obtain();
                            message.what = msgTag;
                            Bundle bundle = new Bundle();
                            bundle.putString("result", resultStr);
                            bundle.putInt("eventId", eventId);
                            bundle.putInt("cbId", cbId);
                            message.setData(bundle);

                            handler.sendMessage(message);

                            // Returning here still runs finally, which disconnects, and skips the
                            // failure message below.
                            return;
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, String.valueOf(e));
                }
                finally {
                    if (connection != null) connection.disconnect();
                }
                // The request failed: the handler still gets its tag, with an empty "result".
                if (handler != null) {
                    Message message = Message.obtain(handler, msgTag);
                    Bundle bundle = new Bundle();
                    bundle.putString("result", "");
                    bundle.putInt("eventId", eventId);
                    bundle.putInt("cbId", cbId);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }

        /**
         * No request method is set, so the connection uses HttpURLConnection's default GET;
         * getResponseCode opens the connection implicitly. Statuses from 300 up return null after
         * disconnecting, anything below has its whole body read into memory.
         */
        private static byte[] httpURLConnectionGet(String strURL) throws Exception {

            HttpURLConnection conn;

            URL loUrl = new URL(strURL);

            conn = (HttpURLConnection)loUrl.openConnection();

            if (null == conn)
                Log.i(TAG, "open connection failed.");

            int loResponseCode = conn.getResponseCode();

            if (loResponseCode >= 300) {
                conn.disconnect();
                Log.w(TAG, "dz[httpURLConnectionGet 300]");
                return (null);
            }

            byte[] loByteArray = readStream(conn.getInputStream());

            conn.disconnect();

            return (loByteArray);
        }

        /**
         * Reads until end of stream in chunks of at most 1024 bytes, appending only the count each
         * read returned, so a 2,500-byte body could arrive as 1024, 1024 and 452. Closes the input
         * stream before returning.
         */
        private static byte[] readStream(InputStream inputStream) throws IOException {
            // collect the bytes here
            byte[] loByteArray = new byte[1024];

            ByteArrayOutputStream loBaos = new ByteArrayOutputStream();
            while (true) {
                int liCur = inputStream.read(loByteArray);
                if (liCur == -1) {
                    break;
                }
                loBaos.write(loByteArray, 0, liCur);
            }

            // The chunk buffer variable is reused to hold the complete result.
            loByteArray = loBaos.toByteArray();

            loBaos.close();

            inputStream.close();

            return (loByteArray);
        }
    }

}
