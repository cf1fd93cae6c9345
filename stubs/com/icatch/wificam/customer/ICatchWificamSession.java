// Stand-in for the camera maker's SDK (no registry serves it): a session with the in-process camera
// of WificamStandIn. It opens only while the camera is in reach and ends when the camera is reset.
package com.icatch.wificam.customer;

public class ICatchWificamSession {
    private int session = -1;

    public boolean prepareSession() {
        session = WificamStandIn.openSession();
        return session >= 0;
    }

    public boolean destroySession() {
        session = -1;
        return true;
    }

    /** The session is open and the camera answers. */
    public boolean checkConnection() {
        return WificamStandIn.alive(session);
    }

    public ICatchWificamProperty getPropertyClient() {
        return new ICatchWificamProperty(session);
    }

    public ICatchWificamControl getControlClient() {
        return new ICatchWificamControl(session);
    }

    public ICatchWificamPlayback getPlaybackClient() {
        return new ICatchWificamPlayback(session);
    }

    public ICatchWificamPreview getPreviewClient() {
        return new ICatchWificamPreview(session);
    }
}
