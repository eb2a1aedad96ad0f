/*
 * Runs the photo viewer on a photo stored on a camera. Before each test the local photo folder is
 * emptied, a NOVATEK CameraStandIn is started and UnifiedLink connects to it. After each test the
 * page, the link and the camera are shut down in that order. The test goes from
 * DeviceFileActivity's Photo tab to the viewer, downloads the shown photo into the local folder,
 * deletes it on the camera, and hands the viewer's result back to the file page.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelveren.android.corebase.unifiedlink.main.Recorder;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.standin.CameraStandIn;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.StorageConfig;

/** A camera photo opened from the camera files page, shown from the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowseCameraTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;
    private ActivityController<DeviceFileActivity> controller;

    @Before
    public void connect() throws Exception {
        PhotoBrowseActivityTest.localPhotos(); // no local copies of the camera's photos yet
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        Recorder<Boolean> connected = new Recorder<>();
        UnifiedLink.getInstance().connect(context, connected);
        // The connection result must be true before any test body runs.
        assertEquals(true, connected.await());
    }

    @After
    public void disconnect() {
        // controller stays null if a test stops before building the page, so only a page that was
        // built is torn down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        UnifiedLink.getInstance().disconnect(context);
        camera.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds, each idling the main looper and then sleeping 20 ms of real
        // time, about ten seconds in all. It fails with a message if the condition is still false
        // at the end.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @Test
    public void aCameraPhotoShowsAndIsDownloadedThenDeleted() throws Exception {
        controller = Robolectric.buildActivity(DeviceFileActivity.class).setup();
        DeviceFileActivity page = controller.get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = page.findViewById(R.id.tl_file_tabs);
        // The tab is chosen by its text rather than its index, and the list is then taken from
        // whichever pager page is current.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Photo".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        ViewPager2 pager = page.findViewById(R.id.viewpager_file);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView list = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem()).findViewById(R.id.recycler_file_list);
        // Row 1 is the one tapped below, so at least two rows must be present. The row count and
        // the camera's file count are kept as baselines for the checks after the delete.
        waitFor(() -> list.getChildCount() >= 2);
        int rows = list.getChildCount();
        int photosOnCard = camera.files().size();

        list.getChildAt(1).findViewById(R.id.cardview_filelist_dataitem_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        Activity browser = Robolectric.buildActivity(PhotoBrowseActivity.class, started.intent).setup().get();
        PhotoBrowseActivityTest.awaitPhoto(browser);
        String name = PhotoBrowseActivityTest.shownName(browser);
        // A camera photo offers download but not share, the reverse of a local photo.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.photo_browse_download).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.photo_browse_share).getVisibility());

        PhotoBrowseActivityTest.click(browser, R.id.photo_browse_download);
        // The folder was emptied in connect(), so a non-empty file with this name can only have
        // come from the download. The download button hiding is the sign that the download has
        // finished.
        File local = new File(StorageConfig.photoDirPath, name);
        waitFor(() -> browser.findViewById(R.id.photo_browse_download).getVisibility() == View.GONE);
        assertTrue(local.length() > 0);

        PhotoBrowseActivityTest.click(browser, R.id.photo_browse_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(browser::isFinishing);
        // The camera must lose exactly one file, and no remaining entry may contain the shown
        // name.
        assertEquals(photosOnCard - 1, camera.files().size());
        assertFalse(String.join(",", camera.files()).contains(name));

        // Handing the viewer's result to the file page must remove one row from its list.
        shadowOf(page).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(rows - 1, list.getChildCount());
    }
}
