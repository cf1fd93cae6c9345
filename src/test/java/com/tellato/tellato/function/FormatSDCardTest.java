/*
 * Formats the in-process camera's card twice, first with one photo on it and then with no card,
 * and checks two things: the message codes FormatSDCard sends to a main-looper handler, and that
 * the media folder ends empty.
 */
package com.tellato.tellato.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.icatch.wificam.customer.WificamStandIn;
import com.tellato.tellato.CameraTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormatSDCardTest {
    private final List<Integer> messages = new ArrayList<>();
    /**
     * The handler runs on the main looper, which the test thread itself drives by idling it in
     * format().
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.freshCamera();
        CameraTestSupport.photoOnCard("100MEDIA/IMG_0001.JPG");
    }

    /** Runs the format, its 3 s wait cut short. */
    private void format() throws InterruptedException {
        FormatSDCard format = new FormatSDCard(handler);
        format.start();
        format.interrupt();
        // Joining first ensures the thread has sent all its messages before the main looper is
        // idled to deliver them in order.
        format.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formatEmptiesTheCardOrSaysItCant() throws Exception {
        format();
        assertEquals(List.of(8204, 8202), messages);
        assertTrue(new File(WificamStandIn.card(), "DCIM/100MEDIA").list().length == 0);

        messages.clear();
        WificamStandIn.setCardInserted(false);
        format();
        assertEquals(List.of(8204, 8203), messages);
    }
}
