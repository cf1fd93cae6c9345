/*
 * Tests NativeAlbumActivity and NativeImagePagerActivity over three JPEGs written straight into
 * the phone's DCIM folder, under the names the connect screen gives saved photos. The photos are
 * 100, 200 and 300 px wide, so shownWidth can tell which file the visible page holds. The pager is
 * opened with an intent carrying the path list and start index, the same extras the album sends.
 * The share tests depend on whether an update server runs, and tearDown resets the proxy port
 * after each test, passing null when none was started.
 */
package com.tellato.tellato;

import static com.tellato.tellato.CameraTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamStandIn;
import com.tellato.tellato.activity.NativeAlbumActivity;
import com.tellato.tellato.activity.NativeImagePagerActivity;
import com.tellato.tellato.controller.sdkApi.SDKSession;
import com.tellato.tellato.views.TellatoViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {
    /**
     * Paths of the three photos in the order written, SAM_0001 to SAM_0003. Tests compare it with
     * the album's list and hand it, or a changed copy, to the pager.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // The pager blurs its background before every frame: frames run as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        CameraTestSupport.freshCamera();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // Three photos the camera pushed, each of its own width, so a page shows which file it holds.
        for (int i = 1; i <= 3; i++) {
            File photo = new File(dcim, "100MEDIA_SAM_000" + i + ".JPG");
            ImageIO.write(new BufferedImage(100 * i, 50, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            paths.add(photo.getPath());
        }
        // A one-byte non-photo file in the same folder; the album's count of 3 shows it is left
        // out.
        Files.write(new File(dcim, "notes.txt").toPath(), new byte[]{1});
    }

    @After
    public void tearDown() {
        CameraTestSupport.stopUpdateServer(server);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private NativeImagePagerActivity openPager(ArrayList<String> list, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeImagePagerActivity.class)
                .putStringArrayListExtra(NativeImagePagerActivity.EXTRA_IMAGE_URLS, list)
                .putExtra(NativeImagePagerActivity.EXTRA_IMAGE_INDEX, index);
        NativeImagePagerActivity pager = Robolectric.buildActivity(NativeImagePagerActivity.class, intent).setup().get();
        // With the Choreographer paused, this one 16 ms frame from idleUntil lets the pager lay
        // out and draw its first page before the test reads it.
        idleUntil(() -> true);
        return pager;
    }

    /** The width of the picture on the page shown. */
    private static int shownWidth(NativeImagePagerActivity pager) {
        TellatoViewPager view = (TellatoViewPager) pager.findViewById(R.id.vp_native_pager);
        for (int i = 0; i < view.getChildCount(); i++) {
            View page = view.getChildAt(i);
            // The page shown is the child whose left edge equals the pager's scroll offset. If no
            // child lines up, for example in mid-scroll, the result is -1.
            if (page.getLeft() == view.getScrollX()) {
                return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.native_image)).getDrawable()).getBitmap().getWidth();
            }
        }
        return -1;
    }

    @Test
    public void albumListsThePhotosAndATapOpensThePager() {
        NativeAlbumActivity album = Robolectric.buildActivity(NativeAlbumActivity.class).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.native_child_grid);
        assertEquals(3, grid.getAdapter().getCount());
        // Items are file paths; position 1 is SAM_0002.
        assertEquals(paths.get(1), grid.getAdapter().getItem(1));

        // Tapping position 1 hands the pager the whole list plus index 1, not just the tapped
        // photo.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(NativeImagePagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(paths, open.getStringArrayListExtra(NativeImagePagerActivity.EXTRA_IMAGE_URLS));
        assertEquals(1, open.getIntExtra(NativeImagePagerActivity.EXTRA_IMAGE_INDEX, -1));

        album.findViewById(R.id.ib_album_back).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void pagerShowsEachPhotoAndBackReconnectsWhenTheCameraIsGone() {
        NativeImagePagerActivity pager = openPager(paths, 1);
        // Index 1 is SAM_0002 at 200 px. Moving to index 2 without animation shows SAM_0003 at 300
        // px.
        assertEquals(200, shownWidth(pager));
        ((TellatoViewPager) pager.findViewById(R.id.vp_native_pager)).setCurrentItem(2, false);
        idleUntil(() -> shownWidth(pager) == 300);

        // With the camera unreachable, back shows the is_reconnect dialog and stays. Once the
        // camera is back, a reconnect_success toast follows and the next back finishes the pager.
        WificamStandIn.setInReach(false);
        pager.onBackPressed();
        assertEquals(string(R.string.is_reconnect), dialogText(R.id.tipTextView));
        assertFalse(pager.isFinishing());
        WificamStandIn.setInReach(true);
        idleUntil(() -> string(R.string.reconnect_success).equals(ShadowToast.getTextOfLatestToast()));
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
    }

    @Test
    public void shareSendsThePhotoOnThePageShown() throws Exception {
        // Points the app's requests at a running server on a temporary folder, so the share finds
        // a network.
        server = CameraTestSupport.updateServer(Files.createTempDirectory("fw").toFile());
        // The first path names no file, so only the page shown, index 1, points at a real photo.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(paths.get(0) + ".missing", paths.get(1)));
        NativeImagePagerActivity pager = openPager(list, 1);
        pager.findViewById(R.id.ib_native_single_share).performClick();
        idleUntil(() -> pager.findViewById(R.id.rl_share).getVisibility() == View.VISIBLE);

        // WeChat has no client here, so its button toasts no_wechat_client; the other three toast
        // share_success.
        pager.findViewById(R.id.ib_wechat).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(string(R.string.no_wechat_client)));
        for (int id : new int[]{R.id.ib_sina, R.id.ib_qq, R.id.ib_qzone}) {
            // Cleared so each wait sees a new toast rather than the previous one.
            ShadowToast.reset();
            pager.findViewById(id).performClick();
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareWithoutInternetOffersToLeaveTheCameraForWifiSettings() {
        // No update server is started here, so the share shows network_err_inte instead of the
        // share panel.
        NativeImagePagerActivity pager = openPager(paths, 0);
        pager.findViewById(R.id.ib_native_single_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        assertEquals(string(R.string.network_err_inte), dialogText(R.id.tv_title));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK leads to the Wi-Fi settings and closes the camera session, so isSessionOK then
        // returns false.
        dialog.findViewById(R.id.tv_ok).performClick();
        idleUntil(() -> {
            Intent next = shadowOf(pager).peekNextStartedActivity();
            return next != null && Settings.ACTION_WIFI_SETTINGS.equals(next.getAction());
        });
        assertFalse(SDKSession.isSessionOK());
    }
}
