/*
 * Makes the app exit once wifi drops after the user presses Home. A Home press starts a background
 * poller that checks wifi through the SDK session. When the check fails, the poller posts a
 * message to a handler, which joins the poller and calls ExitApp. The Home listener runs only
 * between onResume and onPause.
 */
package com.tellato.tellato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.controller.sdkApi.SDKSession;

public class  BaseActivity extends Activity {
    private HomeButtonListener mHomeWatcher;

    private CheckWifiThread checkWifiThread;

    private boolean isTellatoDisconnect = false;

    private static final int MSG_ON_CHECKED_WIFI_DISCONNECT = 1;

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, and
     * handleMessage runs there rather than on the poller.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_CHECKED_WIFI_DISCONNECT:
                    Log.d("jason", "handle checked wifi disconnect");
                    isTellatoDisconnect = true;
                    // The watch posts this once and ends; it is joined and dropped here.
                    if (checkWifiThread != null) {
                        checkWifiThread.requestExitAndWait();
                        checkWifiThread = null;
                    }
                    ExitApp.getInstance().exit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHomeWatcher = new HomeButtonListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeButtonListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // The null check stops repeated Home presses from starting a second poller while
                // one is still alive.
                if (checkWifiThread == null) {
                    checkWifiThread = new CheckWifiThread();
                    checkWifiThread.start();
                }
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The watch started by a Home press ends with this screen.
        if (checkWifiThread != null) {
            checkWifiThread.requestExitAndWait();
            checkWifiThread = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
    }


    // Polls the wifi connection once per second and reports a disconnect to the handler.
    class CheckWifiThread extends Thread {

        private volatile boolean done = false;

        @Override
        public void run() {
            super.run();
            // Because done is volatile, a write from another thread is seen here, but only between
            // checks. A one-second sleep can delay the exit.
            while (!done) {
                boolean connected = SDKSession.checkWifiConnection();
                if (connected) {
                    try {
                        // An interrupt is only logged, and the loop goes on polling.
                        CheckWifiThread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_ON_CHECKED_WIFI_DISCONNECT);
                    // Ending right after posting lets the handler's join return at once.
                    break;
                }
            }
        }

        public void requestExitAndWait() {
            // Setting the flag before join matters: join blocks the caller until the loop next
            // reads done, which may take up to about a second.
            done = true;
            try {
                join();
            } catch (InterruptedException ex) {
            }
        }
    }
}
