/*
 * Reads and writes camera settings through the property and control clients of the session open at
 * construction. Each getter and setter funnels into getInt, setInt or setString, or calls the
 * control client directly. Every one catches exceptions, logs them with the property ID in hex and
 * returns a neutral value, so a failure looks like a zero or a refusal. Some values are converted
 * on the way, as the light frequency is between the 0 or 1 the app uses and the hertz the camera
 * stores.
 */
package com.tellato.tellato.controller.sdkApi;

import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamProperty;
import com.icatch.wificam.customer.ICatchWificamSession;

/**
 * The camera's properties, through the session open when this is made. Without one, or when the
 * camera fails to answer, the calls return false, 0 or null.
 */
public class CameraProperties {
    private static final String TAG = "CameraProperties";
    /**
     * These are the fixed IDs that the customer int and string getters and setters pass to the
     * property client.
     */
    private static final int CUSTOMER_INT_PROPERTY = 0xC601;
    private static final int CUSTOMER_STRING_PROPERTY = 0xD701;
    private final ICatchWificamProperty property;
    private final ICatchWificamControl control;

    public CameraProperties() {
        ICatchWificamSession session = SDKSession.getSession();
        property = session == null ? null : session.getPropertyClient();
        control = session == null ? null : session.getControlClient();
    }

    private int getInt(int propertyId) {
        try {
            // A 0 from here may be a real value, a missing session or a failure, and callers can't
            // tell them apart.
            return property == null ? 0 : property.getCurrentPropertyValue(propertyId);
        } catch (Exception e) {
            Log.e(TAG, "get 0x" + Integer.toHexString(propertyId) + " failed: " + e);
            return 0;
        }
    }

    private boolean setInt(int propertyId, int value) {
        try {
            return property != null && property.setPropertyValue(propertyId, value);
        } catch (Exception e) {
            Log.e(TAG, "set 0x" + Integer.toHexString(propertyId) + " failed: " + e);
            return false;
        }
    }

    private boolean setString(int propertyId, String value) {
        try {
            return property != null && property.setStringPropertyValue(propertyId, value);
        } catch (Exception e) {
            Log.e(TAG, "set 0x" + Integer.toHexString(propertyId) + " failed: " + e);
            return false;
        }
    }

    public boolean setIntPropertyValue(int value) {
        return setInt(CUSTOMER_INT_PROPERTY, value);
    }

    /** The camera's last report on the customer int property. */
    public int getIntPropertyValue() {
        return getInt(CUSTOMER_INT_PROPERTY);
    }

    public boolean setStringPropertyValue(String value) {
        return setString(CUSTOMER_STRING_PROPERTY, value);
    }

    /** The camera's last report on the customer string property, null when unset. */
    public String getStringPropertyValue() {
        try {
            // This reads a string property, so it can't go through getInt; a missing session and a
            // failure both give null here too.
            return property == null ? null : property.getCurrentStringPropertyValue(CUSTOMER_STRING_PROPERTY);
        } catch (Exception e) {
            Log.e(TAG, "get string failed: " + e);
            return null;
        }
    }

    public boolean setCameraDate(String dateTime) {
        // The date string goes to the camera unchanged, so its format is up to the caller.
        return setString(ICatchWificamProperty.ICH_CAP_DATE_TIME, dateTime);
    }

    /** 0, 3000 or 10000 ms. */
    public boolean setCaptureDelay(int delay) {
        return setInt(ICatchWificamProperty.ICH_CAP_CAPTURE_DELAY, delay);
    }

    public int getCurrentCaptureDelay() {
        return getInt(ICatchWificamProperty.ICH_CAP_CAPTURE_DELAY);
    }

    /** 0 for 50 Hz, 1 for 60 Hz. */
    public int getCurrentLightFrequency() {
        // Only a stored 60 maps to 1; a stored 50, any other value and a failed read (0) all map
        // to 0.
        return getInt(ICatchWificamProperty.ICH_CAP_LIGHT_FREQUENCY) == 60 ? 1 : 0;
    }

    /** 0 for 50 Hz, 1 for 60 Hz. */
    public boolean setLightFrequency(int frequency) {
        // Any value other than 1 is sent as 50, so setLightFrequency(2) stores 50 Hz just as
        // setLightFrequency(0) does.
        return setInt(ICatchWificamProperty.ICH_CAP_LIGHT_FREQUENCY, frequency == 1 ? 60 : 50);
    }

    /** Battery level in percent. */
    public int getBatteryElectric() {
        return getInt(ICatchWificamProperty.ICH_CAP_BATTERY_LEVEL);
    }

    public boolean isSDCardExist() {
        try {
            return control != null && control.isSDCardExist();
        } catch (Exception e) {
            Log.e(TAG, "isSDCardExist failed: " + e);
            return false;
        }
    }

    /** How many more photos fit on the card. */
    public int getRemainImageNum() {
        try {
            // Gives 0 for a full card as well as for a missing session or a failed call.
            return control == null ? 0 : control.getFreeSpaceInImages();
        } catch (Exception e) {
            Log.e(TAG, "getRemainImageNum failed: " + e);
            return 0;
        }
    }

    /** Seconds of video that still fit on the card. */
    public int getRecordingRemainTime() {
        try {
            return control == null ? 0 : control.getRemainRecordingTime();
        } catch (Exception e) {
            Log.e(TAG, "getRecordingRemainTime failed: " + e);
            return 0;
        }
    }
}
