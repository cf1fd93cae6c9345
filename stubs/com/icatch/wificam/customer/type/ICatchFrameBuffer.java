// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.type;

/** One JPEG picture from the camera: a preview frame or a photo's thumbnail. */
public class ICatchFrameBuffer {
    private byte[] buffer = new byte[0];

    public byte[] getBuffer() {
        return buffer;
    }

    public int getFrameSize() {
        return buffer.length;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }
}
