// Stand-in for the Tellato camera, the device behind the camera maker's SDK (com.icatch.wificam.customer,
// which no registry serves). The camera is a plain in-process stand-in with no network: its SD card is
// a folder, it has a battery, a firmware version, the customer int (0xC601) and string (0xD701)
// registers, a capture delay, a light frequency, a date-time and a preview stream whose frames are one
// plain grey 640x360 JPEG. Only the SDK classes beside this one touch the card folder. The static
// methods below are the camera's side, for tests and the start command.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.exception.IchInvalidSessionException;
import com.icatch.wificam.customer.exception.IchSocketException;
import com.icatch.wificam.customer.type.ICatchEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public final class WificamStandIn {
    public static final int CUSTOMER_INT = 0xC601;
    public static final int CUSTOMER_STRING = 0xD701;
    static final String FIRMWARE_FILE = "/TELLATO.BRN";

    private static File card;
    private static boolean inReach, cardInserted, streaming, recording, uploaded;
    private static long capacity;
    private static int battery, intRegister, captureDelay, lightFrequency, generation;
    private static int toldSizeLow, toldSizeHigh;
    private static String firmware, stringRegister, dateTime;
    private static final List<Object> received = new ArrayList<>();
    private static final Map<Integer, List<ICatchWificamListener>> listeners = new HashMap<>();
    private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "camera-events");
        t.setDaemon(true);
        return t;
    });
    private static byte[] frame;

    static {
        reset();
    }

    private WificamStandIn() {
    }

    /** A new camera: in reach, an empty card in a fresh temp folder, full battery, firmware tellato_V14A. */
    public static synchronized void reset() {
        try {
            card = Files.createTempDirectory("tellato-card").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new File(card, "DCIM/100MEDIA").mkdirs();
        inReach = true;
        cardInserted = true;
        streaming = false;
        recording = false;
        uploaded = false;
        capacity = 1L << 30;
        battery = 100;
        intRegister = 0;
        stringRegister = null;
        captureDelay = 0;
        lightFrequency = 50;
        dateTime = null;
        firmware = "tellato_V14A";
        received.clear();
        listeners.clear();
        generation++;
    }

    public static synchronized void setInReach(boolean reach) {
        inReach = reach;
    }

    public static synchronized File card() {
        return card;
    }

    public static synchronized void setCardInserted(boolean inserted) {
        cardInserted = inserted;
    }

    public static synchronized void setCardCapacity(long bytes) {
        capacity = bytes;
    }

    public static synchronized void setBattery(int percent) {
        battery = percent;
    }

    public static synchronized void setFirmwareVersion(String version) {
        firmware = version;
    }

    /** The camera reports an int: it sets its register and fires the event to the listeners. */
    public static void sendInt(int value) {
        synchronized (WificamStandIn.class) {
            intRegister = value;
        }
        fire(new ICatchEvent(CUSTOMER_INT, value, null));
    }

    /** The camera reports a string: it sets its register and fires the event to the listeners. */
    public static void sendString(String value) {
        synchronized (WificamStandIn.class) {
            stringRegister = value;
        }
        fire(new ICatchEvent(CUSTOMER_STRING, 0, value));
    }

    /** Every value the app wrote to the customer registers, in order (Integer or String). */
    public static synchronized List<Object> received() {
        return new ArrayList<>(received);
    }

    private static void fire(ICatchEvent event) {
        List<ICatchWificamListener> targets;
        synchronized (WificamStandIn.class) {
            targets = new ArrayList<>(listeners.getOrDefault(CUSTOMER_INT, new ArrayList<>()));
        }
        try {
            events.submit(() -> {
                for (ICatchWificamListener listener : targets) {
                    listener.eventNotify(event);
                }
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the camera as the SDK classes see it ----

    static synchronized int openSession() {
        return inReach ? generation : -1;
    }

    static synchronized boolean alive(int session) {
        return session == generation && inReach;
    }

    static synchronized void check(int session) throws IchInvalidSessionException, IchSocketException {
        if (session != generation) {
            throw new IchInvalidSessionException("no session");
        }
        if (!inReach) {
            throw new IchSocketException("camera out of reach");
        }
    }

    static synchronized void addListener(int code, ICatchWificamListener listener) {
        listeners.computeIfAbsent(code, c -> new ArrayList<>()).add(listener);
    }

    static synchronized void removeListener(int code, ICatchWificamListener listener) {
        List<ICatchWificamListener> list = listeners.get(code);
        if (list != null) {
            list.remove(listener);
        }
    }

    static synchronized void writeInt(int value) {
        received.add(value);
        switch (value >> 16) {
            case 0x90:
                toldSizeLow = value & 0xFFFF;
                break;
            case 0x91:
                toldSizeHigh = value & 0xFFFF;
                break;
            case 0x92:
                if (uploaded) {
                    intRegister = checkFirmware(value & 0xFFFF);
                }
                break;
            default:
                break;
        }
    }

    private static int checkFirmware(int toldCrc) {
        try {
            byte[] data = Files.readAllBytes(new File(card, FIRMWARE_FILE).toPath());
            if (data.length != ((toldSizeHigh << 16) | toldSizeLow)) {
                return 0x0E020C;
            }
            CRC32 crc = new CRC32();
            crc.update(data);
            return (crc.getValue() & 0xFFFF) == toldCrc ? 0x0E010F : 0x0E030D;
        } catch (IOException e) {
            return 0x0E020C;
        }
    }

    static synchronized int readInt() {
        return intRegister;
    }

    static synchronized void writeString(String value) {
        received.add(value);
    }

    static synchronized String readString() {
        return stringRegister;
    }

    static synchronized int battery() {
        return battery;
    }

    static synchronized int captureDelay() {
        return captureDelay;
    }

    static synchronized void setCaptureDelay(int ms) {
        captureDelay = ms;
    }

    static synchronized int lightFrequency() {
        return lightFrequency;
    }

    static synchronized void setLightFrequency(int hz) {
        lightFrequency = hz;
    }

    static synchronized void setDateTime(String value) {
        dateTime = value;
    }

    static synchronized String firmware() {
        return firmware;
    }

    static synchronized boolean cardInserted() {
        return cardInserted;
    }

    /** Bytes still free on the card. */
    static synchronized long freeBytes() {
        if (!cardInserted) {
            return 0;
        }
        long used = 0;
        List<File> all = new ArrayList<>();
        collect(card, all);
        for (File f : all) {
            used += f.length();
        }
        return Math.max(0, capacity - used);
    }

    static void collect(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, into);
            } else {
                into.add(f);
            }
        }
    }

    static synchronized void setStreaming(boolean on) {
        streaming = on;
    }

    static synchronized boolean streaming() {
        return streaming;
    }

    /** Starts or stops recording; false when it already was in that state. */
    static synchronized boolean setRecording(boolean on) {
        boolean changed = recording != on;
        recording = on;
        return changed;
    }

    static synchronized void setUploaded() {
        uploaded = true;
    }

    /** The camera's picture: a plain grey 640x360 JPEG, encoded once. */
    static synchronized byte[] frame() {
        if (frame == null) {
            BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 640, 360);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            frame = out.toByteArray();
        }
        return frame;
    }
}
