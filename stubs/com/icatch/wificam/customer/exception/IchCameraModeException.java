// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.exception;

public class IchCameraModeException extends Exception {
    public IchCameraModeException(String message) {
        super(message);
    }
}
