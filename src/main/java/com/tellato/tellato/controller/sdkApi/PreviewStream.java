/*
 * Wraps the preview client of the camera session, taken from SDKSession once at construction, to
 * start and stop the MJPG stream and pull decoded frames from it. With no session at that moment,
 * start and stop return false and every frame is null. SDK exceptions are logged or swallowed and
 * reported the same way.
 */
package com.tellato.tellato.controller.sdkApi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamPreview;
import com.icatch.wificam.customer.ICatchWificamSession;
import com.icatch.wificam.customer.type.ICatchFrameBuffer;
import com.icatch.wificam.customer.type.ICatchMJPGStreamParam;
import com.icatch.wificam.customer.type.ICatchPreviewMode;

/**
 * The camera's MJPG preview stream, through the session open when this is made.
 */
public class PreviewStream {
    private static final String TAG = "PreviewStream";
    private final ICatchWificamPreview preview;

    public PreviewStream() {
        ICatchWificamSession session = SDKSession.getSession();
        // Later sessions are not seen: an instance made before prepareSession succeeds keeps a
        // null client for good.
        preview = session == null ? null : session.getPreviewClient();
    }

    public boolean startMediaStream(ICatchMJPGStreamParam param, ICatchPreviewMode mode) {
        try {
            return preview != null && preview.start(param, mode);
        } catch (Exception e) {
            Log.e(TAG, "startMediaStream failed: " + e);
            return false;
        }
    }

    /** Stopping when nothing runs is a success. */
    public boolean stopMediaStream() {
        try {
            return preview != null && preview.stop();
        } catch (Exception e) {
            Log.e(TAG, "stopMediaStream failed: " + e);
            return false;
        }
    }

    /** The next frame of the running stream, null when none runs. */
    public Bitmap getNextFrame() {
        ICatchFrameBuffer buffer = new ICatchFrameBuffer();
        try {
            // A false from getNextVideoFrame and a thrown exception both become null, so callers
            // cannot tell an idle stream from a read error.
            if (preview == null || !preview.getNextVideoFrame(buffer)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // Only the first getFrameSize bytes are decoded, and decodeByteArray returns null for
        // bytes it cannot read as an image.
        return BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.getFrameSize());
    }
}
