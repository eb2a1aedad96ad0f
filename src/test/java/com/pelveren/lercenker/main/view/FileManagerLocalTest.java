/*
 * Tests HomeActivity's file tab and its processed page over real files written into
 * StorageConfig's video, photo and cut folders. setUp stores the privacy_policy_status preference
 * and empties the folders; tearDown destroys the activity and empties them again. jpeg() and mp4()
 * write media files that really decode, so thumbnails can load. startHome() stores the controller,
 * container() finds the visible FileManagerContainerFragment for a data source, and currentList,
 * cards and texts read its rows. clearFolders, jpeg, mp4 and waitFor are static and
 * package-visible, and DeviceFileActivityTest also uses clearFolders.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.FileUtils;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.standin.CameraStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileDetail;
import unnamed.StorageConfig;

/**
 * The home file tab and the processed page over real files in the app's folders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerLocalTest {
    /**
     * Set by each test from startHome(); container() looks up fragments through it.
     */
    private HomeActivity home;

    @org.junit.After
    public void tearDown() {
        // the file bus is process-wide: a page left open would answer the next test's messages
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        clearFolders();
    }

    @Before
    public void setUp() {
        // Stored before any HomeActivity is built in the test.
        UserPreferences.getInstance().putBoolean("privacy_policy_status", true);
        clearFolders();
    }

    /** The app's folders are shared by every test of the run. */
    static void clearFolders() {
        for (String dir : new String[]{StorageConfig.videoDirPath, StorageConfig.photoDirPath, StorageConfig.cutDirPath}) {
            File folder = new File(dir);
            // mkdirs() makes sure the folder exists, so listFiles() returns an array and not null.
            folder.mkdirs();
            for (File f : folder.listFiles()) {
                // Only the folder's direct entries are removed.
                f.delete();
            }
        }
    }

    static File jpeg(String dir, String name) throws Exception {
        // A 16×16 red bitmap compressed as JPEG at quality 90 gives a small image that decodes.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Static so the clip is read once per JVM and shared by every test and by
     * DeviceFileActivityTest.
     */
    private static byte[] clip;

    /** A small real MP4: one the camera stand-in makes. */
    static File mp4(String dir, String name) throws Exception {
        if (clip == null) {
            // A camera is started only to copy one of its videos, then stopped at once.
            CameraStandIn camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
            clip = Files.readAllBytes(new File(camera.filesDir(), "CARDV/MOVIE/2024_0102_030405.MP4").toPath());
            camera.stop();
        }
        File file = new File(dir, name);
        // Writes the cached bytes and replaces any file that has the same name.
        Files.write(file.toPath(), clip);
        return file;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 s, idling the main looper every 20 ms, then idles once more before
        // asserting.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private ActivityController<HomeActivity> controller;

    private HomeActivity startHome() {
        // setup() runs create, start and resume; the idle that follows runs whatever those steps
        // posted.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The container view of the given data source (0 files, 1 processed). */
    private View container(int dataSource) {
        String tag = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            // Hidden fragments are skipped, so only the container on screen for that data source
            // can match.
            if (f instanceof FileManagerContainerFragment && f.isVisible()
                    && f.requireArguments().getInt("data_source") == dataSource) {
                return f.requireView();
            }
        }
        throw new AssertionError("no container " + dataSource + tag);
    }

    private RecyclerView currentList(View container) {
        ViewPager2 pager = container.findViewById(R.id.viewpager_file);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return page.findViewById(R.id.recycler_file_list);
    }

    private static String texts(RecyclerView list) {
        // Builds a string such as "[header]size;size;": header titles in brackets, each card's
        // size followed by ';'. It serves as an assertion message and to check the first row.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.tv_filelist_headeritem_title);
            TextView size = row.findViewById(R.id.tv_filelist_dataitem_size);
            if (header != null) sb.append('[').append(header.getText()).append(']');
            if (size != null) sb.append(size.getText()).append(';');
        }
        return sb.toString();
    }

    private static int cards(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.cardview_filelist_dataitem_container) != null) n++;
        }
        return n;
    }

    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Presses the positive button of the most recent dialog, which must still be showing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileTabListsVideosAndPhotosUnderTheirTabsWithThumbnails() throws Exception {
        // The name ends in _A, and the card is expected to show A as its pip type.
        mp4(StorageConfig.videoDirPath, "2024_0305_140709_A.MP4");
        File photo = jpeg(StorageConfig.photoDirPath, "2024_0305_140800_B.JPG");
        // A partial download sits beside the finished photo.
        jpeg(StorageConfig.photoDirPath, "2024_0305_140900.JPG.tmp");
        home = startHome();
        View files = container(0);
        TabLayout tabs = files.findViewById(R.id.tl_file_tabs);
        assertEquals("Video", tabs.getTabAt(0).getText().toString());
        assertEquals("Photo", tabs.getTabAt(1).getText().toString());
        // This crop icon is what later opens the processed page.
        assertEquals(View.VISIBLE, files.findViewById(R.id.iv_file_header_crop).getVisibility());

        RecyclerView videos = currentList(files);
        waitFor(() -> cards(videos) == 1);
        // The header date comes from the modification time of a file written moments earlier, so
        // it matches the video's header date.
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(photo.lastModified()));
        // The first row is the date header, in brackets.
        assertTrue(texts(videos), texts(videos).startsWith("[" + today + "]"));
        TextView pip = videos.getChildAt(1).findViewById(R.id.tv_filelist_pip_type);
        assertEquals("A", pip.getText().toString());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = currentList(files);
        // the partial ".tmp" download is left out
        waitFor(() -> cards(photos) == 1);
        ImageView thumb = photos.getChildAt(1).findViewById(R.id.iv_filelist_dataitem_thumb);
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void selectModeHidesTheBottomBarAndDeleteRemovesFromDiskAndList() throws Exception {
        File a = mp4(StorageConfig.videoDirPath, "2024_0305_140709.MP4");
        File b = mp4(StorageConfig.videoDirPath, "2024_0305_140710.MP4");
        home = startHome();
        View files = container(0);
        RecyclerView videos = currentList(files);
        waitFor(() -> cards(videos) == 2);

        CheckBox edit = files.findViewById(R.id.cb_file_header_edit);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Select mode hides the home navigation bar and shows the file footer.
        assertEquals(View.GONE, home.findViewById(R.id.home_navigation_layout).getVisibility());
        assertEquals(View.VISIBLE, files.findViewById(R.id.ll_file_footer).getVisibility());

        // nothing selected: a hint, no dialog
        files.findViewById(R.id.rl_file_footer_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());

        // Child 1 is the first card below the header.
        videos.getChildAt(1).findViewById(R.id.cardview_filelist_dataitem_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the footer ignores a second click within 500 ms
        files.findViewById(R.id.rl_file_footer_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        waitFor(() -> !edit.isChecked());
        // Exactly one of the two files is deleted; the test does not depend on which one.
        assertEquals(1, (a.exists() ? 1 : 0) + (b.exists() ? 1 : 0));
        waitFor(() -> cards(videos) == 1);
        // The row leaves the list and a "Deleted" toast confirms it.
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_navigation_layout).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.ll_file_footer).getVisibility());
    }

    @Test
    public void aListReloadedInSelectModeKeepsNoSelectionOfTheOldRows() throws Exception {
        // Parsed in local time. The files are given modification times one second apart, so the
        // order is fixed: b is newer and comes first.
        long t = new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse("20240305140709").getTime();
        mp4(StorageConfig.videoDirPath, "2024_0305_140709.MP4").setLastModified(t);
        File b = mp4(StorageConfig.videoDirPath, "2024_0305_140710.MP4");
        b.setLastModified(t + 1000);
        home = startHome();
        View files = container(0);
        RecyclerView videos = currentList(files);
        waitFor(() -> cards(videos) == 2);
        ((CheckBox) files.findViewById(R.id.cb_file_header_edit)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Selects b, the newest file at this point.
        videos.getChildAt(1).findViewById(R.id.cardview_filelist_dataitem_container).performClick();

        // a newer file takes the first row when the page starts again
        mp4(StorageConfig.videoDirPath, "2024_0305_140711.MP4").setLastModified(t + 2000);
        // Going through stop and start again makes the page reload its lists.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> cards(videos) == 3);
        // Starts at 1 to skip the header row, which has no checkbox.
        for (int i = 1; i < videos.getChildCount(); i++) {
            assertFalse(((CheckBox) videos.getChildAt(i).findViewById(R.id.cb_filelist_dataitem_check)).isChecked());
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        files.findViewById(R.id.rl_file_footer_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete finds no selection and b still exists, so the old selection was not carried over
        // to the reloaded rows.
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        assertTrue(b.exists());
    }

    @Test
    public void aTimeWithoutSecondsShowsNoTime() {
        // Both formatters return an empty string for a time with no seconds.
        assertEquals("", FileUtils.formatDateTime("2024/03/05 14:07"));
        assertEquals("", FileUtils.formatDate("2024/03/05 14:07"));
    }

    @Test
    public void processedPageListsAndDeletesCutClips() throws Exception {
        File cut = mp4(StorageConfig.cutDirPath, "2024_0305_140709_cut.mp4");
        home = startHome();
        // The crop icon switches to the processed container, data source 1.
        container(0).findViewById(R.id.iv_file_header_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View processed = container(1);
        // The processed page has one list and no tabs.
        assertEquals(View.GONE, processed.findViewById(R.id.tl_file_tabs).getVisibility());
        RecyclerView clips = currentList(processed);
        waitFor(() -> cards(clips) == 1);

        ((CheckBox) processed.findViewById(R.id.cb_file_header_edit)).performClick();
        processed.findViewById(R.id.rl_file_footer_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After everything is selected, the button's label changes to "Unselect all".
        assertEquals("Unselect all", ((TextView) processed.findViewById(R.id.btn_file_footer_all)).getText().toString());
        // Waits out the footer's 500 ms click guard before pressing delete.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        processed.findViewById(R.id.rl_file_footer_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        // The clip is removed from the disk first, then its row from the list.
        waitFor(() -> !cut.exists());
        waitFor(() -> cards(clips) == 0);
    }

    @Test
    public void aNewFileShowsWhenThePageStartsAgainAndAnEmptyListRefusesSelectMode() throws Exception {
        home = startHome();
        View files = container(0);
        RecyclerView videos = currentList(files);
        CheckBox edit = files.findViewById(R.id.cb_file_header_edit);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Select mode refuses to turn on over an empty list, and a toast explains why.
        assertFalse(edit.isChecked());
        assertEquals("No files", ShadowToast.getTextOfLatestToast());

        mp4(StorageConfig.videoDirPath, "2024_0305_140709.MP4");
        // back from another screen (a download, a cut): the pages reload on start
        controller.pause().stop().restart().start().resume();
        // The same list view is reused after the restart and picks up the new file.
        waitFor(() -> cards(videos) == 1);
    }

    @Test
    public void aVideoOpensThePlayerAndItsDeleteResultRemovesTheRow() throws Exception {
        File clip = mp4(StorageConfig.videoDirPath, "2024_0305_140709.MP4");
        home = startHome();
        RecyclerView videos = currentList(container(0));
        waitFor(() -> cards(videos) == 1);
        // Outside select mode, tapping a card opens the player for a result.
        videos.getChildAt(1).findViewById(R.id.cardview_filelist_dataitem_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(VideoPlaybackActivity.class.getName(), started.intent.getComponent().getClassName());
        // Position 1 counts the header row, so it is the adapter position of the first card.
        assertEquals(1, started.intent.getIntExtra("current_position", -1));
        FileDetail detail = (FileDetail) started.intent.getSerializableExtra("file_info");
        assertEquals(clip.getPath(), detail.getUrl());
        clip.delete();
        // Sends back the player's delete result for position 1; the file was deleted first, so the
        // disk matches the list.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("delete_event", true).putExtra("position", 1));
        // The page removes the row named in the result.
        waitFor(() -> cards(videos) == 0);
    }
}
