// Stand-in for the camera maker's SDK (no registry serves it): the MJPG preview stream of the
// in-process camera of WificamStandIn, whose every frame is the camera's plain grey picture.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.exception.IchInvalidSessionException;
import com.icatch.wificam.customer.exception.IchSocketException;
import com.icatch.wificam.customer.type.ICatchFrameBuffer;
import com.icatch.wificam.customer.type.ICatchMJPGStreamParam;
import com.icatch.wificam.customer.type.ICatchPreviewMode;

public class ICatchWificamPreview {
    private final int session;

    ICatchWificamPreview(int session) {
        this.session = session;
    }

    public boolean start(ICatchMJPGStreamParam param, ICatchPreviewMode mode) throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        WificamStandIn.setStreaming(true);
        return true;
    }

    /** Stopping a stream that does not run succeeds. */
    public boolean stop() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        WificamStandIn.setStreaming(false);
        return true;
    }

    /** The next frame, or false while no stream runs. */
    public boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        if (!WificamStandIn.streaming()) {
            return false;
        }
        buffer.setBuffer(WificamStandIn.frame());
        return true;
    }
}
