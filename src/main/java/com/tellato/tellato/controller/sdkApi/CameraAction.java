/*
 * Wraps camera commands from the control client of the session open at construction, so a session
 * opened later is used only by a new instance.
 */
package com.tellato.tellato.controller.sdkApi;

import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamSession;

/**
 * Capture, recording and card commands, through the session open when this is made; each is
 * true on success.
 */
public class CameraAction {
    private static final String TAG = "CameraAction";
    private final ICatchWificamControl control;

    public CameraAction() {
        ICatchWificamSession session = SDKSession.getSession();
        control = session == null ? null : session.getControlClient();
    }

    public boolean capturePhoto() {
        try {
            // With no session the && short-circuits to false without calling the camera. A thrown
            // exception is logged and also gives false, so callers can't tell a refusal from a
            // failure.
            return control != null && control.capturePhoto();
        } catch (Exception e) {
            Log.e(TAG, "capturePhoto failed: " + e);
            return false;
        }
    }

    public boolean startMovieRecord() {
        try {
            return control != null && control.startMovieRecord();
        } catch (Exception e) {
            Log.e(TAG, "startMovieRecord failed: " + e);
            return false;
        }
    }

    public boolean stopVideoCapture() {
        try {
            // Ends the recording started by startMovieRecord, through the client's
            // stopMovieRecord.
            return control != null && control.stopMovieRecord();
        } catch (Exception e) {
            Log.e(TAG, "stopVideoCapture failed: " + e);
            return false;
        }
    }

    public boolean formatStorage() {
        try {
            return control != null && control.formatStorage();
        } catch (Exception e) {
            Log.e(TAG, "formatStorage failed: " + e);
            return false;
        }
    }
}
