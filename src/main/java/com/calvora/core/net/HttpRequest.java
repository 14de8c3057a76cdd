package com.calvora.core.net;

import com.calvora.gl.Clock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * One request to the game server. It runs on GaeClient's worker thread; the frame loop only reads
 * whether it is still connecting and, once it is done, its reply and the session it was given.
 */
public class HttpRequest implements Runnable {
    /**
     * Applies to connecting and, separately, to each read, so a request can take longer than this
     * in total.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    final String tag;
    private final int kind;
    private final String url;
    private final String params;
    private final String sessionId;
    private final long startTime = Clock.now();

    /** The reply text, or "Network not available" when the server could not be reached. */
    String result;
    /** The JSESSIONID the server set with this reply, or null. */
    String newSessionId;
    /** Written last by the worker, so a reader that sees it true also sees the two fields above. */
    private volatile boolean done;

    /**
     * kind 1 sends the parameters in the URL (GET), any other kind in the body (POST). params are
     * "key=value" pairs joined by "&", with values not yet URL-encoded.
     */
    HttpRequest(String tag, int kind, String url, String params, String sessionId) {
        this.tag = tag;
        this.kind = kind;
        this.url = url;
        this.params = params;
        this.sessionId = sessionId;
    }

    public boolean isConnecting() {
        return !done;
    }

    /** When the request was made, in Clock.now() units (seconds). */
    public long getStartTime() {
        return startTime;
    }

    boolean isDone() {
        return done;
    }

    @Override
    public void run() {
        try {
            // A null params throws here and ends as "Network not available", like any other
            // failure.
            String query = encode(params);
            HttpURLConnection connection = (HttpURLConnection) new URL(kind == 1 ? url + "?" + query : url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (sessionId != null) {
                connection.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            }
            if (kind != 1) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // For an HTTP error status this throws, so the reply becomes "Network not available"
            // even though the server answered.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            List<String> cookies = null;
            // The status line has a null key, which equalsIgnoreCase rejects; if several spellings
            // appear, the last one iterated wins.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Header names are case-insensitive; a server may send "Set-cookie" or "set-cookie".
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    cookies = header.getValue();
                }
            }
            if (cookies != null) {
                for (String header : cookies) {
                    for (HttpCookie cookie : HttpCookie.parse(header)) {
                        // If several JSESSIONID cookies come, the last one is kept.
                        if (cookie.getName().equals("JSESSIONID")) {
                            newSessionId = cookie.getValue();
                        }
                    }
                }
            }
            result = new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            result = "Network not available";
        }
        // Set on failure too, or GaeClient.update() would wait on this request forever and hold
        // back every later reply.
        done = true;
    }

    /**
     * URL-encodes each value of "k1=v1&k2=v2". A pair starts at an "&" that is followed by a key
     * (letters and digits) and "=", so an "&" inside a value (a name, a replay) stays in it.
     */
    static String encode(String params) throws IOException {
        StringBuilder encoded = new StringBuilder();
        // "name=a&b&x=1" splits into "name=a&b" and "x=1"; a value must not contain "&" followed
        // by a key and "=".
        for (String pair : params.split("&(?=[A-Za-z0-9]+=)")) {
            int equals = pair.indexOf('=');
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            // Keys are kept as given and values are form-encoded, so "a b&c" becomes "a+b%26c". A
            // pair without "=" is encoded whole.
            encoded.append(pair, 0, equals + 1).append(URLEncoder.encode(pair.substring(equals + 1), "UTF-8"));
        }
        return encoded.toString();
    }
}
