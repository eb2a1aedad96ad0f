/*
 * Robolectric tests for the photo viewer opened on local JPEG files. Each test writes real 640×480
 * images into the configured photo folder. It builds the list the file page would pass, with a
 * null header at row 0, launches the activity through its result contract and waits for Glide to
 * put a drawable on the display. Swipes and pinches are built as MotionEvent sequences and
 * dispatched straight to the display view, and PhotoBrowseCameraTest calls the same static
 * helpers. The last test runs the whole loop from HomeActivity's file tab to a delete and back,
 * handing the viewer's result to the home page through its shadow.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelveren.lercenker.common.util.UserPreferences;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.view.TouchImageView;
import com.pelveren.lercenker.main.contract.PhotoBrowseResultContract;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileDetail;
import unnamed.PhotoBrowseInput;
import unnamed.StorageConfig;

@RunWith(RobolectricTestRunner.class)
public class PhotoBrowseActivityTest {

    /** Local photos in the photo folder, listed as the file list passes them: row 0 is a date header. */
    static List<FileDetail> localPhotos(String... names) throws Exception {
        // Calling this with no names only empties the folder. Other tests use that to make sure no
        // leftover local copy exists.
        File dir = new File(StorageConfig.photoDirPath);
        dir.mkdirs();
        // the folder's path is fixed once per run, so other tests' photos may still be there
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // The single null takes row 0, so list index n holds the n-th name. For example,
        // localPhotos("a.jpg", "b.jpg") returns [null, a.jpg, b.jpg], and opening at position 1
        // shows a.jpg.
        List<FileDetail> list = new ArrayList<>(Arrays.asList((FileDetail) null));
        for (String name : names) {
            File file = new File(dir, name);
            // A new TYPE_INT_RGB image is all black. It is written as a real JPEG because the
            // viewer decodes the actual file, so the bytes must form a valid image.
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", file);
            // Both path arguments point at the file just written. The remaining arguments are the
            // same fixed values for every entry.
            list.add(new FileDetail(name, false, null, true, file.getPath(), file.getPath(), false, "1", 1));
        }
        return list;
    }

    static Activity open(List<FileDetail> list, int position) {
        // The intent is built through PhotoBrowseResultContract rather than by hand, so its extras
        // are exactly the ones the contract writes. The position counts the null header row.
        Intent intent = new PhotoBrowseResultContract().createIntent(RuntimeEnvironment.getApplication(),
                new PhotoBrowseInput(position, list));
        // setup() takes the activity through create, start, resume and visible, but the decoded
        // photo arrives later, hence the wait that follows.
        Activity activity = Robolectric.buildActivity(PhotoBrowseActivity.class, intent).setup().get();
        awaitPhoto(activity);
        return activity;
    }

    /** Glide decodes off the main thread and hands the photo over on it. */
    static void awaitPhoto(Activity activity) {
        TouchImageView display = activity.findViewById(R.id.photo_browse_display);
        // Polls for at most 500 rounds, stopping as soon as the display holds a drawable. Each
        // round idles the main looper so posted callbacks run, then sleeps 10 ms of real time so
        // the decoding thread can progress, about five seconds in all.
        for (int i = 0; i < 500 && display.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if no drawable arrived within the polling budget.
        assertNotNull(display.getDrawable());
    }

    static String shownName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.photo_browse_name)).getText().toString();
    }

    static void click(Activity activity, int id) {
        // Moves the clock the app reads forward one second before each tap, so two taps made
        // through this helper are never within a second of each other. The looper is idled
        // afterwards so that work posted by the click runs before the caller's assertions.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A one-finger fling across the photo, from x1 to x2. */
    static void swipe(View view, float x1, float x2) {
        // Every event shares downTime t and is stamped 10 ms after the last, with four moves at
        // fifths of the distance. For example, swipe(view, 600, 100) sends down at 600, moves at
        // 500, 400, 300 and 200, and up at 100 at t+50 ms: a 500 px drag in 50 ms along the view's
        // vertical middle.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void swipesBetweenLocalPhotosAndStopsAtEachEnd() throws Exception {
        // Position 1 is the first photo, directly after the null header. A local photo offers
        // share but not download.
        Activity activity = open(localPhotos("2024_0101_100000.jpg", "2024_0101_100500.jpg"), 1);
        View display = activity.findViewById(R.id.photo_browse_display);
        assertEquals("2024_0101_100000.jpg", shownName(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_browse_share).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.photo_browse_download).getVisibility());

        // A right-to-left drag moves to the next photo, which has to load again. At the last photo
        // the same drag keeps the photo and shows the no-more-data toast.
        swipe(display, 600, 100);
        awaitPhoto(activity);
        assertEquals("2024_0101_100500.jpg", shownName(activity));
        swipe(display, 600, 100);
        assertEquals("2024_0101_100500.jpg", shownName(activity));
        assertEquals(activity.getString(R.string.photo_browse_no_more_data), ShadowToast.getTextOfLatestToast());

        // A left-to-right drag steps back to the first photo.
        swipe(display, 100, 600);
        assertEquals("2024_0101_100000.jpg", shownName(activity));
        // Clearing the toasts means the assertion below proves that the first-photo end raised its
        // own toast, not the one left over from the last-photo end.
        ShadowToast.reset();
        // the date header at row 0 is never shown
        swipe(display, 100, 600);
        assertEquals("2024_0101_100000.jpg", shownName(activity));
        assertEquals(activity.getString(R.string.photo_browse_no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zoomedPhotoPansBeforeTheNextOneComes() throws Exception {
        Activity activity = open(localPhotos("2024_0101_100000.jpg", "2024_0101_100500.jpg"), 1);
        TouchImageView display = activity.findViewById(R.id.photo_browse_display);
        // Before any zoom the photo fits the view, so it cannot be panned either way.
        assertFalse(display.canScrollLeft || display.canScrollRight);

        // two fingers spread apart around the centre
        long t = SystemClock.uptimeMillis();
        // Pointer 0 goes down 50 px left of centre, then pointer 1 joins 50 px right of it; the
        // index shifted into the action names the pointer that changed. The five moves widen each
        // half-span by 40 px, from 50 to 250, so the fingers end 500 px apart instead of 100, a
        // fivefold spread.
        float cx = display.getWidth() / 2f, cy = display.getHeight() / 2f;
        display.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        display.dispatchTouchEvent(pinch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 50));
        for (int i = 1; i <= 5; i++) {
            display.dispatchTouchEvent(pinch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx, cy, 50 + 40 * i));
        }
        // Pointer 1 lifts at the widest spread, then pointer 0 lifts alone at cx - 250, where the
        // pinch left it.
        display.dispatchTouchEvent(pinch(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 250));
        display.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, cx - 250, cy, 0));
        // Once enlarged, the image can be panned in both directions.
        assertTrue(display.canScrollLeft && display.canScrollRight);

        // a swipe pans the zoomed photo; the same photo stays
        swipe(display, 300, 200);
        // The drag moved the image instead of paging. After the 100 px pan the enlarged image
        // still has room to move right.
        assertEquals("2024_0101_100000.jpg", shownName(activity));
        assertTrue(display.canScrollRight);
    }

    /**
     * Builds a two-pointer event with ids 0 and 1, both on the line y = cy and half px either side
     * of cx. The trailing arguments are zero meta and button state, precision 1, and zero device,
     * edge flags, source and flags.
     */
    private static MotionEvent pinch(long down, long time, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = cx - half;
        coords[0].y = cy;
        coords[1].x = cx + half;
        coords[1].y = cy;
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void sharesTheLocalPhoto() throws Exception {
        List<FileDetail> list = localPhotos("2024_0101_100000.jpg", "2024_0101_100500.jpg");
        // Position 2 is the second photo, so the shared stream must name that file.
        Activity activity = open(list, 2);

        click(activity, R.id.photo_browse_share);
        // Sharing starts a chooser. The actual send intent travels inside it as EXTRA_INTENT,
        // carrying the MIME type and the stream Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("2024_0101_100500.jpg"));
    }

    @Test
    public void aPhotoTappedOnTheFileTabOpensAndItsDeleteLeavesTheList() throws Exception {
        // The preference is stored as true before HomeActivity is built.
        UserPreferences.getInstance().putBoolean("privacy_policy_status", true);
        List<FileDetail> photos = localPhotos("2024_0101_100000.jpg", "2024_0101_100500.jpg");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ShadowLooper.idleMainLooper();
        ((TabLayout) home.findViewById(R.id.tl_file_tabs)).getTabAt(1).select();
        // The pager's first child is its internal RecyclerView, and the file list is found inside
        // the page at position 1, the tab just selected.
        ShadowLooper.idleMainLooper();
        ViewPager2 pager = home.findViewById(R.id.viewpager_file);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView list = pages.getLayoutManager().findViewByPosition(1).findViewById(R.id.recycler_file_list);
        // Waits for up to 250 rounds of 20 ms until three rows are present: the header plus both
        // photos.
        for (int i = 0; i < 250 && list.getChildCount() < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(3, list.getChildCount());

        // Row 2 is the second photo. The tap starts the viewer for a result, so the intent is
        // taken from the shadow and the viewer is built from it directly.
        list.getChildAt(2).findViewById(R.id.cardview_filelist_dataitem_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoBrowseActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(PhotoBrowseActivity.class, started.intent).setup().get();
        awaitPhoto(browser);
        String name = shownName(browser);
        // The shown name is looked up in the photo folder, so that the delete below can be checked
        // against a real file.
        File file = new File(StorageConfig.photoDirPath, name);
        assertTrue(file.exists());

        click(browser, R.id.photo_browse_delete);
        // Delete first asks for confirmation. Only the positive button removes the file, finishes
        // the viewer and shows the delete-completed toast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertTrue(browser.isFinishing());
        assertEquals(browser.getString(R.string.delete_completed), ShadowToast.getTextOfLatestToast());

        // The viewer's result code and intent are handed to HomeActivity through its shadow. The
        // list must then hold the header and one photo.
        shadowOf(home).receiveResult(started.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        controller.pause().stop().destroy();
    }
}
