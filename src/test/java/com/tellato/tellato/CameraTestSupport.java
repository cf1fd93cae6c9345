package com.tellato.tellato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.icatch.wificam.customer.WificamStandIn;
import com.tellato.tellato.common.ExitApp;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.controller.sdkApi.PreviewStream;
import com.tellato.tellato.controller.sdkApi.SDKSession;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import updates.UpdateServer;

/** Shared setup for the screen tests: a fresh camera and session, and waits for worker threads. */
public final class CameraTestSupport {
    private CameraTestSupport() {
    }

    /** A new camera in reach, an open session, and the app's statics as a fresh start has them. */
    public static void freshCamera() {
        WificamStandIn.reset();
        SDKSession.destroySession();
        SDKSession.prepareSession();
        GlobalApp.isCaptureSoundOn = true;
        GlobalApp.isButtonSoundOn = true;
        GlobalApp.isReconnect = false;
        ExitApp.getInstance().exit();
    }

    /**
     * A preview stream of no session, whose start and stop fail while the camera's session stays
     * open: the stream of a screen that can't reach its camera.
     */
    public static PreviewStream streamWithoutSession() {
        SDKSession.destroySession();
        PreviewStream stream = new PreviewStream();
        SDKSession.prepareSession();
        return stream;
    }

    /** Puts a photo on the camera's card, e.g. "100MEDIA/SAM_0001.JPG", and returns its file. */
    public static File photoOnCard(String path) throws Exception {
        return photoOnCard(path, 64);
    }

    /** Puts a photo of that width (and height 48) on the camera's card. */
    public static File photoOnCard(String path, int width) throws Exception {
        File file = new File(WificamStandIn.card(), "DCIM/" + path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Starts the update server on a folder and points the app's URLs at it. */
    public static UpdateServer updateServer(File folder) throws Exception {
        UpdateServer server = UpdateServer.start(folder, 0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Stops the update server, if one runs, and points the app's URLs at the closed port again. */
    public static void stopUpdateServer(UpdateServer server) {
        System.setProperty("http.proxyPort", "9");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, letting worker threads
     * run; fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                TimeUnit.MILLISECONDS.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
