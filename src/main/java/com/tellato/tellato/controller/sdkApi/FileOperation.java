/*
 * Lists, downloads, deletes and uploads files on the camera, and fetches their thumbnails, through
 * the playback client of the session open at construction. Each call catches and logs exceptions
 * from the camera library and returns an empty list, false or null instead. With no session it
 * returns the same values without calling the camera.
 */
package com.tellato.tellato.controller.sdkApi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamPlayback;
import com.icatch.wificam.customer.ICatchWificamSession;
import com.icatch.wificam.customer.type.ICatchFile;
import com.icatch.wificam.customer.type.ICatchFileType;
import com.icatch.wificam.customer.type.ICatchFrameBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's files, through the session open when this is made.
 */
public class FileOperation {
    private static final String TAG = "FileOperation";
    private final ICatchWificamPlayback playback;

    public FileOperation() {
        ICatchWificamSession session = SDKSession.getSession();
        playback = session == null ? null : session.getPlaybackClient();
    }

    /** A new list the caller may change; empty without a session. */
    public List<ICatchFile> getFileList(ICatchFileType type) {
        List<ICatchFile> list = new ArrayList<ICatchFile>();
        try {
            if (playback != null) {
                // A null result from listFiles would throw in addAll and be caught, so that too
                // ends in an empty list.
                list.addAll(playback.listFiles(type));
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileList failed: " + e);
        }
        return list;
    }

    public boolean downloadFile(ICatchFile file, String localPath) {
        try {
            return playback != null && playback.downloadFile(file, localPath);
        } catch (Exception e) {
            Log.e(TAG, "downloadFile failed: " + e);
            return false;
        }
    }

    public boolean deleteFile(ICatchFile file) {
        try {
            return playback != null && playback.deleteFile(file);
        } catch (Exception e) {
            Log.e(TAG, "deleteFile failed: " + e);
            return false;
        }
    }

    public boolean uploadFile(String localPath, String cameraPath) {
        try {
            return playback != null && playback.uploadFile(localPath, cameraPath);
        } catch (Exception e) {
            Log.e(TAG, "uploadFile failed: " + e);
            return false;
        }
    }

    /** The photo's picture from the camera, null when it can't be had. */
    public Bitmap getThumbnail(ICatchFile file) {
        // A fresh buffer for each call, which the playback client fills when getThumbnail
        // succeeds.
        ICatchFrameBuffer buffer = new ICatchFrameBuffer();
        try {
            if (playback == null || !playback.getThumbnail(file, buffer)) {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getThumbnail failed: " + e);
            return null;
        }
        // Decoding happens outside the try and reads only the first getFrameSize bytes of the
        // buffer; data that won't decode gives null.
        return BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.getFrameSize());
    }
}
