// Stand-in for the camera maker's SDK (no registry serves it): see WificamStandIn.
package com.icatch.wificam.customer.type;

/** A file on the camera's card, by its path on the card, e.g. /DCIM/100MEDIA/IMG_0001.JPG. */
public class ICatchFile {
    private final String filePath;
    private final long fileSize;
    private final ICatchFileType fileType;

    public ICatchFile(String filePath, long fileSize, ICatchFileType fileType) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    public long getFileSize() {
        return fileSize;
    }

    public ICatchFileType getFileType() {
        return fileType;
    }

    @Override
    public String toString() {
        return filePath + " (" + fileSize + " bytes)";
    }
}
