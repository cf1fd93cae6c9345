// Stand-in for the camera maker's SDK (no registry serves it): capture, card and events of the
// in-process camera of WificamStandIn. Each call needs its session open and the camera in reach.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.exception.IchInvalidSessionException;
import com.icatch.wificam.customer.exception.IchSocketException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ICatchWificamControl {
    private static final int BYTES_PER_SECOND_OF_VIDEO = 1 << 20;
    private final int session;

    ICatchWificamControl(int session) {
        this.session = session;
    }

    /** Writes the current frame to the card as the next IMG_nnnn.JPG in /DCIM/100MEDIA. */
    public boolean capturePhoto() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        synchronized (WificamStandIn.class) {
            byte[] frame = WificamStandIn.frame();
            if (!WificamStandIn.cardInserted() || WificamStandIn.freeBytes() < frame.length) {
                return false;
            }
            File folder = new File(WificamStandIn.card(), "DCIM/100MEDIA");
            folder.mkdirs();
            int next = 1;
            String[] names = folder.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.matches("IMG_\\d{4}\\.JPG")) {
                    next = Math.max(next, Integer.parseInt(name.substring(4, 8)) + 1);
                }
            }
            try {
                Files.write(new File(folder, String.format("IMG_%04d.JPG", next)).toPath(), frame);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public boolean startMovieRecord() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        return WificamStandIn.cardInserted() && WificamStandIn.setRecording(true);
    }

    public boolean stopMovieRecord() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        return WificamStandIn.setRecording(false);
    }

    /** Empties the card; fails without one. */
    public boolean formatStorage() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        synchronized (WificamStandIn.class) {
            if (!WificamStandIn.cardInserted()) {
                return false;
            }
            List<File> files = new ArrayList<>();
            WificamStandIn.collect(WificamStandIn.card(), files);
            for (File f : files) {
                f.delete();
            }
            return true;
        }
    }

    public boolean isSDCardExist() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        return WificamStandIn.cardInserted();
    }

    /** How many more photos fit on the card. */
    public int getFreeSpaceInImages() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        return (int) Math.min(Integer.MAX_VALUE, WificamStandIn.freeBytes() / WificamStandIn.frame().length);
    }

    /** Seconds of video that still fit on the card. */
    public int getRemainRecordingTime() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        return (int) (WificamStandIn.freeBytes() / BYTES_PER_SECOND_OF_VIDEO);
    }

    public String getCameraFWVersion() throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        return WificamStandIn.firmware();
    }

    public boolean addCustomerEventListener(int code, ICatchWificamListener listener)
            throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        WificamStandIn.addListener(code, listener);
        return true;
    }

    public boolean delCustomerEventListener(int code, ICatchWificamListener listener) {
        WificamStandIn.removeListener(code, listener);
        return true;
    }
}
