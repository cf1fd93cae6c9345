package com.tellato.tellato.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: each line goes to Android's log and, once initConfiguration has made the file, to
 * a log file on external storage.
 */
public class WriteLogToDevice {
    private static File logFile;

    /** Prepares the log file on external storage. */
    public static synchronized void initConfiguration() {
        File dir = new File(Environment.getExternalStorageDirectory(), "TellatoLog");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e("WriteLogToDevice", "no log folder " + dir);
            return;
        }
        logFile = new File(dir, "tellato.log");
    }

    public static synchronized void writeLog(String tag, String text) {
        Log.d(tag, text);
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + " " + text + "\n");
        } catch (IOException e) {
            Log.e("WriteLogToDevice", "write failed: " + e);
        }
    }
}
