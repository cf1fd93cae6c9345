// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.type;

public enum ICatchFileType {
    ICH_TYPE_IMAGE
}
