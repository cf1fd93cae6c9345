package com.tellato.tellato.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellato.tellato.controller.sdkApi.PreviewStream;

/**
 * The live view: shows the frames of the camera's preview stream, fetched off the main thread,
 * turned by the camera's degree, mirrored while the camera faces the user, and scaled to fit.
 */
public class Preview extends ImageView {
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final long FRAME_INTERVAL_MS = 100;

    /** The degree the picture is turned by: 0, 90, 180 or 270. */
    public int degree = 0;
    /** The scale at which the 640x360 frame fits this view at that degree. */
    public float scale = 1;
    private boolean toFace = true;
    private Thread frameThread;
    private volatile Bitmap lastFrame;
    private boolean framePosted;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showFrame = new Runnable() {
        @Override
        public void run() {
            synchronized (Preview.this) {
                framePosted = false;
            }
            setImageBitmap(lastFrame);
        }
    };

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the preview stream's frames until stop(). */
    public synchronized void start() {
        if (frameThread != null) {
            return;
        }
        final PreviewStream stream = new PreviewStream();
        frameThread = new Thread("preview") {
            @Override
            public void run() {
                while (isCurrent(this)) {
                    Bitmap frame = stream.getNextFrame();
                    if (frame == null) {
                        break;
                    }
                    lastFrame = frame;
                    synchronized (Preview.this) {
                        if (!framePosted) {
                            framePosted = true;
                            handler.post(showFrame);
                        }
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                synchronized (Preview.this) {
                    if (frameThread == this) {
                        frameThread = null;
                    }
                }
            }
        };
        frameThread.start();
    }

    private synchronized boolean isCurrent(Thread thread) {
        return frameThread == thread;
    }

    /** Stops showing frames; true once stopped. */
    public boolean stop() {
        Thread thread;
        synchronized (this) {
            thread = frameThread;
            frameThread = null;
        }
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public void rotate(int degree, boolean toFace) {
        this.degree = degree;
        this.toFace = toFace;
        updateMatrix();
    }

    /** The last frame scaled to w by h, or null when there is none or a side is under 1. */
    public Bitmap getFirstFrame(int w, int h) {
        Bitmap frame = lastFrame;
        if (frame == null || w < 1 || h < 1) {
            return null;
        }
        return Bitmap.createScaledBitmap(frame, w, h, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        boolean portrait = degree == 90 || degree == 270;
        float frameWidth = portrait ? FRAME_HEIGHT : FRAME_WIDTH;
        float frameHeight = portrait ? FRAME_WIDTH : FRAME_HEIGHT;
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(getWidth() / frameWidth, getHeight() / frameHeight);
        }
        Matrix matrix = new Matrix();
        matrix.postTranslate(-FRAME_WIDTH / 2f, -FRAME_HEIGHT / 2f);
        if (toFace) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(degree);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }
}
