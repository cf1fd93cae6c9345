package com.tellato.tellato.controller.sdkApi;

import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamProperty;
import com.icatch.wificam.customer.ICatchWificamSession;

/**
 * The one session with the camera that every controller class works through.
 */
public class SDKSession {
    private static final String TAG = "SDKSession";
    private static ICatchWificamSession session;

    /** Opens the session; true when open, also when one is already open and alive. */
    public static synchronized boolean prepareSession() {
        if (session != null && session.checkConnection()) {
            return true;
        }
        ICatchWificamSession newSession = new ICatchWificamSession();
        if (!newSession.prepareSession()) {
            Log.d(TAG, "prepareSession failed");
            return false;
        }
        session = newSession;
        return true;
    }

    /** True while the session is open and the camera in reach. */
    public static synchronized boolean checkWifiConnection() {
        return session != null && session.checkConnection();
    }

    /** Closes the session; true once closed. */
    public static synchronized boolean destroySession() {
        if (session != null && !session.destroySession()) {
            return false;
        }
        session = null;
        return true;
    }

    public static synchronized boolean isSessionOK() {
        return session != null;
    }

    public static synchronized ICatchWificamSession getSession() {
        return session;
    }

    public static ICatchWificamProperty getCameraPropertyClient() {
        ICatchWificamSession current = getSession();
        return current == null ? null : current.getPropertyClient();
    }
}
