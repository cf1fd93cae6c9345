// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.exception;

public class IchDevicePropException extends Exception {
    public IchDevicePropException(String message) {
        super(message);
    }
}
