/*
 * Runnable that asks CameraAction for one photo, writes the result to the device log, and then
 * posts CAPTURE_COMPLETED to the given handler, so the handler's thread learns that the capture
 * ended.
 */
package com.tellato.tellato.function;

import android.content.Context;
import android.os.Handler;

import com.tellato.tellato.activity.PreviewActivity;
import com.tellato.tellato.common.WriteLogToDevice;
import com.tellato.tellato.controller.sdkApi.CameraAction;

/**
 * Takes one photo, then tells the handler with PreviewActivity.CAPTURE_COMPLETED.
 */
public class CameraCaptureThread implements Runnable {
    private final Context context;
    private final Handler handler;
    private final CameraAction cameraAction = new CameraAction();

    public CameraCaptureThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        boolean ret = cameraAction.capturePhoto();
        WriteLogToDevice.writeLog("[Normal] -- CameraCaptureThread: ", "capturePhoto ret = " + ret);
        // Sent whether or not the capture succeeded; ret reaches only the log, not the message.
        handler.obtainMessage(PreviewActivity.CAPTURE_COMPLETED).sendToTarget();
    }
}
