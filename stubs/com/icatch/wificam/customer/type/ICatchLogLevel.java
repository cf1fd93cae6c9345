// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.type;

public enum ICatchLogLevel {
    ICH_LOG_LEVEL_INFO
}
