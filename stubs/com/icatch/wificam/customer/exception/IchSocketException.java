// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.exception;

public class IchSocketException extends Exception {
    public IchSocketException(String message) {
        super(message);
    }
}
