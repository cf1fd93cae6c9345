/*
 * Robolectric tests of the photo grid (TellatoPhotoActivity) and the single view
 * (TellatoSingleActivity), run against the camera card that WificamStandIn keeps as a directory.
 * Each test starts with three photos in DCIM/100MEDIA. The tests drive the activities by clicking
 * views and confirming dialogs, then use idleUntil to wait for a toast, a count or a file, since
 * downloads, deletes and picture loading finish later. Results are checked on the card, in the
 * phone's DCIM folder, and in the activities' private fields read by reflection.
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
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.icatch.wificam.customer.WificamStandIn;
import com.icatch.wificam.customer.type.ICatchFile;
import com.tellato.tellato.activity.PreviewActivity;
import com.tellato.tellato.activity.TellatoPhotoActivity;
import com.tellato.tellato.activity.TellatoSingleActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class CameraPhotosTest {
    /**
     * Phone-side folder where downloads are expected, under the external storage Robolectric
     * provides.
     */
    private File dcim;
    /**
     * Set only by openSharePanel; it is null in every other test.
     */
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        // The single view blurs its background before every frame and so asks for the next one:
        // frames run only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        CameraTestSupport.freshCamera();
        // Mounted state so the app can write under external storage, where every download check
        // looks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        for (int i = 1; i <= 3; i++) {
            // i from 1 to 3 gives IMG_0001 to IMG_0003, with second argument 50, 60 and 70: the
            // widths the grid test checks.
            CameraTestSupport.photoOnCard("100MEDIA/IMG_000" + i + ".JPG", 40 + 10 * i);
        }
        // The app's own flow: the grid and the single view are reached from the preview.
        Robolectric.buildActivity(PreviewActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those where server is still null.
        CameraTestSupport.stopUpdateServer(server);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean onCard(String name) {
        return new File(WificamStandIn.card(), "DCIM/100MEDIA/" + name).exists();
    }

    private TellatoPhotoActivity openGrid(int photos) {
        TellatoPhotoActivity grid = Robolectric.buildActivity(TellatoPhotoActivity.class).setup().get();
        GridView view = (GridView) grid.findViewById(R.id.tellato_child_grid);
        // The adapter count alone is not enough: cell() reads laid-out children, so this also
        // waits until every photo has a cell.
        idleUntil(() -> view.getAdapter().getCount() == photos && view.getChildCount() == photos);
        return grid;
    }

    private static View cell(TellatoPhotoActivity grid, int position) {
        // getChildAt counts laid-out children, which match positions only because openGrid waited
        // until all cells existed.
        return ((GridView) grid.findViewById(R.id.tellato_child_grid)).getChildAt(position).findViewById(R.id.child_image);
    }

    /** Turns on select mode in the grid and taps the cells at those positions. */
    private static void select(TellatoPhotoActivity grid, int... positions) {
        grid.findViewById(R.id.tv_multile_select).performClick();
        for (int position : positions) {
            cell(grid, position).performClick();
        }
        // Advances the clock by one 16 ms frame so the count label and button states update while
        // the choreographer is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Taps download, confirms, and waits for the toast of that many saved and failed photos. */
    private static void downloadAndExpect(TellatoPhotoActivity grid, int saved, int failed) {
        grid.findViewById(R.id.ib_tellato_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm_down).performClick();
        // Fills the $1$ and $2$ placeholders: with 2 saved and 0 failed, the download_succeed text
        // gets 2 and 0 in their places.
        String done = string(R.string.download_succeed).replace("$1$", String.valueOf(saved)).replace("$2$", String.valueOf(failed));
        // The toast appears only after the download ends, so the test waits for its exact text.
        idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
    }

    private TellatoSingleActivity openSingle(int index) {
        // curIdx is the index of the photo the single view opens on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TellatoSingleActivity.class).putExtra("curIdx", index);
        TellatoSingleActivity single = Robolectric.buildActivity(TellatoSingleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return single;
    }

    @Test
    public void gridListsTheCardsPhotosWithTheirPictures() {
        TellatoPhotoActivity grid = openGrid(3);
        // Before any selection, the count label shows all 3 photos.
        assertEquals(string(R.string.tellato_selectCnt).replace("$1$", "3"), text(grid.getWindow().getDecorView(), R.id.tv_multile_count));
        // Each cell shows its own photo: IMG_0001 is 50 px wide, IMG_0002 60, IMG_0003 70.
        idleUntil(() -> {
            for (int i = 0; i < 3; i++) {
                Drawable picture = ((ImageView) cell(grid, i)).getDrawable();
                // Pictures load later, so a cell that has no bitmap yet, or one of the wrong
                // width, means wait and look again.
                if (!(picture instanceof BitmapDrawable) || ((BitmapDrawable) picture).getBitmap().getWidth() != 50 + 10 * i) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void selectedPhotosDownloadToThePhone() {
        TellatoPhotoActivity grid = openGrid(3);
        // Positions 0 and 2 are IMG_0001 and IMG_0003; IMG_0002 stays unselected.
        select(grid, 0, 2);
        assertEquals(string(R.string.tellato_selectCnt).replace("$1$", "2"), text(grid.getWindow().getDecorView(), R.id.tv_multile_count));
        assertTrue(grid.findViewById(R.id.ib_tellato_download).isEnabled());
        assertTrue(grid.findViewById(R.id.ib_tellato_delete).isEnabled());

        grid.findViewById(R.id.ib_tellato_download).performClick();
        Dialog affirm = ShadowDialog.getLatestDialog();
        // The confirm dialog states how many files will be downloaded.
        assertEquals(string(R.string.download_file_total).replace("$1$", "2"), text(affirm.getWindow().getDecorView(), R.id.tv_file_total));
        affirm.findViewById(R.id.tv_affirm_down).performClick();
        String done = string(R.string.download_succeed).replace("$1$", "2").replace("$2$", "0");
        idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Saved names join folder and file with an underscore, directly in DCIM:
        // 100MEDIA/IMG_0001.JPG becomes 100MEDIA_IMG_0001.JPG.
        assertTrue(new File(dcim, "100MEDIA_IMG_0001.JPG").isFile());
        assertTrue(new File(dcim, "100MEDIA_IMG_0003.JPG").isFile());
        assertFalse(new File(dcim, "100MEDIA_IMG_0002.JPG").exists());
    }

    @Test
    public void aPhotoRightInDcimDownloadsToo() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Clears the three setUp photos so the grid lists only the one added next.
            new File(WificamStandIn.card(), "DCIM/100MEDIA/IMG_000" + i + ".JPG").delete();
        }
        // The path has no folder part, unlike the setUp photos.
        CameraTestSupport.photoOnCard("IMG_0009.JPG");
        TellatoPhotoActivity grid = openGrid(1);
        select(grid, 0);
        downloadAndExpect(grid, 1, 0);
    }

    @Test
    public void aSelectedPhotoGoneFromTheCardCountsAsFailed() {
        TellatoPhotoActivity grid = openGrid(3);
        select(grid, 0, 2);
        // Removed after the grid listed it and it was selected, so the app still tries it: one
        // saved, one failed.
        new File(WificamStandIn.card(), "DCIM/100MEDIA/IMG_0003.JPG").delete();
        downloadAndExpect(grid, 1, 1);
    }

    @Test
    public void selectedPhotosAreDeletedFromTheCamera() {
        TellatoPhotoActivity grid = openGrid(3);
        // Selects IMG_0001 and IMG_0002, leaving IMG_0003.
        select(grid, 0, 1);
        grid.findViewById(R.id.ib_tellato_delete).performClick();
        Dialog affirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.delete_affirm_text).replace("$1$", "2"), text(affirm.getWindow().getDecorView(), R.id.tv_delete_info));
        affirm.findViewById(R.id.tv_affirm_delete).performClick();
        GridView view = (GridView) grid.findViewById(R.id.tellato_child_grid);
        idleUntil(() -> view.getAdapter().getCount() == 1);
        assertFalse(onCard("IMG_0001.JPG"));
        assertFalse(onCard("IMG_0002.JPG"));
        assertTrue(onCard("IMG_0003.JPG"));
        assertEquals(string(R.string.delete_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOpensTheSingleViewAndBackWalksToGridAndPreview() {
        TellatoPhotoActivity grid = openGrid(3);
        // Outside select mode, a tap opens the photo instead of selecting it.
        cell(grid, 1).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(TellatoSingleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("curIdx", -1));

        // Robolectric only records started intents, so the single view is built here with the same
        // index.
        TellatoSingleActivity single = openSingle(1);
        single.onBackPressed();
        // Back from the single view starts the grid and finishes itself; back from the grid does
        // the same toward the preview.
        assertEquals(TellatoPhotoActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
        assertTrue(single.isFinishing());

        grid.onBackPressed();
        assertEquals(PreviewActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertTrue(grid.isFinishing());
    }

    @Test
    public void singleViewPagesDownloadsAndDeletes() throws Exception {
        TellatoSingleActivity single = openSingle(1);
        TellatoViewPager pager = (TellatoViewPager) single.findViewById(R.id.tellato_single_viewpager);
        // Index 1 is the second page, so the label reads 2 of 3: $1$ is the 1-based position and
        // $2$ the photo count.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(string(R.string.tellato_single_count).replace("$1$", "2").replace("$2$", "3"), text(single.getWindow().getDecorView(), R.id.tv_tellato_single_count));

        single.findViewById(R.id.ib_tellato_single_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm_down).performClick();
        // Private progress bar read by reflection; it must be attached and visible while the
        // download runs.
        ProgressBar busy = ReflectionHelpers.getField(single, "ingBar");
        assertTrue(busy.getParent() != null && busy.getVisibility() == View.VISIBLE);
        idleUntil(() -> string(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
        // The single view saves under the plain file name, without the folder prefix the grid
        // uses.
        assertTrue(new File(dcim, "IMG_0002.JPG").isFile());
        assertEquals(View.GONE, busy.getVisibility());
        // The download's progress ticks end with it.
        Handler photos = ReflectionHelpers.getField(single, "photoHandler");
        // Real time passes without idling the main looper. hasMessages only inspects the queue, so
        // a tick posted during this second would still be found.
        Thread.sleep(1200);
        assertFalse(photos.hasMessages(5));

        // A swipe while the camera deletes: the deleted photo leaves the list, not the one shown.
        single.findViewById(R.id.ib_tellato_single_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm_delete).performClick();
        // The loop ends as soon as the file leaves the card, and the swipe below happens before
        // the main looper runs again. The app therefore handles the finished delete while page 2
        // is shown.
        while (onCard("IMG_0002.JPG")) {
            Thread.sleep(10);
        }
        pager.setCurrentItem(2);
        idleUntil(() -> pager.getAdapter().getCount() == 2);
        List<ICatchFile> list = ReflectionHelpers.getField(single, "imageList");
        // The list was IMG_0001, IMG_0002, IMG_0003; removing index 1 leaves IMG_0003 at index 1.
        assertEquals("IMG_0003.JPG", list.get(1).getFileName());
        for (int left = 2; left > 0; left--) {
            single.findViewById(R.id.ib_tellato_single_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm_delete).performClick();
            // A copy of left, because the lambda needs an effectively final variable; with 2 left
            // the wait is for 1, then for 0.
            int expected = left - 1;
            idleUntil(() -> pager.getAdapter().getCount() == expected);
        }
        // Deleting the last photo closes the single view.
        assertTrue(single.isFinishing());
        assertFalse(onCard("IMG_0001.JPG"));
        assertFalse(onCard("IMG_0003.JPG"));
    }

    @Test
    public void singleViewDownloadOfAPhotoGoneFromTheCardSaysItFailed() {
        TellatoSingleActivity single = openSingle(0);
        // Deleted after the view opened, so the view still shows the photo and tries to download
        // it.
        new File(WificamStandIn.card(), "DCIM/100MEDIA/IMG_0001.JPG").delete();
        single.findViewById(R.id.ib_tellato_single_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_affirm_down).performClick();
        idleUntil(() -> string(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private TellatoSingleActivity openSharePanel() throws Exception {
        // The share first checks the internet. The check passes with this server running;
        // shareWithoutInternetAsksToChangeNetwork runs without one.
        server = CameraTestSupport.updateServer(Files.createTempDirectory("fw").toFile());
        TellatoSingleActivity single = openSingle(0);
        single.findViewById(R.id.ib_tellato_single_share).performClick();
        idleUntil(() -> single.findViewById(R.id.rl_share).getVisibility() == View.VISIBLE);
        // The share copies the shown photo to DCIM as tellatoShare.JPG before the panel opens.
        assertTrue(new File(dcim, "tellatoShare.JPG").isFile());
        return single;
    }

    @Test
    public void shareCopiesThePhotoAndSharesIt() throws Exception {
        TellatoSingleActivity single = openSharePanel();
        single.findViewById(R.id.ib_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Here the ib_wechat button only shows a toast saying its client is missing.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(string(R.string.no_wechat_client)));
        for (int id : new int[]{R.id.ib_sina, R.id.ib_qq, R.id.ib_qzone}) {
            // Cleared before each click so a success toast from the previous button cannot pass
            // the next check.
            ShadowToast.reset();
            single.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
        }
        single.findViewById(R.id.ib_share_close).performClick();
        Dialog reconnect = ShadowDialog.getLatestDialog();
        // Closing the panel opens a dialog whose tv_ok reads yes.
        assertEquals(string(R.string.yes), text(reconnect.getWindow().getDecorView(), R.id.tv_ok));
    }

    @Test
    public void shareWithoutInternetAsksToChangeNetwork() {
        TellatoSingleActivity single = openSingle(0);
        single.findViewById(R.id.ib_tellato_single_share).performClick();
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog appears only after the internet check, so the test waits until the latest
            // dialog has a tv_title.
            return d != null && d.findViewById(R.id.tv_title) != null;
        });
        assertEquals(string(R.string.network_err_inte), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        // Without internet, the share panel never opens.
        assertEquals(View.GONE, single.findViewById(R.id.rl_share).getVisibility());
    }

    @Test
    public void cameraOutOfReachReconnectsFirst() {
        TellatoSingleActivity single = openSingle(0);
        WificamStandIn.setInReach(false);
        single.findViewById(R.id.ib_tellato_single_back).performClick();
        // With the camera out of reach, back first asks to reconnect and keeps the view open.
        assertEquals(string(R.string.is_reconnect), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipTextView));
        assertFalse(single.isFinishing());
        WificamStandIn.setInReach(true);
        // Once the camera is back in reach, the reconnect ends with a success toast.
        idleUntil(() -> string(R.string.reconnect_success).equals(ShadowToast.getTextOfLatestToast()));

        single.findViewById(R.id.ib_tellato_single_preview).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedReconnectEndsThere() {
        TellatoSingleActivity single = openSingle(0);
        WificamStandIn.setInReach(false);
        single.findViewById(R.id.ib_tellato_single_back).performClick();
        // This time the reconnect fails while the camera is away, shown by the disconnect toast.
        idleUntil(() -> string(R.string.disconnect_tellato_wif).equals(ShadowToast.getTextOfLatestToast()));
        WificamStandIn.setInReach(true);
        long later = System.currentTimeMillis() + 1000;
        // Idles for a real second with the camera back in reach; any further reconnect would have
        // replaced this toast.
        idleUntil(() -> System.currentTimeMillis() > later);
        assertEquals(string(R.string.disconnect_tellato_wif), ShadowToast.getTextOfLatestToast());
    }
}
