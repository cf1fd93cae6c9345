/*
 * Runs UpdateActivity's check, download and upload against an UpdateServer serving a temporary
 * folder, with WificamStandIn as the camera. setUp stores V14A as the installed version and puts a
 * V15A .bin and .txt in the folder. The tests then click iv_start several times: the first click
 * checks, the dialog's OK downloads, and the next click uploads. Results come later than the
 * click, so tests wait with idleUntil for a dialog title, a toast or the session state. tearDown
 * stops the server and sets the screen's checking flag.
 */
package com.tellato.tellato;

import static com.tellato.tellato.CameraTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamStandIn;
import com.tellato.tellato.activity.AppStartToMainActivity;
import com.tellato.tellato.activity.SettingsActivity;
import com.tellato.tellato.activity.UpdateActivity;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Only the bytes matter: the tests compare them whole, use their length in a command value and
     * take their CRC32.
     */
    private static final byte[] FIRMWARE = "tellato firmware V15A, a few bytes of it".getBytes(StandardCharsets.UTF_8);
    private File folder;
    private UpdateServer server;
    private UpdateActivity update;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.freshCamera();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "fw_version", "tellato_V14A");
        folder = Files.createTempDirectory("fw").toFile();
        // The version comes from the file names: the check offers V15A and shows the .txt text as
        // the update detail.
        Files.write(new File(folder, "tellato_V15A.bin").toPath(), FIRMWARE);
        Files.write(new File(folder, "tellato_V15A.txt").toPath(), "Sharper pictures".getBytes(StandardCharsets.UTF_8));
        server = CameraTestSupport.updateServer(folder);
    }

    @After
    public void tearDown() throws Exception {
        CameraTestSupport.stopUpdateServer(server);
        if (update != null) {
            // Ends the screen's connection watch, which only a finished update or a lost camera stops.
            Field checking = UpdateActivity.class.getDeclaredField("checking");
            checking.setAccessible(true);
            checking.setBoolean(update, true);
        }
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns "" when there is no dialog or no title view, so idleUntil's comparisons stay false
     * instead of throwing.
     */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_title);
        return title == null ? "" : title.getText().toString();
    }

    private String text(int id) {
        return ((TextView) update.findViewById(id)).getText().toString();
    }

    /**
     * The controller is kept so a test can take the screen through pause, stop and destroy.
     */
    private ActivityController<UpdateActivity> screen;

    private void open() {
        screen = Robolectric.buildActivity(UpdateActivity.class).setup();
        update = screen.get();
    }

    /** Check, then download: the firmware is on the phone and the screen asks to join the camera. */
    private void checkAndDownload() {
        open();
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.fw_update).equals(dialogTitle()));
        // OK on the update dialog starts the download, and the wait ends at the dialog asking to
        // join the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> string(R.string.update_connect_fw).equals(dialogTitle()));
    }

    /**
     * The download is always saved under this fixed name, whatever the version.
     */
    private static File downloaded() {
        return new File(Environment.getExternalStorageDirectory(), "tellatoUpdate/TELLATO.bin");
    }

    @Test
    public void checkShowsTheNewVersionAndOffersTheDownload() {
        open();
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.fw_update).equals(dialogTitle()));
        assertEquals(string(R.string.camera_update_verssion).replace("$1$", "tellato_V15A"), text(R.id.tv_update_verssion));
        assertEquals("Sharper pictures", text(R.id.tv_update_detail));
        // Size is shown in megabytes to two decimals, so a few dozen bytes read as 0.00M.
        assertEquals(string(R.string.camera_update_size).replace("$1$", "0.00M"), text(R.id.tv_update_size));
        assertEquals(View.VISIBLE, update.findViewById(R.id.ll_update_info).getVisibility());
        // The check also records that an update is waiting.
        assertEquals(true, SharedPreferencesUtil.getData(update, "need_update_flag", false));
    }

    @Test
    public void checkWithTheNewestFirmwareSaysSo() throws Exception {
        // With only V14A on the server, the same as the installed version, the check offers
        // nothing; tv_start_update starts it just as iv_start does.
        new File(folder, "tellato_V15A.bin").delete();
        Files.write(new File(folder, "tellato_V14A.bin").toPath(), FIRMWARE);
        open();
        update.findViewById(R.id.tv_start_update).performClick();
        idleUntil(() -> string(R.string.update_newest).equals(dialogTitle()));
        assertEquals(false, SharedPreferencesUtil.getData(update, "need_update_flag", false));
    }

    @Test
    public void downloadSavesTheFirmwareAndAsksToJoinTheCamera() throws Exception {
        checkAndDownload();
        assertArrayEquals(FIRMWARE, Files.readAllBytes(downloaded().toPath()));
        assertEquals(R.drawable.step11, shadowOf(((ImageView) update.findViewById(R.id.iv_step1)).getDrawable()).getCreatedFromResId());
        assertEquals("tellato_V15A", SharedPreferencesUtil.getData(update, "cameraver", ""));
        assertEquals(downloaded().getPath(), SharedPreferencesUtil.getData(update, "update_file_path", ""));
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(FIRMWARE);
        // Only the low 16 bits of the CRC32 are stored, so the value lies between 0 and 65535.
        assertEquals((int) (crc.getValue() & 0xFFFF), SharedPreferencesUtil.getData(update, "crc", 0));
    }

    @Test
    public void uploadSendsTheFirmwareAndTheCameraInstallsIt() throws Exception {
        checkAndDownload();
        update.findViewById(R.id.iv_start).performClick();
        // A finished upload closes the session, which is what the test waits for.
        idleUntil(() -> !SDKSession.isSessionOK());
        // The camera's card holds the firmware as TELLATO.BRN, byte for byte.
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(WificamStandIn.card(), "TELLATO.BRN").toPath()));
        // The camera receives 0x900000 combined with the file length, then 0x910000, and 0xD901 is
        // the last value sent.
        assertTrue(WificamStandIn.received().contains(0x900000 | FIRMWARE.length));
        assertTrue(WificamStandIn.received().contains(0x910000));
        assertEquals(0xD901, WificamStandIn.received().get(WificamStandIn.received().size() - 1));
        // Fifty seconds of looper time run the install countdown through to the finished dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(string(R.string.update_finished_affirm), dialogTitle());
    }

    @Test
    public void leavingDuringTheInstallEndsItsCountdown() {
        checkAndDownload();
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> !SDKSession.isSessionOK());
        // The screen is destroyed before the countdown ends, so no finished dialog may appear
        // after it.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(string(R.string.update_finished_affirm).equals(dialogTitle()));
    }

    @Test
    public void aFailedUploadKeepsTheFirmwareAndALostCameraIsToldOnce() throws Exception {
        checkAndDownload();
        // The card holds a folder where the firmware must go.
        new File(WificamStandIn.card(), "TELLATO.BRN/x").mkdirs();
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload leaves the downloaded firmware on the phone.
        assertTrue(downloaded().exists());

        ShadowToast.reset();
        // With the camera out of reach, the lost-camera toast shows exactly once, even after
        // another 200 ms.
        WificamStandIn.setInReach(false);
        idleUntil(() -> string(R.string.disconnect_tellato_wif).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aCameraWithoutAVersionIsAskedToConnect() {
        WificamStandIn.setFirmwareVersion(null);
        open();
        update.findViewById(R.id.iv_start).performClick();
        // No idling here: a camera without a version gets the connect dialog on the click itself.
        assertEquals(string(R.string.update_connect_fw), dialogTitle());
    }

    @Test
    public void uploadStopsOnLowBatteryOrAFileTheCameraRejects() throws Exception {
        checkAndDownload();
        // At battery level 40 the upload stops with a low-power toast. At 100, a file with one
        // flipped bit is refused before 0xD901 is ever sent, and the session stays open.
        WificamStandIn.setBattery(40);
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.update_low_power).equals(ShadowToast.getTextOfLatestToast()));

        WificamStandIn.setBattery(100);
        byte[] corrupt = FIRMWARE.clone();
        corrupt[0] ^= 1;
        Files.write(downloaded().toPath(), corrupt);
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(WificamStandIn.received().contains(0xD901));
        assertTrue(SDKSession.isSessionOK());
    }

    @Test
    public void uploadStopsOnAFullCardAndLeavesNoDialog() {
        checkAndDownload();
        WificamStandIn.setCardCapacity(0);
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.update_low_space).equals(ShadowToast.getTextOfLatestToast()));
        // The full-card case ends with a toast, and no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noInternetOrAFailedDownloadIsSaid() throws Exception {
        // Pointing http.proxyPort at port 9 makes the check fail with the change-network dialog.
        // Pointing it at the server's port makes the next check pass.
        System.setProperty("http.proxyPort", "9");
        open();
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.update_change_network).equals(dialogTitle()));

        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        update.findViewById(R.id.iv_start).performClick();
        idleUntil(() -> string(R.string.fw_update).equals(dialogTitle()));
        // The file is removed after the check but before the download, so the download fails and
        // leaves no file behind.
        new File(folder, "tellato_V15A.bin").delete();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> string(R.string.update_download_failed).equals(dialogTitle()));
        assertFalse(downloaded().exists());
    }

    @Test
    public void aSavedUpdateIsMarkedOnTheConnectScreenAndInSettings() {
        // The stored flag alone, with no check run, shows the update mark on both the connect
        // screen and settings.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "need_update_flag", true);
        AppStartToMainActivity connect = Robolectric.buildActivity(AppStartToMainActivity.class).setup().get();
        assertEquals(View.VISIBLE, connect.findViewById(R.id.iv_update).getVisibility());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_update).getVisibility());
    }
}
