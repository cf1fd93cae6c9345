/*
 * Fetches one URL with HttpURLConnection and streams a 200 answer into a file under external
 * storage. The caller's downhandler is told the content length before any byte is written. Failure
 * at any step gives null, and an exception removes the partly written file.
 */
package com.tellato.tellato.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves what a URL answers on external storage.
 */
public class Download {
    private static final int TIMEOUT_MS = 10000;
    private final String url;

    public Download(String url) {
        this.url = url;
    }

    /** Told the size of the download before it is saved. */
    public abstract class downhandler {
        public abstract void setSize(int size);
    }

    /** Saves the body as external storage + dir + fileName; the saved path, or null on any failure. */
    public String down2sd(String dir, String fileName, downhandler handler) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        File file = new File(folder, fileName);
        HttpURLConnection conn = null;
        try {
            // An existing folder is reused; if mkdirs fails, the method returns before any
            // connection is opened.
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength is -1 when the server sends no length, so setSize may receive -1.
            handler.setSize(conn.getContentLength());
            InputStream in = conn.getInputStream();
            // FileOutputStream replaces any file already at that name.
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1 at the end of the body.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getPath();
        } catch (Exception e) {
            Log.e("Download", "download failed: " + e);
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
