/*
 * Turns the system's close-system-dialogs broadcast into home-key callbacks. startWatch registers
 * one receiver on the given context. The reason extra of each broadcast then picks onHomePressed
 * or onHomeLongPressed on the listener set last, and stopWatch unregisters the receiver. The
 * watching flag keeps register and unregister calls paired.
 */
package com.tellato.tellato.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the home key is pressed or long pressed, from the system's
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast.
 */
public class HomeButtonListener {
    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private boolean watching;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    /**
     * It is registered without a handler, so onReceive runs on the main thread, and broadcasts
     * that arrive while no listener is set are dropped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(REASON);
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals(REASON_HOME_KEY)) {
                listener.onHomePressed();
            } else if (reason.equals(REASON_RECENT_APPS)) {
                // Any other reason value is ignored.
                listener.onHomeLongPressed();
            }
        }
    };

    public HomeButtonListener(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        // Unregistering a receiver that isn't registered throws IllegalArgumentException, so the
        // flag makes a repeated stopWatch, or a startWatch called twice, do nothing.
        if (watching) {
            context.unregisterReceiver(receiver);
            watching = false;
        }
    }
}
