/*
 * Stand-in for the game platform's HTTPS servers (api.gamesdk.example, api.sample.example), for
 * the tests and the start launcher; not part of the app. It listens on 127.0.0.1 and the JVM
 * reaches it as its HTTPS proxy (https.proxyHost / https.proxyPort, set by startAsProxy): it
 * answers "CONNECT host:443" itself, then plays the TLS server inside the tunnel with the
 * self-signed certificate in fakeapi.p12 (trusted through javax.net.ssl.trustStore). One request
 * per connection, answered 200 + {"code":..,"msg":..,"data":..} computed from the request; each
 * request is printed as one line.
 */
package com.zenrinex.bg.fakeapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class FakeApiServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static FakeApiServer running;

    /** "host METHOD target" of every request served, e.g. "api.gamesdk.example POST /game/openid_report?..." */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** platform openid -> user_id: the same openid logs in to the same account */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final JSONObject adConfig;
    private final SSLSocketFactory tls;
    private final ServerSocket server;

    private FakeApiServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = FakeApiServer.class.getResourceAsStream("/fakeapi.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        try (InputStream in = FakeApiServer.class.getResourceAsStream("/ad_config.json")) {
            adConfig = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop);
    }

    /** Starts the server once per JVM and points the JVM's HTTPS proxy at it. */
    public static synchronized FakeApiServer startAsProxy() throws Exception {
        if (running == null) {
            running = new FakeApiServer();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(running.server.getLocalPort()));
        return running;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "fake-api");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                daemon(() -> serve(s));
            } catch (IOException closed) {
                // the server socket was closed
            }
        }
    }

    private void serve(Socket raw) {
        try (raw) {
            InputStream in = raw.getInputStream();
            String connect = readLine(in); // "CONNECT host:443 HTTP/1.1" plus headers
            while (!readLine(in).isEmpty()) { }
            String authority = connect.split(" ")[1];
            String host = authority.substring(0, authority.lastIndexOf(':'));
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            raw.getOutputStream().flush();
            try (SSLSocket ssl = (SSLSocket) tls.createSocket(raw, host, 443, true)) {
                ssl.setUseClientMode(false);
                InputStream sin = ssl.getInputStream();
                String requestLine = readLine(sin); // the target may hold raw JSON: split at first and last space
                int length = 0;
                for (String h; !(h = readLine(sin)).isEmpty(); ) {
                    if (h.regionMatches(true, 0, "Content-Length:", 0, 15)) length = Integer.parseInt(h.substring(15).trim());
                }
                sin.readNBytes(length);
                String method = requestLine.substring(0, requestLine.indexOf(' '));
                String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
                requests.add(host + " " + method + " " + target);
                System.out.println("fake-api " + method + " " + host + target);
                byte[] body = answer(target).getBytes(StandardCharsets.UTF_8);
                OutputStream out = ssl.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            }
        } catch (Exception e) {
            System.err.println("fake-api: " + e);
        }
    }

    /** The platform's answer to one request target (path?query, the query as it came). */
    String answer(String target) throws JSONException {
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceFirst("^/", "");
        Map<String, String> p = new HashMap<>();
        for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String game = p.getOrDefault("game_identify", "");
        if (game.isEmpty()) {
            return reply(0, "game_identify is empty", null);
        }
        switch (path) {
            case "game/openid_report":
                return login(p.getOrDefault("openid", ""), p);
            case "game/userinfo": // WeChat's code stands for the WeChat user
                String code = p.getOrDefault("code", "");
                return login(code.isEmpty() ? "" : "wx_" + code, p);
            case "qq_red_pack/userinfo":
                return login(p.getOrDefault("app_openid", ""), p);
            case "game/ad_config":
                JSONObject placements = adConfig.optJSONObject(game);
                return placements == null ? reply(0, "no ad config for " + game, null) : reply(1, "ok", placements);
            case "game/login_record":
            case "game/online_time":
            case "client/report":
                return reply(1, "ok", null);
            default:
                if (path.matches("[a-z]+/(client_report|ad_report)")) {
                    return reply(1, "ok", null);
                }
                return reply(0, "unknown interface " + path, null);
        }
    }

    /** A login or, with rear_auth=1, a bind of the platform openid to the visitor's user_id (sent as openid). */
    private String login(String platformOpenid, Map<String, String> p) throws JSONException {
        if (platformOpenid.isEmpty()) {
            return reply(0, "openid is empty", null);
        }
        String userId;
        if ("1".equals(p.get("rear_auth"))) {
            userId = p.getOrDefault("openid", "");
            accounts.put(platformOpenid, userId);
        } else {
            userId = accounts.computeIfAbsent(platformOpenid, k -> String.valueOf(100001 + accounts.size()));
        }
        return reply(1, "ok", new JSONObject().put("openid", platformOpenid).put("user_id", userId));
    }

    private static String reply(int code, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
