/*
 * Tests DeviceFileActivity against a camera from CameraStandIn that UnifiedLink connects to before
 * each test. The Before method blocks until the connection observable terminates; the After method
 * destroys any open page, disconnects, stops the camera and empties the local folders. open()
 * builds the activity in work mode 2 and stores the page container and the controller. The helpers
 * currentList, cards, click and select search inside that container, so open() has to run before
 * any of them. Downloads are checked by comparing the saved bytes with the files in
 * camera.filesDir(), and pause, cancel and missing-file cases are checked by their effect on the
 * local folders.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.standin.CameraStandIn;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.DisposableObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.StorageConfig;

/**
 * The camera files page against the camera stand-in: folders, thumbnails, download with progress,
 * pause and resume, cancel and delete.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceFileActivityTest {
    /**
     * Started fresh in connect() and stopped in disconnect().
     */
    private CameraStandIn camera;
    /**
     * The page container of the most recently opened activity; null until open() runs.
     */
    private View page;
    /**
     * Null until open() runs; disconnect() only tears down the last controller assigned here.
     */
    private ActivityController<DeviceFileActivity> controller;

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 s, idling the main looper every 20 ms so that results posted from
        // background threads can reach the views.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the final check, before the assertion decides.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @Before
    public void connect() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        // Slot 0 becomes true once the observable terminates, by completion or by error; slot 1
        // holds the last value passed to onNext. An array is used because the anonymous observer
        // can only write to an effectively final local.
        boolean[] done = new boolean[2];
        UnifiedLink.getInstance().connect(RuntimeEnvironment.getApplication(), new DisposableObserver<Boolean>() {
            @Override public void onNext(Boolean connected) { done[1] = connected; }
            @Override public void onError(Throwable e) { done[0] = true; }
            @Override public void onComplete() { done[0] = true; }
        });
        // Waits for termination rather than for the first value, so a late error still counts as
        // finished.
        waitFor(() -> done[0]);
        // Fails if the stream ended with an error and no true value, or if its last value was
        // false.
        assertTrue(done[1]);
        // Clears local copies left by earlier tests; otherwise files would already show as
        // downloaded.
        FileManagerLocalTest.clearFolders();
    }

    @After
    public void disconnect() {
        // the file bus is process-wide: a page left open would answer the next test's messages
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        UnifiedLink.getInstance().disconnect(RuntimeEnvironment.getApplication());
        camera.stop();
        FileManagerLocalTest.clearFolders();
    }

    private DeviceFileActivity open() {
        controller = Robolectric.buildActivity(DeviceFileActivity.class,
                new Intent().putExtra("extra_target_work_mode", 2)).setup();
        DeviceFileActivity activity = controller.get();
        page = activity.findViewById(R.id.fl_device_file_page_container);
        return activity;
    }

    private RecyclerView currentList() {
        ViewPager2 pager = page.findViewById(R.id.viewpager_file);
        // The only child of ViewPager2 is its internal RecyclerView; the page at the current item
        // is found by its position in that view.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        return pages.getLayoutManager().findViewByPosition(pager.getCurrentItem()).findViewById(R.id.recycler_file_list);
    }

    /**
     * Counts data cards only, because header rows in the list have no card container.
     */
    private static int cards(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // If the view is not found, the row is a header and is not counted.
            if (list.getChildAt(i).findViewById(R.id.cardview_filelist_dataitem_container) != null) n++;
        }
        return n;
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // the footer drops a click that comes within 500 ms of the one before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void select(RecyclerView list, int position) {
        // The position is a child index that includes header rows, so with one date header on top,
        // index 1 is the first card.
        list.getChildAt(position).findViewById(R.id.cardview_filelist_dataitem_container).performClick();
    }

    @Test
    public void listsFoldersAsTabsWithThumbnailsAndDownloadsIntoTheLocalFolders() throws Exception {
        open();
        TabLayout tabs = page.findViewById(R.id.tl_file_tabs);
        // One tab per folder of the camera, in the order checked below.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Video", tabs.getTabAt(0).getText().toString());
        assertEquals("Photo", tabs.getTabAt(1).getText().toString());
        assertEquals("Emergency", tabs.getTabAt(2).getText().toString());
        RecyclerView videos = currentList();
        // The camera starts out with two videos.
        waitFor(() -> cards(videos) == 2);

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = currentList();
        waitFor(() -> cards(photos) == 2);
        View card = photos.getChildAt(1);
        // Thumbnails load asynchronously; the placeholder stays until a decoded bitmap replaces
        // it.
        waitFor(() -> ((android.widget.ImageView) card.findViewById(R.id.iv_filelist_dataitem_thumb)).getDrawable() instanceof BitmapDrawable);
        // The downloaded marker is hidden before the download.
        assertEquals(View.GONE, card.findViewById(R.id.iv_downloaded).getVisibility());

        click(R.id.cb_file_header_edit);
        click(R.id.rl_file_footer_all);
        click(R.id.rl_file_footer_download);
        CheckBox edit = page.findViewById(R.id.cb_file_header_edit);
        // Edit mode is switched off once the download finishes, so this is the sign that the
        // download is done.
        waitFor(() -> !edit.isChecked());
        for (String name : new String[]{"2024_0102_031105.JPG", "2024_0102_031205.JPG"}) {
            // Each saved photo must match the camera's copy byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(camera.filesDir(), "CARDV/PHOTO/" + name).toPath()),
                    Files.readAllBytes(new File(StorageConfig.photoDirPath, name).toPath()));
        }
        // After the download the same card shows the downloaded marker.
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.iv_downloaded).getVisibility());

        // already downloaded: nothing to do
        click(R.id.cb_file_header_edit);
        click(R.id.rl_file_footer_all);
        click(R.id.rl_file_footer_download);
        // Files that are already downloaded start no new download; the page only shows a toast.
        assertEquals("The selected files are already downloaded", ShadowToast.getTextOfLatestToast());
    }

    /** A 16 MiB clip, newest on the card so it is the first video card; the download dialog for it. */
    private Dialog startBigDownload(byte[] data) throws Exception {
        // Added before open() so it is in the first listing, which makes three videos.
        Files.write(new File(camera.filesDir(), "CARDV/MOVIE/2024_0102_031500.MP4").toPath(), data);
        open();
        RecyclerView videos = currentList();
        waitFor(() -> cards(videos) == 3);
        click(R.id.cb_file_header_edit);
        // Index 1 is the first card below the date header.
        select(videos, 1);
        // The download dialog is shown as part of this click, so it is read straight after with no
        // idle.
        page.findViewById(R.id.rl_file_footer_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The download is written to a .tmp file next to the final name until it completes.
        File tmp = new File(StorageConfig.videoDirPath, "2024_0102_031500.MP4.tmp");
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s, without idling the looper, for the first bytes to land, so the caller
        // gets a dialog with the transfer in progress.
        while (tmp.length() == 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return dialog;
    }

    @Test
    public void pauseAndResumeContinueFromTheSavedOffset() throws Exception {
        // 16 << 20 is 16,777,216 bytes. The fixed seed makes the content the same on every run,
        // and random bytes expose data written at the wrong offset.
        byte[] data = new byte[16 << 20];
        new Random(7).nextBytes(data);
        Dialog dialog = startBigDownload(data);
        // The first click pauses every download; the second click, further down, resumes them.
        dialog.findViewById(R.id.btn_download_pause_all).performClick();
        RecyclerView rows = dialog.findViewById(R.id.rv_download_list);
        // The row's control button switching to the start icon shows that the task is paused.
        waitFor(() -> rows.getChildCount() == 1 && shadowOf(rows.getChildAt(0).findViewById(R.id.btn_download_ctrl)
                .getBackground()).getCreatedFromResId() == R.mipmap.ic_download_start);
        // The size text ends with the total, since 16,777,216 bytes is 16.0M.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_download_size)).getText().toString().endsWith("/16.0M"));
        File tmp = new File(StorageConfig.videoDirPath, "2024_0102_031500.MP4.tmp");
        // The pause took effect partway: some bytes are on disk, but not all of them.
        assertTrue(tmp.length() > 0 && tmp.length() < data.length);
        // mark the part already on disk: a resume asks the camera only for the rest
        try (RandomAccessFile file = new RandomAccessFile(tmp, "rw")) {
            // write(int) stores the low 8 bits at offset 0. ~data[0] differs from data[0] in every
            // bit, so the marker survives only if the resume does not fetch byte 0 again.
            file.write(~data[0]);
        }
        dialog.findViewById(R.id.btn_download_pause_all).performClick();
        waitFor(() -> !dialog.isShowing());
        byte[] got = Files.readAllBytes(new File(StorageConfig.videoDirPath, "2024_0102_031500.MP4").toPath());
        // Cast to byte because ~data[0] is an int.
        assertEquals((byte) ~data[0], got[0]);
        got[0] = data[0];
        // With byte 0 put back, the whole file must equal the source, which proves the resumed
        // part was appended at the right offset.
        assertArrayEquals(data, got);
        // The .tmp file no longer exists once the download has completed.
        assertFalse(tmp.exists());
    }

    @Test
    public void cancelRemovesThePartialFile() throws Exception {
        // All-zero content is enough here because only the files that remain are checked.
        Dialog dialog = startBigDownload(new byte[16 << 20]);
        // Cancelling every download closes the dialog and leaves edit mode.
        dialog.findViewById(R.id.btn_download_cancel_all).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(((CheckBox) page.findViewById(R.id.cb_file_header_edit)).isChecked());
        String[] left = new File(StorageConfig.videoDirPath).list();
        // Neither the partial .tmp file nor a finished file is left in the folder.
        assertEquals(0, left.length);
    }

    @Test
    public void aFileGoneFromTheCameraFailsAndIsNotWritten() throws Exception {
        open();
        ((TabLayout) page.findViewById(R.id.tl_file_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = currentList();
        waitFor(() -> cards(photos) == 2);
        // Removed from the camera after the list has loaded, so the page still offers the file.
        assertTrue(new File(camera.filesDir(), "CARDV/PHOTO/2024_0102_031105.JPG").delete());
        click(R.id.cb_file_header_edit);
        click(R.id.rl_file_footer_all);
        click(R.id.rl_file_footer_download);
        // The download fails and the page reports it with a toast.
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // The failed file is not saved under its final name.
        assertFalse(new File(StorageConfig.photoDirPath, "2024_0102_031105.JPG").exists());
    }

    @Test
    public void aPausedDownloadOnceCancelledDoesNotStartAgain() throws Exception {
        Files.write(new File(camera.filesDir(), "CARDV/MOVIE/2024_0102_031500.MP4").toPath(), new byte[16 << 20]);
        // Built directly on XDownload, without the activity, to check the task's state rules on
        // their own.
        Task task = XDownload.getInstance().buildTask("clip", "http://192.168.1.254/CARDV/MOVIE/2024_0102_031500.MP4",
                StorageConfig.videoDirPath + File.separator + "2024_0102_031500.MP4", null);
        // start() returns true when it starts the task.
        assertTrue(task.start());
        task.pause();
        waitFor(() -> task.getState() == Task.State.PAUSED);
        // Cancelled while paused; start() returning false afterwards shows the cancelled task does
        // not run again.
        task.cancel(true);
        assertFalse(task.start());
    }

    @Test
    public void cancellingOneOfTwoDownloadsTakesOnlyItsRowAway() throws Exception {
        for (String name : new String[]{"2024_0102_031500.MP4", "2024_0102_031600.MP4"}) {
            // Two extra videos next to the camera's two, which makes four cards.
            Files.write(new File(camera.filesDir(), "CARDV/MOVIE/" + name).toPath(), new byte[16 << 20]);
        }
        open();
        RecyclerView videos = currentList();
        waitFor(() -> cards(videos) == 4);
        click(R.id.cb_file_header_edit);
        select(videos, 1);
        // Indices 1 and 2 are the two cards right below the first date header.
        select(videos, 2);
        page.findViewById(R.id.rl_file_footer_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pausing keeps both rows in the list instead of letting them finish.
        dialog.findViewById(R.id.btn_download_pause_all).performClick();
        RecyclerView rows = dialog.findViewById(R.id.rv_download_list);
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.btn_download_cancel).performClick();
        // Waits on the adapter count, since the row's view may still be on screen for a moment
        // after removal.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, rows.getChildCount());
        // The dialog stays open while another download remains in it.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void deleteRemovesTheFilesFromTheCameraButNotEmergencyOnes() throws Exception {
        open();
        RecyclerView videos = currentList();
        waitFor(() -> cards(videos) == 2);
        click(R.id.cb_file_header_edit);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_file_footer_delete).getVisibility());
        // The card at index 1 is the newer of the two videos, as the checks below show: that file
        // is deleted and the other one stays.
        select(videos, 1);
        click(R.id.rl_file_footer_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> cards(videos) == 1);
        assertFalse(camera.files().contains("CARDV/MOVIE/2024_0102_030705.MP4"));
        assertTrue(camera.files().contains("CARDV/MOVIE/2024_0102_030405.MP4"));

        ((TabLayout) page.findViewById(R.id.tl_file_tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView events = currentList();
        waitFor(() -> cards(events) == 1);
        click(R.id.cb_file_header_edit);
        // In that folder select mode offers no delete button.
        assertEquals(View.GONE, page.findViewById(R.id.rl_file_footer_delete).getVisibility());
    }

    @Test
    public void aRecreatedPageKeepsOneFileList() throws Exception {
        open();
        // recreate() destroys the activity and builds a new one with the saved state; the check
        // makes sure the restored fragment and a newly added one do not both appear.
        controller.recreate();
        DeviceFileActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FileManagerContainerFragment).count());
    }

    @Test
    public void backLeavesEditModeFirstThenReturnsToThePreviewInItsMode() throws Exception {
        // losing the camera's Wi-Fi closes the page (the host has no Wi-Fi network)
        DeviceFileActivity lost = open();
        // On this broadcast the page checks the network and, with no Wi-Fi, finishes with a toast.
        lost.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lost.isFinishing());
        assertEquals(lost.getString(R.string.wifi_disconnected), ShadowToast.getTextOfLatestToast());
        // Destroyed here because open() below replaces the controller field, and disconnect() only
        // cleans up the last one.
        controller.pause().stop().destroy();

        DeviceFileActivity activity = open();
        // currentList() is called inside the lambda so it is looked up again once the page is laid
        // out.
        waitFor(() -> cards(currentList()) == 2);
        click(R.id.cb_file_header_edit);
        // The first back press only leaves edit mode.
        activity.onBackPressed();
        assertFalse(((CheckBox) page.findViewById(R.id.cb_file_header_edit)).isChecked());
        assertFalse(activity.isFinishing());
        // The second back press starts PreviewActivity and finishes this page.
        activity.onBackPressed();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The default is 1, so a missing extra cannot pass the check for 2.
        assertEquals(2, preview.getIntExtra("extra_target_work_mode", 1));
        assertTrue(preview.getBooleanExtra("extra_force_work_mode", false));
        assertTrue(activity.isFinishing());
    }
}
