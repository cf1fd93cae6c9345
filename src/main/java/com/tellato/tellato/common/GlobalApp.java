/*
 * Holds state shared across screens. The application object that Android creates stores itself in
 * a static field for getInstance, and setters keep the context, current activity, ssid, camera
 * file list and download flag.
 */
package com.tellato.tellato.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.icatch.wificam.customer.type.ICatchFile;

import java.util.List;

/**
 * The application, holding what the screens share.
 */
public class GlobalApp extends Application {
    private static GlobalApp instance;
    /**
     * These flags are static, so every caller shares them, and they start again at these values
     * whenever the process restarts.
     */
    public static boolean isCaptureSoundOn = true;
    public static boolean isButtonSoundOn = true;
    public static boolean isReconnect = false;

    private Context appContext;
    private Activity currentApp;
    private String ssid;
    private List<ICatchFile> fileList;
    private boolean downloadStatus;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null until the application's onCreate has run.
        instance = this;
    }

    public static GlobalApp getInstance() {
        return instance;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public void setCurrentApp(Activity currentApp) {
        this.currentApp = currentApp;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setFileList(List<ICatchFile> fileList) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        this.fileList = fileList;
    }

    public void setDownloadStatus(boolean downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
