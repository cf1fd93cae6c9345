// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.type;

/** The preview stream's parameters: the camera's MJPG stream at its own size. */
public class ICatchMJPGStreamParam {
}
