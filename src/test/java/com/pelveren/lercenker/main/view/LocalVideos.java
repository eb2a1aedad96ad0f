package com.pelveren.lercenker.main.view;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.pelveren.standin.CameraStandIn;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import unnamed.StorageConfig;

/** Test videos in the app's video folder, made from the camera stand-in's 3 s H.264 movie. */
final class LocalVideos {
    private LocalVideos() {
    }

    /** A movie of the camera's 3 s clip repeated times times, with one retriever frame per second. */
    static File make(CameraStandIn camera, String name, int times) throws Exception {
        File[] movies = new File(camera.filesDir(), "CARDV/MOVIE").listFiles();
        Arrays.sort(movies, (a, b) -> Long.compare(b.length(), a.length()));
        Movie source = MovieCreator.build(movies[0].getPath());
        Track[] copies = new Track[times];
        Arrays.fill(copies, source.getTracks().get(0));
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(copies));
        File dir = new File(StorageConfig.videoDirPath);
        dir.mkdirs();
        File video = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(video)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        long duration = durationMs(video);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(duration));
        for (long ms = 0; ms < duration; ms += 1000) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        return video;
    }

    static long durationMs(File video) throws Exception {
        try (IsoFile file = new IsoFile(video)) {
            MovieHeaderBox header = file.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }
}
