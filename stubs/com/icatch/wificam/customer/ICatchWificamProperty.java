// Stand-in for the camera maker's SDK (no registry serves it): the camera's properties, see
// WificamStandIn. Each call needs the session it came from to be open and the camera in reach.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.exception.IchCameraModeException;
import com.icatch.wificam.customer.exception.IchDevicePropException;
import com.icatch.wificam.customer.exception.IchInvalidSessionException;
import com.icatch.wificam.customer.exception.IchSocketException;

public class ICatchWificamProperty {
    public static final int ICH_CAP_BATTERY_LEVEL = 0x5001;
    public static final int ICH_CAP_DATE_TIME = 0x5011;
    public static final int ICH_CAP_CAPTURE_DELAY = 0x5012;
    public static final int ICH_CAP_LIGHT_FREQUENCY = 0xD606;

    private final int session;

    ICatchWificamProperty(int session) {
        this.session = session;
    }

    public int getCurrentPropertyValue(int propertyId) throws IchInvalidSessionException,
            IchSocketException, IchCameraModeException, IchDevicePropException {
        WificamStandIn.check(session);
        switch (propertyId) {
            case WificamStandIn.CUSTOMER_INT:
                return WificamStandIn.readInt();
            case ICH_CAP_BATTERY_LEVEL:
                return WificamStandIn.battery();
            case ICH_CAP_CAPTURE_DELAY:
                return WificamStandIn.captureDelay();
            case ICH_CAP_LIGHT_FREQUENCY:
                return WificamStandIn.lightFrequency();
            default:
                throw new IchDevicePropException("no int property 0x" + Integer.toHexString(propertyId));
        }
    }

    public boolean setPropertyValue(int propertyId, int value) throws IchInvalidSessionException,
            IchSocketException, IchDevicePropException {
        WificamStandIn.check(session);
        switch (propertyId) {
            case WificamStandIn.CUSTOMER_INT:
                WificamStandIn.writeInt(value);
                return true;
            case ICH_CAP_CAPTURE_DELAY:
                WificamStandIn.setCaptureDelay(value);
                return true;
            case ICH_CAP_LIGHT_FREQUENCY:
                if (value != 50 && value != 60) {
                    return false;
                }
                WificamStandIn.setLightFrequency(value);
                return true;
            default:
                throw new IchDevicePropException("no settable property 0x" + Integer.toHexString(propertyId));
        }
    }

    public String getCurrentStringPropertyValue(int propertyId) throws IchInvalidSessionException,
            IchSocketException, IchDevicePropException {
        WificamStandIn.check(session);
        if (propertyId != WificamStandIn.CUSTOMER_STRING) {
            throw new IchDevicePropException("no string property 0x" + Integer.toHexString(propertyId));
        }
        return WificamStandIn.readString();
    }

    public boolean setStringPropertyValue(int propertyId, String value) throws IchInvalidSessionException,
            IchSocketException, IchDevicePropException {
        WificamStandIn.check(session);
        switch (propertyId) {
            case WificamStandIn.CUSTOMER_STRING:
                WificamStandIn.writeString(value);
                return true;
            case ICH_CAP_DATE_TIME:
                WificamStandIn.setDateTime(value);
                return true;
            default:
                throw new IchDevicePropException("no string property 0x" + Integer.toHexString(propertyId));
        }
    }
}
