// Stand-in for the camera maker's SDK (no registry serves it): the files on the card of the
// in-process camera of WificamStandIn. Each call needs its session open and the camera in reach.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.exception.IchInvalidSessionException;
import com.icatch.wificam.customer.exception.IchSocketException;
import com.icatch.wificam.customer.type.ICatchFile;
import com.icatch.wificam.customer.type.ICatchFileType;
import com.icatch.wificam.customer.type.ICatchFrameBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ICatchWificamPlayback {
    private final int session;

    ICatchWificamPlayback(int session) {
        this.session = session;
    }

    /** The card's files of that type, by path, e.g. /DCIM/100MEDIA/IMG_0001.JPG. */
    public List<ICatchFile> listFiles(ICatchFileType type) throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        List<ICatchFile> list = new ArrayList<>();
        synchronized (WificamStandIn.class) {
            if (!WificamStandIn.cardInserted()) {
                return list;
            }
            List<File> files = new ArrayList<>();
            WificamStandIn.collect(WificamStandIn.card(), files);
            String root = WificamStandIn.card().getPath();
            for (File f : files) {
                String name = f.getName().toUpperCase();
                if (type == ICatchFileType.ICH_TYPE_IMAGE && (name.endsWith(".JPG") || name.endsWith(".JPEG"))) {
                    list.add(new ICatchFile(f.getPath().substring(root.length()).replace(File.separatorChar, '/'),
                            f.length(), type));
                }
            }
        }
        return list;
    }

    public boolean downloadFile(ICatchFile file, String localPath) throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        File source = onCard(file.getFilePath());
        if (!source.isFile()) {
            return false;
        }
        try {
            Files.copy(source.toPath(), new File(localPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean deleteFile(ICatchFile file) throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        return onCard(file.getFilePath()).delete();
    }

    public boolean uploadFile(String localPath, String cameraPath) throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        if (!WificamStandIn.cardInserted()) {
            return false;
        }
        try {
            Files.copy(new File(localPath).toPath(), onCard(cameraPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false;
        }
        if (WificamStandIn.FIRMWARE_FILE.equals(cameraPath)) {
            WificamStandIn.setUploaded();
        }
        return true;
    }

    /** The photo's picture, as the JPEG the card holds. */
    public boolean getThumbnail(ICatchFile file, ICatchFrameBuffer buffer) throws IchInvalidSessionException, IchSocketException {
        WificamStandIn.check(session);
        try {
            buffer.setBuffer(Files.readAllBytes(onCard(file.getFilePath()).toPath()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File onCard(String path) {
        return new File(WificamStandIn.card(), path);
    }
}
