/*
 * Drives AppStartToMainActivity in Robolectric against WificamStandIn. A test queues camera events
 * with sendInt or sendString, then lets the main looper or idleUntil run the screen's worker
 * threads. It then checks views, toasts, started activities, files in the phone's DCIM folder and
 * WificamStandIn.received(), the ordered list of values the app sent to the camera. Each test
 * starts from freshCamera with two photos in the card's 100MEDIA folder, so received() and
 * GlobalApp's sound flags begin the same every time. Some private fields are read or swapped by
 * name through ReflectionHelpers, so renaming them in the activity breaks these tests.
 */
package com.tellato.tellato;

import static com.tellato.tellato.CameraTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamStandIn;
import com.tellato.tellato.activity.AppStartToMainActivity;
import com.tellato.tellato.activity.NativeAlbumActivity;
import com.tellato.tellato.activity.PreviewActivity;
import com.tellato.tellato.activity.SettingsActivity;
import com.tellato.tellato.common.GlobalApp;
import com.tellato.tellato.controller.sdkApi.PreviewStream;
import com.tellato.tellato.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectScreenTest {
    /**
     * The phone's DCIM folder, where photos fetched from the card are saved under the folder and
     * file name joined by an underscore: 100MEDIA/SAM_0001.JPG becomes 100MEDIA_SAM_0001.JPG.
     */
    private File dcim;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.freshCamera();
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // These two are the photos the push tests ask for; SAM_0009, used in uploadErrorPaths, is
        // never put on the card.
        CameraTestSupport.photoOnCard("100MEDIA/SAM_0001.JPG");
        CameraTestSupport.photoOnCard("100MEDIA/SAM_0002.JPG");
    }

    private AppStartToMainActivity open() {
        // setup() runs create, start and resume, so the screen has finished start-up before the
        // test sends any event.
        return Robolectric.buildActivity(AppStartToMainActivity.class).setup().get();
    }

    private static String text(AppStartToMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The camera asks to push its photos: the list is fetched and the receive page shows. */
    private AppStartToMainActivity openReceivePage() {
        AppStartToMainActivity a = open();
        // 589833 starts the push. The page only counts as ready once the app has answered with
        // 8979083, the value later tests use to cut received() at the start of the exchange.
        WificamStandIn.sendInt(589833);
        // The fetch may finish on a worker thread, so a single idle() could return too early.
        // idleUntil steps frames until the page shows, or fails after 10 s.
        idleUntil(() -> a.findViewById(R.id.ll_recPage).getVisibility() == View.VISIBLE);
        assertTrue(WificamStandIn.received().contains(8979083));
        return a;
    }

    @Test
    public void startOpensSessionAsksSoundSavesFirmwareAndListens() {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The saved fw_ssid below carries the quotes that WifiInfo.getSSID puts around the name.
        shadowOf(wifi).setSSID("Tellato_01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Queued before the screen opens so it is waiting when start-up reads events. With it the
        // screen is in its upload state, which the taps below rely on.
        WificamStandIn.sendString("pvin,n");
        AppStartToMainActivity a = open();
        List<Object> received = WificamStandIn.received();
        // Index 0 is 9176457, the first value the app sends once the session is open.
        assertEquals(9176457, received.get(0));
        assertEquals("tellato_V14A", SharedPreferencesUtil.getData(context, "fw_version", ""));
        assertEquals("\"Tellato_01\"", SharedPreferencesUtil.getData(context, "fw_ssid", ""));

        // An upload runs: the settings and connect taps do nothing.
        a.findViewById(R.id.ib_to_settings).performClick();
        a.findViewById(R.id.rl_diamond).performClick();
        // No activity was started. The empty container shows that the diamond's pieces were not
        // laid out either.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());

        // Cleared first so only the screen's event handling can set it back. A true after 720907
        // proves the screen is listening.
        GlobalApp.isCaptureSoundOn = false;
        WificamStandIn.sendInt(720907);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalApp.isCaptureSoundOn);
    }

    @Test
    public void cameraOutOfReachToastsAndDoesNotListen() {
        WificamStandIn.setInReach(false);
        open();
        // With the camera unreachable at start, the screen toasts connect_tellato_failed and does
        // not listen afterwards.
        assertEquals(string(R.string.connect_tellato_failed), ShadowToast.getTextOfLatestToast());
        // Same check as the previous test with the opposite outcome: the flag stays false because
        // nothing handles 720907, even with the camera back in reach.
        GlobalApp.isCaptureSoundOn = false;
        WificamStandIn.setInReach(true);
        WificamStandIn.sendInt(720907);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalApp.isCaptureSoundOn);
    }

    @Test
    public void diamondShowsPiecesStopsEventsAndOpensPreview() {
        AppStartToMainActivity a = open();
        a.findViewById(R.id.rl_diamond).performClick();
        // The tap fills the container with 49 child views.
        assertEquals(49, ((ViewGroup) a.findViewById(R.id.container)).getChildCount());

        // After the diamond tap, events are no longer handled: the flag stays false although
        // 720907 arrives.
        GlobalApp.isCaptureSoundOn = false;
        WificamStandIn.sendInt(720907);
        // The screen moves on to PreviewActivity only after the clock is advanced, here by four
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(GlobalApp.isCaptureSoundOn);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void diamondWithoutNetworkToastsAndStays() {
        AppStartToMainActivity a = open();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, four seconds later the screen gives up with dialog_timeout and
        // starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.rl_diamond).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(string(R.string.dialog_timeout), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pushedPhotosAreSavedAndTheResultOpensTheAlbum() {
        AppStartToMainActivity a = openReceivePage();
        // Names two photos that are on the card. Both are saved and the result panel shows.
        WificamStandIn.sendString("upim,0002,001,100,SAM_0001,SAM_0002");
        idleUntil(() -> a.findViewById(R.id.rl_upload_result).getVisibility() == View.VISIBLE);

        assertTrue(new File(dcim, "100MEDIA_SAM_0001.JPG").isFile());
        assertTrue(new File(dcim, "100MEDIA_SAM_0002.JPG").isFile());
        List<Object> received = WificamStandIn.received();
        // From 8979083 onward the app sends 8978824 twice, once for each of the two photos, then
        // 8979338. subList drops the values sent during start-up.
        assertEquals(List.of(8979083, 8978824, 8978824, 8979338), received.subList(received.indexOf(8979083), received.size()));
        // The screen replaces the $1$ placeholder in upload_save_info with the saved count, 2
        // here.
        assertEquals(string(R.string.upload_save_info).replace("$1$", "2"), text(a, R.id.tv_upload_title));

        // The result text leads to the phone's album.
        a.findViewById(R.id.tv_upload_result).performClick();
        assertEquals(NativeAlbumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadAllSavesEveryMediaPhoto() throws Exception {
        // One more photo in a second numbered MEDIA folder and one in MISC, to show which folders
        // the download takes.
        CameraTestSupport.photoOnCard("101MEDIA/SAM_0003.JPG");
        CameraTestSupport.photoOnCard("MISC/SAM_0004.JPG");
        AppStartToMainActivity a = openReceivePage();
        // Unlike an upim string, 591116 names no photos. The screen still saves those in 100MEDIA
        // and 101MEDIA, and skips the one in MISC.
        WificamStandIn.sendInt(591116);
        idleUntil(() -> a.findViewById(R.id.rl_upload_result).getVisibility() == View.VISIBLE);
        assertTrue(new File(dcim, "100MEDIA_SAM_0001.JPG").isFile());
        assertTrue(new File(dcim, "100MEDIA_SAM_0002.JPG").isFile());
        assertTrue(new File(dcim, "101MEDIA_SAM_0003.JPG").isFile());
        assertFalse(new File(dcim, "MISC_SAM_0004.JPG").exists());
        assertTrue(WificamStandIn.received().contains(8979338));
    }

    @Test
    public void aFetchWhoseStreamCannotStartEndsAndALaterOneRuns() {
        AppStartToMainActivity a = open();
        // Kept so it can be put back later. The field names previewStream and upload_mode must
        // match the activity's fields.
        PreviewStream working = ReflectionHelpers.getField(a, "previewStream");
        ReflectionHelpers.setField(a, "previewStream", CameraTestSupport.streamWithoutSession());
        WificamStandIn.sendInt(589833);
        // upload_mode turning nonzero shows the fetch began; turning back to 0 shows it ended
        // despite the failed stream start, instead of hanging.
        idleUntil(() -> (int) ReflectionHelpers.getField(a, "upload_mode") != 0);
        idleUntil(() -> (int) ReflectionHelpers.getField(a, "upload_mode") == 0);

        // With the working stream back, a second 589833 must reach the receive page, so the failed
        // fetch left nothing blocked.
        ReflectionHelpers.setField(a, "previewStream", working);
        WificamStandIn.sendInt(589833);
        idleUntil(() -> a.findViewById(R.id.ll_recPage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void uploadErrorPaths() {
        // A push shorter than the header it needs is ignored.
        AppStartToMainActivity a = openReceivePage();
        WificamStandIn.sendString("upim,0002,001");
        // idle() is enough here because nothing should start.
        shadowOf(Looper.getMainLooper()).idle();

        // A name the camera doesn't have: none of one saved, and no photo acknowledged.
        WificamStandIn.sendString("upim,0001,001,100,SAM_0009");
        // upload_info_title with $1$ replaced by 0 saved and $2$ by 1 asked for.
        String none = string(R.string.upload_info_title).replace("$1$", "0").replace("$2$", "1");
        idleUntil(() -> none.equals(text(a, R.id.tv_upload_title)));
        List<Object> received = WificamStandIn.received();
        // The last value sent is still the 8979083 from opening the page, so no 8978824 followed.
        assertEquals(8979083, received.get(received.size() - 1));

        // The camera interrupts the idle receive page.
        AppStartToMainActivity b = openReceivePage();
        // A second activity b opens its own receive page. 590347, sent while that page is idle,
        // ends it with upload_interrupt_result in the result panel.
        WificamStandIn.sendInt(590347);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.upload_interrupt_result), text(b, R.id.tv_upload_result));
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_upload_result).getVisibility());
    }

    @Test
    public void aSecondPushAfterCloseIsSavedAsTheFirst() {
        AppStartToMainActivity a = openReceivePage();
        // One photo, SAM_0001, is saved and shown in the result panel before the page is closed.
        WificamStandIn.sendString("upim,0001,001,100,SAM_0001");
        idleUntil(() -> a.findViewById(R.id.rl_upload_result).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.ib_upload_close).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_homePage).getVisibility());

        WificamStandIn.sendInt(589833);
        idleUntil(() -> a.findViewById(R.id.ll_recPage).getVisibility() == View.VISIBLE);
        WificamStandIn.sendString("upim,0001,001,100,SAM_0002");
        // The wait is on the saved file rather than the panel, so the test does not depend on how
        // the first exchange left the result panel.
        idleUntil(() -> new File(dcim, "100MEDIA_SAM_0002.JPG").isFile());
        assertTrue(new File(dcim, "100MEDIA_SAM_0001.JPG").isFile());
    }

    @Test
    public void closingTheIdleReceivePageShowsTheFinishDialogAndReturnsHome() {
        AppStartToMainActivity a = openReceivePage();
        // Closing before any photo arrives sends 8979338 and asks for confirmation in a dialog
        // whose tv_close_info shows upload_cancel.
        a.findViewById(R.id.ib_upload_close).performClick();
        assertTrue(WificamStandIn.received().contains(8979338));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.upload_cancel), ((TextView) dialog.findViewById(R.id.tv_close_info)).getText().toString());
        // The dialog's OK swaps the receive page for the home page.
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_homePage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_recPage).getVisibility());
    }

    @Test
    public void cancelBeforeAnyUploadShowsDialogWhoseOkEndsAndStopsListening() {
        // With pvin,n the screen starts in its upload state, so settings taps are ignored until
        // the cancel below.
        WificamStandIn.sendString("pvin,n");
        AppStartToMainActivity a = open();
        // This 590347 comes before any receive page, so the screen shows an AlertDialog instead of
        // a result panel.
        WificamStandIn.sendInt(590347);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        dialog.findViewById(R.id.bt_ok).performClick();
        // OK sends 8979338 and ends event handling, so a later 720907 leaves the flag false.
        assertTrue(WificamStandIn.received().contains(8979338));
        GlobalApp.isCaptureSoundOn = false;
        WificamStandIn.sendInt(720907);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalApp.isCaptureSoundOn);

        // The upload has ended: the settings button works again.
        a.findViewById(R.id.ib_to_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraSoundEventsSetTheFlags() {
        // freshCamera set both flags true, so each change shows. 721162 clears the capture flag
        // and 720907 sets it again.
        open();
        WificamStandIn.sendInt(721162);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalApp.isCaptureSoundOn);
        WificamStandIn.sendInt(720907);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalApp.isCaptureSoundOn);
        // 721672 clears the button flag and also makes the app send 9175694; 721417 sets the flag
        // again.
        WificamStandIn.sendInt(721672);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalApp.isButtonSoundOn);
        assertTrue(WificamStandIn.received().contains(9175694));
        WificamStandIn.sendInt(721417);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalApp.isButtonSoundOn);
    }

    @Test
    public void savedPushUrlOpensInTheWebPageOnceAndClosesHome() {
        // A saved push_url makes the screen open its web page at start and load that URL.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "push_url", "http://updates.example/news");
        AppStartToMainActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_webPage).getVisibility());
        assertEquals("http://updates.example/news", shadowOf((android.webkit.WebView) a.findViewById(R.id.push_web)).getLastLoadedUrl());
        // The default "x" tells a missing key apart from the empty string. The screen stores ""
        // after showing the page, so the page opens only once.
        assertEquals("", SharedPreferencesUtil.getData(a, "push_url", "x"));
        a.findViewById(R.id.ib_web_close).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_homePage).getVisibility());

        // A second URL for a second screen, closed this time with the back key.
        SharedPreferencesUtil.saveData(a, "push_url", "http://updates.example/more");
        AppStartToMainActivity b = open();
        // Back while the web page shows closes it and shows home, instead of finishing the app as
        // on the home page.
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, b.findViewById(R.id.ll_webPage).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_homePage).getVisibility());
    }

    @Test
    public void settingsButtonOpensSettingsAndTellsTheCamera() {
        ActivityController<AppStartToMainActivity> screen = Robolectric.buildActivity(AppStartToMainActivity.class).setup();
        AppStartToMainActivity a = screen.get();
        a.findViewById(R.id.ib_to_settings).performClick();
        // Going to settings first sends 851981 to the camera.
        assertTrue(WificamStandIn.received().contains(851981));
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Back from settings, the camera's push is heard again.
        screen.pause().stop().restart().start().resume();
        WificamStandIn.sendInt(589833);
        idleUntil(() -> a.findViewById(R.id.ll_recPage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backOnTheHomePageFinishesTheApp() {
        AppStartToMainActivity a = open();
        // Back with the home page showing finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeKeyStartsTheWatchThatFinishesTheAppWhenTheCameraIsGone() throws Exception {
        // The broadcast Android sends when Home is pressed, with reason homekey. The screen
        // answers by starting a CheckWifiThread watch.
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        // A screen that goes ends its watch.
        ActivityController<AppStartToMainActivity> gone = Robolectric.buildActivity(AppStartToMainActivity.class).setup();
        gone.get().sendBroadcast(home);
        shadowOf(Looper.getMainLooper()).idle();
        // One broadcast starts exactly one watch, and destroying that screen ends it.
        assertEquals(1, watches());
        gone.pause().stop().destroy();
        assertEquals(0, watches());

        AppStartToMainActivity a = open();
        a.sendBroadcast(home);
        a.sendBroadcast(home);
        shadowOf(Looper.getMainLooper()).idle();
        // Two broadcasts to the same screen still leave one watch.
        assertEquals(1, watches());
        assertFalse(a.isFinishing());
        // Once the camera is out of reach, the watch must end by itself within the 3 s the loop
        // allows (300 × 10 ms), and the screen must then finish.
        WificamStandIn.setInReach(false);
        // The watch tells of the lost camera once and ends by itself.
        for (int i = 0; i < 300 && watches() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, watches());
        idleUntil(a::isFinishing);
    }

    /** The connection watches running now. */
    private static long watches() {
        // Counts live threads whose class name ends in BaseActivity$CheckWifiThread, so the count
        // drops to 0 if that inner class is renamed.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("BaseActivity$CheckWifiThread")).count();
    }
}
