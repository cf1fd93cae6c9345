/*
 * Runs a storage format on its own thread: it posts a start message to the handler, waits three
 * seconds, calls formatStorage() and then posts a success or failure code. If the wait is
 * interrupted, this is only logged and formatting still goes ahead.
 */
package com.tellato.tellato.function;

import android.os.Handler;

import com.tellato.tellato.controller.sdkApi.CameraAction;

public class FormatSDCard extends Thread
{
    private CameraAction cameraAction;
    private Handler handler;

    FormatSDCard(Handler handler)
    {
        this.handler = handler;
        cameraAction = new CameraAction();
    }

    public void run()
    {
        // 通知开始格式化
        handler.obtainMessage(8204).sendToTarget();
        try
        {
            sleep (3000);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (cameraAction.formatStorage())
        {
            // 格式化成功
            handler.obtainMessage(8202).sendToTarget();
        }
        else
        {
            // 格式化失败
            handler.obtainMessage(8203).sendToTarget();
        }
    }
}
