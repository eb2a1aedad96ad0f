/*
 * Helpers for file-list tests: they clear the app's video and cut folders, start home with
 * consent, find the list on the shown file page, and make playable videos. make appends the
 * camera's largest movie to itself with mp4parser and writes the result to the video folder. It
 * then registers the duration and one frame per second with ShadowMediaMetadataRetriever, so the
 * app's retriever calls see them. waitFor moves the main looper while real time passes, so lists
 * filled by background work can be polled.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.standin.CameraStandIn;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.StorageConfig;

/**
 * Test videos in the app's video folder, made from the camera stand-in's 3 s H.264 movie, and the
 * file lists that open them.
 */
final class LocalVideos {
    /**
     * Static helpers only; no instances.
     */
    private LocalVideos() {
    }

    static void clearFolders() {
        for (String dir : new String[]{StorageConfig.videoDirPath, StorageConfig.cutDirPath}) {
            // listFiles gives null for a missing folder, which is treated as empty.
            File[] files = new File(dir).listFiles();
            for (File f : files == null ? new File[0] : files) {
                f.delete();
            }
        }
    }

    /** Starts home with the consent given; its file tab lists the local files. */
    static ActivityController<HomeActivity> home() {
        UserPreferences.getInstance().putBoolean("privacy_policy_status", true);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** The list on the shown page of the file container for dataSource (0 files, 1 processed, 2 camera). */
    static RecyclerView list(FragmentActivity activity, int dataSource) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        // The one-element array lets the lambda hand the found list out; waitFor repeats until
        // shownList returns one.
        waitFor(() -> (list[0] = shownList(activity, dataSource)) != null);
        return list[0];
    }

    private static RecyclerView shownList(FragmentActivity activity, int dataSource) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A container matches only if it is visible and made for dataSource. Its pager page
            // may not be laid out yet; the null returned then makes waitFor try again.
            if (f instanceof FileManagerContainerFragment && f.isVisible()
                    && f.requireArguments().getInt("data_source") == dataSource) {
                ViewPager2 pager = f.requireView().findViewById(R.id.viewpager_file);
                // ViewPager2's first child is its inner RecyclerView, whose layout manager holds
                // each page's view by position.
                RecyclerView pages = (RecyclerView) pager.getChildAt(0);
                View page = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
                return page == null ? null : page.findViewById(R.id.recycler_file_list);
            }
        }
        return null;
    }

    /** The list's file cards in order, without the date headers. */
    static List<View> cards(RecyclerView list) {
        List<View> cards = new ArrayList<>();
        // Only rows laid out as children are scanned; date headers have no card view and are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.cardview_filelist_dataitem_container);
            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }

    /** Taps a card of the list in host and returns what the list starts for it. */
    static Intent tap(Activity host, View card) {
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the next activity started for result; the tap must have started one.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 20 s of real time; each round moves the looper 10 ms and sleeps 10 ms so that
        // other threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A movie of the camera's 3 s clip repeated times times, with one retriever frame per second. */
    static File make(CameraStandIn camera, String name, int times) throws Exception {
        File[] movies = new File(camera.filesDir(), "CARDV/MOVIE").listFiles();
        // Sorted largest first, so movies[0] is the biggest file in CARDV/MOVIE.
        Arrays.sort(movies, (a, b) -> Long.compare(b.length(), a.length()));
        Movie source = MovieCreator.build(movies[0].getPath());
        Track[] copies = new Track[times];
        // The same track is appended times times: with the 3 s clip and times 3, the result is
        // about 9 s.
        Arrays.fill(copies, source.getTracks().get(0));
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(copies));
        File dir = new File(StorageConfig.videoDirPath);
        dir.mkdirs();
        File video = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        // Read back from the written file, so the retriever reports what the file holds.
        long duration = durationMs(video);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(duration));
        // With 9000 ms this registers frames at 0, 1000 and so on up to 8000 ms, nine in all; the
        // time is given in microseconds, hence ms * 1000.
        for (long ms = 0; ms < duration; ms += 1000) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        return video;
    }

    static long durationMs(File video) throws Exception {
        try (IsoFile file = new IsoFile(video)) {
            MovieHeaderBox header = file.getMovieBox().getMovieHeaderBox();
            // The movie header counts in timescale units per second: a duration of 27000 at
            // timescale 3000 gives 9000 ms. Multiplying before dividing keeps the fraction.
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }
}
