// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.type;

public enum ICatchPreviewMode {
    ICH_STILL_PREVIEW_MODE,
    ICH_VIDEO_PREVIEW_MODE
}
