// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.exception;

public class IchInvalidSessionException extends Exception {
    public IchInvalidSessionException(String message) {
        super(message);
    }
}
