/*
 * Drives SettingsActivity and WifiSettingActivity under Robolectric by clicking rows and buttons,
 * then checks the views, the toasts and the last value WificamStandIn received. Answers from the
 * camera are injected with WificamStandIn.sendInt or sendString and only reach the screens once
 * the main looper is idled. setUp calls CameraTestSupport.freshCamera and puts the static
 * currentPage back to the home page. A static field keeps its value across activity instances in
 * one process, so a page left open in one test would otherwise carry into the next.
 */
package com.tellato.tellato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.icatch.wificam.customer.WificamStandIn;
import com.tellato.tellato.activity.SettingsActivity;
import com.tellato.tellato.activity.UpdateActivity;
import com.tellato.tellato.activity.WifiSettingActivity;
import com.tellato.tellato.controller.sdkApi.CameraProperties;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds the screen from the latest openSettings call; the helpers always read this one.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        CameraTestSupport.freshCamera();
        // The open page is a static of the screen: a new screen starts on the home page.
        Field page = SettingsActivity.class.getDeclaredField("currentPage");
        // setAccessible lets the reflective write through whatever access the field has.
        page.setAccessible(true);
        // Passing a null target writes the static field; this throws if currentPage isn't a static
        // int.
        page.setInt(null, 1);
    }

    private void openSettings() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any click.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the newest value WificamStandIn recorded; it throws IndexOutOfBoundsException if
     * nothing was sent yet.
     */
    private static Object last() {
        List<Object> received = WificamStandIn.received();
        return received.get(received.size() - 1);
    }

    private static void event(int value) {
        // The camera's answer is queued on the main looper, and idling it runs the screen's
        // handling before any assert reads a view.
        WificamStandIn.sendInt(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void soundTogglesTellTheCamera() {
        openSettings();
        ToggleButton capture = (ToggleButton) settings.findViewById(R.id.tb_soundOnoff);
        ToggleButton button = (ToggleButton) settings.findViewById(R.id.tb_btnSoundOnoff);
        // The first click on the capture-sound toggle sends 0x8c018d and shows the success toast,
        // and clicks on each toggle alternate between two values.
        capture.performClick();
        assertEquals(0x8c018d, last());
        assertEquals(string(R.string.reset_success), ShadowToast.getTextOfLatestToast());
        capture.performClick();
        assertEquals(0x8c008c, last());
        button.performClick();
        assertEquals(0x8c0488, last());
        button.performClick();
        assertEquals(0x8c038f, last());

        event(0x0B010A);
        assertFalse(capture.isChecked());
        assertEquals(0x8c0589, last());
        assertFalse(WificamStandIn.received().subList(4, WificamStandIn.received().size()).contains(0x8c018d));

        // The camera's off while already off: the user's next off is still sent.
        event(0x0B010A);
        // The repeated off event must not swallow the next click: the off value and then the on
        // value still go out.
        capture.performClick();
        assertEquals(0x8c008c, last());
        capture.performClick();
        assertEquals(0x8c018d, last());
    }

    @Test
    public void aConnectionMadeAfterOpeningIsUsed() {
        // The session is missing when the screen opens and is prepared only afterwards. The clicks
        // below pass only if the screen reaches the camera through the session that exists at
        // click time.
        SDKSession.destroySession();
        openSettings();
        SDKSession.prepareSession();
        ((ToggleButton) settings.findViewById(R.id.tb_soundOnoff)).performClick();
        assertEquals(0x8c018d, last());
        settings.findViewById(R.id.ll_set_language).performClick();
        settings.findViewById(R.id.rl_language_english).performClick();
        assertEquals(0x8b0388, last());
    }

    @Test
    public void languagePageSetsTheCamerasLanguage() {
        openSettings();
        settings.findViewById(R.id.ll_set_language).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_set_language_detail).getVisibility());
        settings.findViewById(R.id.rl_language_english).performClick();
        List<Object> received = WificamStandIn.received();
        // Choosing English sends two values, in this order, as the last two received.
        assertEquals(List.of(0x8b008b, 0x8b0388), received.subList(received.size() - 2, received.size()));
        settings.findViewById(R.id.rl_language_complex).performClick();
        assertTrue(WificamStandIn.received().contains(0x8b0289));
        settings.findViewById(R.id.rb_language_simple).performClick();
        assertTrue(WificamStandIn.received().contains(0x8b018a));

        settings.findViewById(R.id.rl_language_english).performClick();
        // A camera event picks the simple language even though English was the last click, so the
        // radio buttons follow the camera.
        event(0x0A010B);
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_language_simple)).isChecked());
        assertFalse(((RadioButton) settings.findViewById(R.id.rb_language_english)).isChecked());

        // Back from a sub-page returns to the home page and leaves the activity running.
        settings.findViewById(R.id.ib_settings_back).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_setting_home).getVisibility());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void lightFrequencyPageSetsTheCamerasFrequency() {
        openSettings();
        assertEquals("50Hz", text(R.id.tv_light_frequency));
        settings.findViewById(R.id.ll_set_light_frequency).performClick();
        settings.findViewById(R.id.rl_frequency_60).performClick();
        // A new CameraProperties reads 1 after 60Hz is chosen; the home row shows the new value
        // only once the page is left.
        assertEquals(1, new CameraProperties().getCurrentLightFrequency());
        settings.findViewById(R.id.ib_settings_back).performClick();
        assertEquals("60Hz", text(R.id.tv_light_frequency));

        // A screen made again while the frequency page is open shows that page.
        settings.findViewById(R.id.ll_set_light_frequency).performClick();
        // A second screen built while the frequency page is open reopens that page through the
        // static currentPage, with 60Hz checked.
        openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_set_light_frequency_detail).getVisibility());
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_light_frequency_60Hz)).isChecked());
    }

    @Test
    public void aboutPageShowsVersionsAndTakesTheCamerasAnswers() {
        // The version is saved before the screen opens, so it is already stored when the about
        // page is filled.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "fw_version", "tellato_V14A");
        openSettings();
        settings.findViewById(R.id.ll_setting_about).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_set_about_detail).getVisibility());
        // The version strings carry a "$1$" placeholder, and the test builds the expected text
        // with the same replacement.
        assertEquals(string(R.string.set_app_version).replace("$1$", "1.0.0"), text(R.id.tv_app_version));
        assertEquals(string(R.string.set_tellato_version).replace("$1$", "tellato_V14A"), text(R.id.tv_tellato_version));

        // An answer is a prefix and a value split by a comma; "hdvs" fills the hardware-id row,
        // makes it visible and gets 0x970394 in reply.
        WificamStandIn.sendString("hdvs,T2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.set_tellato_hardid).replace("$1$", "T2"), text(R.id.tv_tellato_hardid));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_tellato_hardid).getVisibility());
        assertEquals(0x970394, last());
        WificamStandIn.sendString("srnb,SN123");
        shadowOf(Looper.getMainLooper()).idle();
        // The "srnb" answer shows on no view here; it is only stored under fw_sn.
        assertEquals("SN123", SharedPreferencesUtil.getData(settings, "fw_sn", ""));
    }

    @Test
    public void rowsOpenWifiAndUpdateScreensOnlyWhenTheyCan() {
        openSettings();
        settings.findViewById(R.id.ll_set_wifi).performClick();
        // getNextStartedActivity removes the intent it returns, so the later check sees only the
        // update screen's intent.
        assertEquals(WifiSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.ll_update_fw).performClick();
        // Without a saved fw_version, the firmware row only shows a toast.
        assertEquals(string(R.string.update_connect_fw), ShadowToast.getTextOfLatestToast());
        SharedPreferencesUtil.saveData(settings, "fw_version", "tellato_V14A");
        settings.findViewById(R.id.ll_update_fw).performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Once the camera is out of reach, each of the three rows only shows the disconnect toast.
        // The toasts are reset each time, so a click that shows nothing fails instead of passing
        // on an earlier toast.
        WificamStandIn.setInReach(false);
        for (int row : new int[]{R.id.ll_set_language, R.id.ll_set_light_frequency, R.id.ll_set_wifi}) {
            ShadowToast.reset();
            settings.findViewById(row).performClick();
            assertEquals(string(R.string.wifi_disconnect_notice), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_setting_home).getVisibility());
    }

    /**
     * The Wi-Fi screen, built separately from the settings screen by openWifi.
     */
    private WifiSettingActivity wifi;

    private void openWifi() {
        wifi = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
    }

    /**
     * Only fills a field; nothing is checked or sent until saveAndExpect clicks the save button.
     */
    private void save(int field, String value) {
        ((EditText) wifi.findViewById(field)).setText(value);
    }

    private void saveAndExpect(int toast) {
        wifi.findViewById(R.id.tv_setting_right).performClick();
        assertEquals(string(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiNameIsReadAndChecked() {
        openWifi();
        // Opening the screen sends 8520067 at once, before any answer comes.
        assertEquals(8520067, last());
        WificamStandIn.sendString("wfng,Cam,01");
        shadowOf(Looper.getMainLooper()).idle();
        // The value "Cam,01" keeps its own comma, so the name is split only at the first comma.
        assertEquals("Cam,01", ((TextView) wifi.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals(8585602, last());

        wifi.findViewById(R.id.ll_set_wifi_name).performClick();
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.ll_wifi_name_set).getVisibility());
        // Empty, 2-character and 13-character names are rejected, the current name gives "nothing
        // to change", and an 8-character new name is sent as "wfns," plus the name.
        saveAndExpect(R.string.wifi_set_empty);
        save(R.id.et_change_wifi_name, "ab");
        saveAndExpect(R.string.wifi_set_illage_error);
        save(R.id.et_change_wifi_name, "abcdefghijklm");
        saveAndExpect(R.string.wifi_set_illage_error);
        save(R.id.et_change_wifi_name, "Cam,01");
        saveAndExpect(R.string.wifi_set_nothing);
        save(R.id.et_change_wifi_name, "Tellato9");
        saveAndExpect(R.string.wifi_set_success);
        assertEquals("wfns,Tellato9", last());
    }

    @Test
    public void wifiPasswordNeedsTheOldOneAndTwoEqualNewOnes() {
        openWifi();
        // The camera reports the current password, and the old-password field must match it.
        WificamStandIn.sendString("wfpg,12345678");
        shadowOf(Looper.getMainLooper()).idle();
        wifi.findViewById(R.id.ll_set_wifi_password).performClick();
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.ll_wifi_password_set).getVisibility());

        save(R.id.et_old_password, "11111111");
        save(R.id.et_new_password, "87654321");
        save(R.id.et_new_password_repeat, "87654321");
        // The old password is checked first; only then does a repeat that differs by one digit
        // fail, and the third try sends "wfps," plus the new password.
        saveAndExpect(R.string.wifi_old_password_error);
        save(R.id.et_old_password, "12345678");
        save(R.id.et_new_password_repeat, "87654320");
        saveAndExpect(R.string.wifi_repeat_failed);
        save(R.id.et_new_password_repeat, "87654321");
        saveAndExpect(R.string.wifi_set_success);
        assertEquals("wfps,87654321", last());

        EditText old = (EditText) wifi.findViewById(R.id.et_old_password);
        // Each click on the eye button flips the old-password field between masked and plain text.
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);
        wifi.findViewById(R.id.ib_ds_old_password).performClick();
        assertFalse(old.getTransformationMethod() instanceof PasswordTransformationMethod);
        wifi.findViewById(R.id.ib_ds_old_password).performClick();
        assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
