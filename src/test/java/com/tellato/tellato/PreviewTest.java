/*
 * Exercises PreviewActivity against WificamStandIn. open() builds the screen and waits for the
 * first decoded frame in the Preview view. Tests then tap buttons, send camera events, and read
 * back values sent through received(), photos on the card's DCIM/100MEDIA, toasts and drawable
 * resource ids. A CameraProperties created after earlier taps reads the delay those taps set. Some
 * tests swap the activity's previewStream field by name for a stream without a session, so
 * stopping and starting it fail.
 */
package com.tellato.tellato;

import static com.tellato.tellato.CameraTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.icatch.wificam.customer.WificamStandIn;
import com.tellato.tellato.ExtendComponent.Preview;
import com.tellato.tellato.activity.PreviewActivity;
import com.tellato.tellato.activity.TellatoPhotoActivity;
import com.tellato.tellato.controller.sdkApi.CameraProperties;
import com.tellato.tellato.controller.sdkApi.PreviewStream;
import com.tellato.tellato.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private PreviewActivity activity;
    private Preview preview;

    @Before
    public void setUp() {
        CameraTestSupport.freshCamera();
        // tellato_V14A is the firmware string under which the settings and beauty buttons show;
        // oldFirmwareHidesSettingsAndCyclesTheDelayButton replaces it with V12A.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "fw_version", "tellato_V14A");
    }

    private void open() {
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview = (Preview) activity.findViewById(R.id.preview);
        // A BitmapDrawable means at least one frame has arrived from the stream. Tests reuse this
        // wait to prove the live view still runs.
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
    }

    private static int photos() {
        String[] names = new File(WificamStandIn.card(), "DCIM/100MEDIA").list();
        // list() returns null while 100MEDIA does not exist, which counts as no photos.
        return names == null ? 0 : names.length;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static int resId(ImageView view) {
        // The resource id the drawable was loaded from, so tests can tell one icon from another.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewShowsTheStreamAndCaptureTakesAPhoto() {
        open();
        // Frames arrive 640 px wide, the width the focus test's arithmetic assumes.
        assertEquals(640, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        List<Object> received = WificamStandIn.received();
        assertTrue(received.contains(852495));
        // On open, 852495 must be sent before 9896342.
        assertTrue(received.indexOf(852495) < received.indexOf(9896342));
        // 66306 turns the preview to 90 degrees.
        WificamStandIn.sendInt(66306);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, preview.degree);

        ImageView thumbnail = (ImageView) activity.findViewById(R.id.ib_preview_playback);
        click(R.id.ib_preview_capture);
        // The capture is done once its button is enabled again; the thumbnail then shows the frame.
        idleUntil(() -> photos() == 1 && activity.findViewById(R.id.ib_preview_capture).isEnabled());
        assertEquals(1L, SharedPreferencesUtil.getData(activity, "capture_cnt", 0L));
        // Once a capture succeeds, the thumbnail no longer shows the preview_playback drawable.
        assertTrue(resId(thumbnail) != R.drawable.preview_playback);
        // A new PreviewStream still gets a frame, so the stream runs again after the capture.
        assertTrue(new PreviewStream().getNextFrame() != null);
    }

    @Test
    public void delayedCaptureCountsDownThenCapturesAndRestoresTheDelay() {
        // Set before open, so the screen starts with a 3000 ms delay.
        new CameraProperties().setCaptureDelay(3000);
        open();
        click(R.id.ib_preview_capture);
        // During the countdown the camera's delay reads 0; it is back at 3000 once the photo is
        // taken.
        assertEquals(0, new CameraProperties().getCurrentCaptureDelay());
        // 1.1 s in, the countdown image shows t1 and no photo exists yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ImageView count = (ImageView) activity.findViewById(R.id.iv_timerCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals(R.drawable.t1, shadowOf(count.getBackground()).getCreatedFromResId());
        assertEquals(0, photos());
        // Three more seconds end the countdown. The capture itself finishes off the looper, hence
        // the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> photos() == 1 && new CameraProperties().getCurrentCaptureDelay() == 3000);
    }

    @Test
    public void oldFirmwareHidesSettingsAndCyclesTheDelayButton() {
        // V12A instead of V14A: the settings and beauty buttons are hidden, and 9044363 is sent
        // where 9896342 would be.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "fw_version", "tellato_V12A");
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.ib_pv_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ib_beauty).getVisibility());
        assertTrue(WificamStandIn.received().contains(9044363));
        assertFalse(WificamStandIn.received().contains(9896342));
        CameraProperties camera = new CameraProperties();
        // The center delay button cycles 0 → 3000 → 10000 → 0 ms, starting from freshCamera's 0.
        click(R.id.ib_preview_yanshi_center);
        assertEquals(3000, camera.getCurrentCaptureDelay());
        click(R.id.ib_preview_yanshi_center);
        assertEquals(10000, camera.getCurrentCaptureDelay());
        click(R.id.ib_preview_yanshi_center);
        assertEquals(0, camera.getCurrentCaptureDelay());
    }

    @Test
    public void settingsPopupCyclesFlashSizeMirrorAndDelay() {
        open();
        click(R.id.ib_pv_setting);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Four flash taps end on flash_mode_auto. Each tap of flash, size or mirror sends one
        // value, so the last eight values sent are these eight taps in order.
        for (int i = 0; i < 4; i++) {
            content.findViewById(R.id.ib_flash).performClick();
        }
        assertEquals(string(R.string.flash_mode_auto), ShadowToast.getTextOfLatestToast());
        content.findViewById(R.id.ib_size).performClick();
        content.findViewById(R.id.ib_size).performClick();
        content.findViewById(R.id.ib_mirror).performClick();
        content.findViewById(R.id.ib_mirror).performClick();
        List<Object> received = WificamStandIn.received();
        assertEquals(List.of(9634194, 9634449, 9634967, 9634704, 9765527, 9765268, 9699733, 9699990),
                received.subList(received.size() - 8, received.size()));
        assertEquals(string(R.string.mirror_mode_on), ShadowToast.getTextOfLatestToast());

        CameraProperties camera = new CameraProperties();
        // The popup's delay button cycles like the old-firmware button, and toasts delay_mode_off
        // when it reaches 0.
        content.findViewById(R.id.ib_delay).performClick();
        assertEquals(3000, camera.getCurrentCaptureDelay());
        content.findViewById(R.id.ib_delay).performClick();
        assertEquals(10000, camera.getCurrentCaptureDelay());
        content.findViewById(R.id.ib_delay).performClick();
        assertEquals(0, camera.getCurrentCaptureDelay());
        assertEquals(string(R.string.delay_mode_off), ShadowToast.getTextOfLatestToast());

        // A second tap on the settings button hides the popup.
        click(R.id.ib_pv_setting);
        assertFalse(popup.isShowing());
    }

    @Test
    public void beautyPanelSendsTheDegreeAndBlocksCapture() {
        open();
        click(R.id.ib_beauty);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_beauty).getVisibility());
        SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_beauty);
        click(R.id.ib_thin_face);
        bar.setProgress(7);
        // Called directly, as a finished drag would call it, to send the selected item's value.
        activity.onStopTrackingTouch(bar);
        click(R.id.ib_big_eye);
        bar.setProgress(2);
        activity.onStopTrackingTouch(bar);
        click(R.id.ib_whitening);
        activity.onStopTrackingTouch(bar);
        click(R.id.ib_buffing);
        bar.setProgress(12);
        activity.onStopTrackingTouch(bar);
        List<Object> received = WificamStandIn.received();
        // The expected values end in the progress given to each item: 7, 2 and 12 (0x0C).
        // Whitening, sent without moving the bar, ends in 00.
        assertEquals(List.of(0x960107, 0x960202, 0x960300, 0x96040C), received.subList(received.size() - 4, received.size()));

        // With the beauty panel open, capture takes no photo.
        click(R.id.ib_preview_capture);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, photos());
        click(R.id.ib_beauty);
        // Tapping beauty again hides the panel as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_beauty).getVisibility());
    }

    @Test
    public void singleTapInTheFrameFocusesOnThatArea() {
        open();
        // The 640×360 frame is drawn scaled by preview.scale and centered, so top and left give
        // its top-left corner on screen; the tap lands 2 px inside it.
        float top = (preview.getHeight() - 360 * preview.scale) / 2;
        float left = (preview.getWidth() - 640 * preview.scale) / 2;
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, left + 2, top + 2, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, left + 2, top + 2, 0));
        // 500 ms of clock lets a tap handled after a delay go through; the focus request 9405834
        // is then the last value sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<Object> received = WificamStandIn.received();
        assertEquals(9405834, received.get(received.size() - 1));
    }

    @Test
    public void cameraEventsTurnThePreviewAndSetTheSettings() {
        open();
        WificamStandIn.sendInt(66306);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, preview.degree);
        // 66820 makes the app send 9044106.
        WificamStandIn.sendInt(66820);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WificamStandIn.received().contains(9044106));

        // After this string the preview is back at 0 degrees. The popup and beauty bar then show
        // flash off, mirror off, size 5M, 3 for the first beauty item and 6 for buffing.
        WificamStandIn.sendString("seta,2,6,0,0,0,0,2,1,2,3,4,5,6");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, preview.degree);
        click(R.id.ib_pv_setting);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(R.drawable.flash_off, resId((ImageButton) content.findViewById(R.id.ib_flash)));
        assertEquals(R.drawable.mirror_off, resId((ImageButton) content.findViewById(R.id.ib_mirror)));
        assertEquals(R.drawable.size_5m, resId((ImageButton) content.findViewById(R.id.ib_size)));
        // Closes the popup before opening the beauty panel.
        click(R.id.ib_pv_setting);
        click(R.id.ib_beauty);
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.sb_beauty)).getProgress());
        click(R.id.ib_buffing);
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.sb_beauty)).getProgress());
    }

    @Test
    public void playbackOpensThePhotoGridAndBackLeavesUnlessCapturing() {
        open();
        click(R.id.ib_preview_playback);
        // Playback sends 852236, opens TellatoPhotoActivity and stops the stream, so a new
        // PreviewStream gets no frame.
        assertTrue(WificamStandIn.received().contains(852236));
        assertEquals(TellatoPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(new PreviewStream().getNextFrame());

        // A second screen. While its capture runs, back is refused with forbid_change and playback
        // does nothing.
        open();
        click(R.id.ib_preview_capture);
        activity.onBackPressed();
        assertEquals(string(R.string.forbid_change), ShadowToast.getTextOfLatestToast());
        click(R.id.ib_preview_playback);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleUntil(() -> activity.findViewById(R.id.ib_preview_capture).isEnabled());

        // Once the capture ends, back finishes the screen and the stream is stopped on the way
        // out.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(new PreviewStream().getNextFrame());
    }

    @Test
    public void playbackThatCannotGoOnKeepsThePreviewAndItsButtons() {
        // No card: the toast, no photo grid, and the live view runs on.
        open();
        WificamStandIn.setCardInserted(false);
        click(R.id.ib_preview_playback);
        assertEquals(string(R.string.playback_card_removed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clearing the drawable and waiting for a new bitmap proves frames keep arriving after the
        // refused playback.
        preview.setImageDrawable(null);
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);

        // The stream can't be stopped: the beauty button still answers afterwards.
        WificamStandIn.setCardInserted(true);
        ReflectionHelpers.setField(activity, "previewStream", CameraTestSupport.streamWithoutSession());
        click(R.id.ib_preview_playback);
        assertNull(shadowOf(activity).getNextStartedActivity());
        preview.setImageDrawable(null);
        idleUntil(() -> preview.getDrawable() instanceof BitmapDrawable);
        // The beauty panel still opens, so the failed stop left the buttons working.
        click(R.id.ib_beauty);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_beauty).getVisibility());
    }

    @Test
    public void captureNeedsACardWithRoom() {
        open();
        WificamStandIn.setCardInserted(false);
        click(R.id.ib_preview_capture);
        // With no card, capture toasts dialog_card_removed.
        assertEquals(string(R.string.dialog_card_removed), ShadowToast.getTextOfLatestToast());

        open();
        WificamStandIn.setCardInserted(true);
        WificamStandIn.setCardCapacity(0);
        click(R.id.ib_preview_capture);
        // With capacity 0, capture toasts dialog_card_full and no photo appears even after idling.
        assertEquals(string(R.string.dialog_card_full), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, photos());

        // The stream can't be stopped: no photo, and the capture button and live view come back.
        open();
        // 1 << 30 bytes is 1 GiB, enough room, so any failure below comes only from the stream.
        WificamStandIn.setCardCapacity(1L << 30);
        ReflectionHelpers.setField(activity, "previewStream", CameraTestSupport.streamWithoutSession());
        click(R.id.ib_preview_capture);
        preview.setImageDrawable(null);
        idleUntil(() -> activity.findViewById(R.id.ib_preview_capture).isEnabled() && preview.getDrawable() instanceof BitmapDrawable);
        assertEquals(0, photos());
    }
}
