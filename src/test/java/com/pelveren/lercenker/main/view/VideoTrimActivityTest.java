/*
 * Opens VideoTrimActivity the way a user would, from a home card through the playback page's cut
 * control. It then checks the thumbnail strip, the range bar, the looped preview, the written clip
 * and the share intent. The Choreographer is paused, and the looper is idled for fixed times, so
 * preview frames advance only as the test moves the clock. The drag helper turns a bar value in ms
 * into an x position for a bar that spans 0 to 9000 ms.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.view.RangeSeekBarView;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.StorageConfig;

/** Cut from the playback page: thumbnails, range bar, looped preview, the cut itself and its share. */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimActivityTest {
    private CameraStandIn camera;
    /**
     * Kept as a field because openTrimScreen sets it, and the first test goes back to home after
     * cutting.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void startCamera() throws Exception {
        // frames only as the test moves the clock: the looped preview animates without end
        ShadowChoreographer.setPaused(true);
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        LocalVideos.clearFolders();
    }

    @After
    public void stopCamera() {
        camera.stop();
        LocalVideos.clearFolders();
    }

    @Test
    public void cutsTheChosenRangeOfALocalVideoAndSharesIt() throws Exception {
        File video = LocalVideos.make(camera, "2024_0102_030705.MP4", 3);
        VideoTrimActivity trim = openTrimScreen(video);
        RecyclerView thumbnails = trim.findViewById(R.id.video_trim_thumbnail_list);
        // Nine thumbnails are expected for this 9000 ms video; the third test drops one frame and
        // expects eight.
        LocalVideos.waitFor(() -> thumbnails.getAdapter().getItemCount() == 9);
        LinearLayout container = trim.findViewById(R.id.video_trim_rangeseekbar_container);
        RangeSeekBarView bar = (RangeSeekBarView) container.getChildAt(0);
        idle(100);
        assertEquals(9000, bar.getSelectedMaxValue());

        // the range 2 s .. 6 s; the end thumb stops 3 s after the start
        drag(bar, 0, 2000);
        // Dragging the end thumb to 4000 leaves it at 5000: the start is at 2000, and the end
        // stops 3000 ms after it.
        drag(bar, 9000, 4000);
        assertEquals(5000, bar.getSelectedMaxValue());
        // The range is now 2000 to 6000 ms, so the cut below should last 4000 ms. The player sits
        // at the range start.
        drag(bar, 5000, 6000);
        VideoView player = trim.findViewById(R.id.video_trim_player);
        assertEquals(2000, player.getCurrentPosition());
        // Idling 4500 ms from 2000 would reach 6500, past the 6000 end. The preview must have
        // looped back near the start, so the position is between 2000 and 3000.
        idle(4500);
        long position = player.getCurrentPosition();
        assertTrue("looped back inside the range: " + position, position >= 2000 && position < 3000);

        trim.findViewById(R.id.video_trim_header_cut).performClick();
        assertEquals(trim.getString(R.string.video_trim_success), ShadowToast.getTextOfLatestToast());
        // Only names ending in _cut.mp4 count; exactly one clip of 4000 ms must exist, and a
        // chooser wrapping ACTION_SEND must have been started.
        File[] cuts = new File(StorageConfig.cutDirPath).listFiles((dir, name) -> name.endsWith("_cut.mp4"));
        assertEquals(1, cuts.length);
        assertEquals(4000, LocalVideos.durationMs(cuts[0]));
        Intent share = shadowOf(trim).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // back home, the clip is on the processed page
        trim.finish();
        // The crop control in home's file header switches to the processed list, read as list 1.
        home.get().findViewById(R.id.iv_file_header_crop).performClick();
        RecyclerView processed = LocalVideos.list(home.get(), 1);
        LocalVideos.waitFor(() -> LocalVideos.cards(processed).size() == 1);
    }

    @Test
    public void aFileTheCutterRefusesShowsTheFailureToast() throws Exception {
        File broken = new File(StorageConfig.videoDirPath, "2024_0102_031005.MP4");
        broken.getParentFile().mkdirs();
        // A text file with a video name shows up on home, but cutting it fails.
        Files.write(broken.toPath(), "not a movie".getBytes());
        VideoTrimActivity trim = openTrimScreen(broken);
        idle(100);

        trim.findViewById(R.id.video_trim_header_cut).performClick();
        assertEquals(trim.getString(R.string.video_trim_fail), ShadowToast.getTextOfLatestToast());
        // the clip keeps the source's container, the text after the last dot
        File twoDots = File.createTempFile("2024_0102_031005.front", ".MP4");
        assertTrue(trim.buildOutputName(twoDots.getPath()).endsWith("_cut.mp4"));
        File[] cuts = new File(StorageConfig.cutDirPath).listFiles((dir, name) -> name.endsWith("_cut.mp4"));
        // listFiles returns null when the folder was never created, which also counts as no clip.
        assertTrue(cuts == null || cuts.length == 0);
    }

    @Test
    public void framesTheRetrieverCannotGiveAreLeftOutOfTheStrip() throws Exception {
        File video = LocalVideos.make(camera, "2024_0102_030705.MP4", 3);
        // no frame at 4 s: the other eight still come
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 4_000_000, null);
        RecyclerView strip = openTrimScreen(video).findViewById(R.id.video_trim_thumbnail_list);
        LocalVideos.waitFor(() -> strip.getAdapter().getItemCount() == 8);

        // a file the retriever refuses leaves the strip empty and the screen working
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()), new IllegalArgumentException());
        VideoTrimActivity trim = openTrimScreen(video);
        idle(100);
        assertEquals(0, ((RecyclerView) trim.findViewById(R.id.video_trim_thumbnail_list)).getAdapter().getItemCount());
        LinearLayout container = trim.findViewById(R.id.video_trim_rangeseekbar_container);
        // The bar still spans 9000 ms even though the retriever throws for this file.
        assertEquals(9000, ((RangeSeekBarView) container.getChildAt(0)).getSelectedMaxValue());
    }

    /** Home's file tab, the video's playback page, and its cut control. */
    private VideoTrimActivity openTrimScreen(File video) throws Exception {
        // Each call rebuilds home, so a second call in one test replaces the field.
        home = LocalVideos.home();
        RecyclerView list = LocalVideos.list(home.get(), 0);
        LocalVideos.waitFor(() -> LocalVideos.cards(list).size() == 1);
        Intent request = LocalVideos.tap(home.get(), LocalVideos.cards(list).get(0));
        VideoPlaybackActivity playback = Robolectric.buildActivity(VideoPlaybackActivity.class, request).setup().get();
        playback.findViewById(R.id.video_playback_cut).performClick();
        // The cut control starts the trim page for a result, passing the file's absolute path as
        // the PATH extra.
        Intent started = shadowOf(playback).getNextStartedActivityForResult().intent;
        assertEquals(VideoTrimActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), started.getStringExtra("PATH"));
        return Robolectric.buildActivity(VideoTrimActivity.class, started).setup().get();
    }

    /** Drags the thumb at value from to value to (ms on the bar). */
    private static void drag(RangeSeekBarView bar, long from, long to) {
        float width = bar.getWidth();
        // Maps a value to x by its share of 9000 ms. For example, on a 900 px bar, 2000 becomes
        // 200 px.
        float x0 = from * width / 9000f;
        float x1 = to * width / 9000f;
        long now = SystemClock.uptimeMillis();
        // Press, move and release share one timestamp and y = 10, so the bar sees a single jump
        // from x0 to x1.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x1, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, 10, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
