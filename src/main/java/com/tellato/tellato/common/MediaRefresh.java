package com.tellato.tellato.common;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaRefresh {

    /** Asks the media scanner to index the file; a null path does nothing. */
    public static void scanFileAsync(Context context, String path) {
        if (path == null) {
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
