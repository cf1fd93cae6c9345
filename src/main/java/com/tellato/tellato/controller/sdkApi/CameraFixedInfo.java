/*
 * Reads the camera's firmware version through the control client of the session open at
 * construction.
 */
package com.tellato.tellato.controller.sdkApi;

import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamSession;

public class CameraFixedInfo {
    private final ICatchWificamControl control;

    public CameraFixedInfo() {
        ICatchWificamSession session = SDKSession.getSession();
        control = session == null ? null : session.getControlClient();
    }

    /** The camera's firmware version, null when it can't be read. */
    public String getCameraVersion() {
        try {
            // A missing session and a thrown exception both end in null, so null alone doesn't
            // tell which happened.
            return control == null ? null : control.getCameraFWVersion();
        } catch (Exception e) {
            Log.e("CameraFixedInfo", "getCameraVersion failed: " + e);
            return null;
        }
    }
}
