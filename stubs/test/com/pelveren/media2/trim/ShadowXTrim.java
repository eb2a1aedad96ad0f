package com.pelveren.media2.trim;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native "trim" library behind XTrim (libtrim.so, which cannot load on the JVM):
 * native_trim cuts [startMS, endMS) out of an MP4 with mp4parser. The start moves back to the
 * nearest sync sample so the clip begins on a key frame. A file mp4parser cannot read, or a range
 * holding no sample, is refused (false, no output left behind).
 */
@Implements(value = XTrim.class, isInAndroidSdk = false)
public class ShadowXTrim {

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("trim") is not run: this shadow does the native part.
    }

    @Implementation
    protected static boolean native_trim(String input, String output, int startMS, int endMS) {
        File out = new File(output);
        Movie source = null;
        try {
            source = MovieCreator.build(input);
            long start = startMS;
            for (Track track : source.getTracks()) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    start = syncStart(track, sync, startMS);
                    break;
                }
            }
            List<Track> clipped = new ArrayList<>();
            for (Track track : source.getTracks()) {
                long timescale = track.getTrackMetaData().getTimescale();
                long[] durations = track.getSampleDurations();
                int from = -1;
                int to = durations.length;
                long time = 0;
                for (int i = 0; i < durations.length; i++) {
                    if (time * 1000 >= endMS * timescale) {
                        to = i;
                        break;
                    }
                    if (from < 0 && time * 1000 >= start * timescale) {
                        from = i;
                    }
                    time += durations[i];
                }
                if (from >= 0 && to > from) {
                    clipped.add(new ClippedTrack(track, from, to));
                }
            }
            if (clipped.isEmpty()) {
                return false;
            }
            Container container = new DefaultMp4Builder().build(new Movie(clipped));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                container.writeContainer(stream.getChannel());
            }
            return true;
        } catch (Exception e) {
            out.delete();
            return false;
        } finally {
            if (source != null) {
                for (Track track : source.getTracks()) {
                    try {
                        track.close();
                    } catch (Exception ignored) {
                        // nothing left to release
                    }
                }
            }
        }
    }

    /** Time (ms) of the last sync sample at or before startMS. */
    private static long syncStart(Track track, long[] syncSamples, long startMS) {
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        long best = 0;
        long time = 0;
        int next = 0;
        for (int i = 0; i < durations.length && time * 1000 <= startMS * timescale; i++) {
            // sync sample numbers start at 1
            if (next < syncSamples.length && syncSamples[next] == i + 1) {
                best = time * 1000 / timescale;
                next++;
            }
            time += durations[i];
        }
        return best;
    }
}
