/*
 * Forwards camera events to an Android handler. The constructor takes the control client of the
 * session open at that moment. addEventListener and delEventListener then register or drop one
 * shared listener for a given event code. Each event sends an empty message whose what-code says
 * which kind of property to read. Without a session the control is null and both calls do nothing.
 */
package com.tellato.tellato.controller;

import android.os.Handler;
import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamListener;
import com.icatch.wificam.customer.type.ICatchEvent;
import com.tellato.tellato.common.CommunicatingCode;
import com.icatch.wificam.customer.ICatchWificamSession;
import com.tellato.tellato.controller.sdkApi.SDKSession;

/**
 * Passes the camera's events on a customer code to the handler: an int event as message 17, a
 * string event as message 34. The handler reads the value through CameraProperties.
 */
public class SDKEvent {
    private final Handler handler;
    private final ICatchWificamControl control;
    private final ICatchWificamListener listener = new ICatchWificamListener() {
        @Override
        public void eventNotify(ICatchEvent event) {
            Log.d("SDKEvent", "event 0x" + Integer.toHexString(event.getEventID()));
            // Only the event ID equal to GET_CUSTOMER_PROPERTY_VALUE counts as a string event;
            // every other registered ID is sent as an int event, and the message carries no value.
            if (event.getEventID() == CommunicatingCode.GET_CUSTOMER_PROPERTY_VALUE) {
                handler.obtainMessage(CommunicatingCode.RECEIVE_CUSTOMER_STRING_EVENT).sendToTarget();
            } else {
                handler.obtainMessage(CommunicatingCode.RECEIVE_CUSTOMER_INT_EVENT).sendToTarget();
            }
        }
    };

    public SDKEvent(Handler handler) {
        this.handler = handler;
        ICatchWificamSession session = SDKSession.getSession();
        control = session == null ? null : session.getControlClient();
    }

    public void addEventListener(int code) {
        try {
            if (control != null) {
                control.addCustomerEventListener(code, listener);
            }
        } catch (Exception e) {
            Log.e("SDKEvent", "addEventListener failed: " + e);
        }
    }

    public void delEventListener(int code) {
        // Unlike in addEventListener, exceptions from the control client here reach the caller.
        if (control != null) {
            control.delCustomerEventListener(code, listener);
        }
    }
}
