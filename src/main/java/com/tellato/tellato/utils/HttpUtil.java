/*
 * Two blocking HTTP helpers over HttpURLConnection. post sends a form and returns the text of a
 * 200 answer, and checkInternet sends a GET to the app's server and reports whether it answered
 * 200. Both turn every exception and every non-200 status into null or false, and both always
 * disconnect in finally. Each call can block for up to its connect and read timeouts.
 */
package com.tellato.tellato.utils;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /** The app's server, the update server that UpdateActivity posts to. */
    private static final String SERVER_URL = "http://updates.example/";
    private static final int TIMEOUT_MS = 5000;
    private static final int CHECK_TIMEOUT_MS = 3000;

    /** Sends the pairs form-encoded (UTF-8); the body of the answer, or null on any failure. */
    public static String post(String url, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Example: pairs (q, "a b") and (n, "1") give q=a+b&n=1, because URLEncoder writes a
            // space as '+'. A null name or value makes encode throw, which ends in the catch with
            // a null result.
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Output has to be enabled before getOutputStream, and the body is written and closed
            // before getResponseCode reads the answer.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "post failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Whether the app's server answers an HTTP request. */
    public static boolean checkInternet() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
            // The 3 s limits are shorter than post's 5 s, so an unreachable server gives false
            // sooner; a connect or read that runs out of time ends in the catch.
            conn.setConnectTimeout(CHECK_TIMEOUT_MS);
            conn.setReadTimeout(CHECK_TIMEOUT_MS);
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.d(TAG, "no internet: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
