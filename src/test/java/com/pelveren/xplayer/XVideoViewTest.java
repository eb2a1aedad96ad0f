/*
 * Robolectric tests that put an XVideoView in a started activity and drive it the way a user
 * would: through its controller buttons, its seek bar, the orientation callbacks and touch swipes.
 * Each playing test first writes a tiny MP4 header into a temporary folder with movie() and gives
 * its path to the view. Work that the view or its player posts to the main looper runs only when
 * idle() or advance() flushes the looper. advance() also moves the clock, and the clock is what
 * moves the playback position. The last three tests cover a file that is missing and errors raised
 * by Android's MediaPlayer, which the view reports through its tips text.
 */
package com.pelveren.xplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** XVideoView hosted in an activity, playing a local file through the IJK backend (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class XVideoViewTest {
    /**
     * Each test gets a fresh, empty directory. movie() creates the fixed name clip.mp4 in it, and
     * newFile throws if that file already exists, so a test can call movie() only once.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private XVideoView view;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the view is attached to
        // a window and can lay out and receive clicks.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new XVideoView(activity);
        // The fixed 400 px height is the value the first test expects to get back after it leaves
        // full screen.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        // The tests that pass true as the second argument get an Android MediaPlayer, whose shadow
        // they capture. These tests pass false.
        view.init(false, false);
    }

    @Test
    public void playsPausesSeeksAndGoesFullScreen() throws IOException {
        // The clip is 10 000 ms long and 320×240, so the duration, the width and the "00:10" total
        // below all come from the header that movie() writes.
        view.setDataSource(movie(10_000, 320, 240).getPath());
        view.prepareAsync();
        // This runs the posted header read and the prepared callbacks. The view stays paused
        // afterwards, which the isPlaying check below relies on.
        idle();
        assertEquals(10_000, view.getDuration());
        assertEquals(320, view.getVideoWidth());
        assertEquals("00:10", text(R.id.video_ctrl_total));
        assertFalse(view.isPlaying());

        click(R.id.video_ctrl_play);
        assertTrue(view.isPlaying());
        // Advancing 3 050 ms puts the position at 3 050. The bar shows 3 because its progress is
        // counted in whole seconds (3 050 / 1000 = 3), and the extra 50 ms gives the view's
        // periodic update a chance to run after the 3 s mark.
        advance(3_050);
        assertEquals(3, seekBar().getProgress());
        assertEquals("00:03", text(R.id.video_ctrl_current));

        click(R.id.video_ctrl_play);
        assertFalse(view.isPlaying());
        // Once paused, the position is frozen: two more seconds on the clock must not change it.
        long paused = view.getCurrentPosition();
        assertTrue(paused >= 3_050);
        advance(2_000);
        assertEquals(paused, view.getCurrentPosition());

        // dragging the bar to 7 s seeks there
        seekBar().setProgress(7);
        ((SeekBar.OnSeekBarChangeListener) view).onStopTrackingTouch(seekBar());
        // idle() delivers the seek. The bar value 7 maps to 7 000 ms, which confirms that progress
        // units are seconds.
        idle();
        assertEquals(7_000, view.getCurrentPosition());

        click(R.id.video_ctrl_play);
        // From 7 s, 3 100 ms runs past the 10 s end. The completion callback fires, playback
        // stops, and the bar is left at its maximum.
        advance(3_100);
        assertFalse(view.isPlaying());
        assertEquals(seekBar().getMax(), seekBar().getProgress());

        // full screen: the size button turns the activity, the host reports the new orientation
        click(R.id.video_ctrl_size);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Only this call, and not the requested orientation, makes the view stretch to
        // MATCH_PARENT.
        view.onLandscapeOrientation();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        // While in full screen, back is consumed and the activity is asked for portrait. After
        // onPortraitOrientation the height returns to 400 and back is no longer consumed, so the
        // host would handle it.
        assertTrue(view.onBackPressed());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        view.onPortraitOrientation();
        assertEquals(400, view.getLayoutParams().height);
        assertFalse(view.onBackPressed());
    }

    @Test
    public void missingFileShowsTheUnsupportedTip() {
        // The file is never created in the fresh folder, so reading the source fails.
        view.setDataSource(new File(folder.getRoot(), "gone.mp4").getPath());
        view.prepareAsync();
        idle();
        TextView tip = view.findViewById(R.id.video_ctrl_display_tips_tv);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.tips_unsupport_video), tip.getText().toString());
    }

    @Test
    public void androidPlayerErrorRetriesWithIjk() throws IOException {
        // A one-element array lets the lambda store the shadow of the MediaPlayer that the view
        // creates, because a lambda can only capture effectively final variables.
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        File file = movie(10_000, 320, 240);
        // ShadowMediaPlayer needs media info registered for a source before it accepts that
        // source. The 5 000 ms duration here differs from the file's 10 000 ms, so the final
        // duration check shows that the second player read the file itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(5_000, 0));
        XVideoView androidView = new XVideoView(activity);
        activity.setContentView(androidView);
        androidView.init(false, true);
        androidView.setDataSource(file.getPath());

        // The error is raised before prepareAsync, and the retry tip must appear at once, before
        // the looper runs.
        created[0].invokeErrorListener(1, 0);
        TextView tip = androidView.findViewById(R.id.video_ctrl_display_tips_tv);
        assertEquals(activity.getString(R.string.tips_retry_play), tip.getText().toString());
        idle();
        // the IJK player took over the same source and starts once prepared
        assertTrue(androidView.isPlaying());
        assertEquals(10_000, androidView.getDuration());
    }

    @Test
    public void androidPlayerMissingFileIsRetriedWithIjkAndReported() {
        String gone = new File(folder.getRoot(), "gone.mp4").getPath();
        // With this exception registered, setDataSource on the Android player throws
        // FileNotFoundException for this path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(gone)), new FileNotFoundException(gone));
        XVideoView androidView = new XVideoView(activity);
        activity.setContentView(androidView);
        androidView.init(false, true);
        androidView.setDataSource(gone);
        androidView.prepareAsync();
        idle();
        TextView tip = androidView.findViewById(R.id.video_ctrl_display_tips_tv);
        assertEquals(activity.getString(R.string.tips_unsupport_video), tip.getText().toString());
    }

    @Test
    public void swipeBackPastTheStartShowsTheStepToZero() throws IOException {
        view.setDataSource(movie(10_000, 320, 240).getPath());
        view.prepareAsync();
        idle();
        click(R.id.video_ctrl_play);
        advance(2_000);
        click(R.id.video_ctrl_play);
        view.onLandscapeOrientation();
        // Laying out at 800×400 gives the view a real width, which it needs to turn horizontal
        // swipe distances into time.
        view.layout(0, 0, 800, 400);

        View target = view.findViewById(R.id.view_x_video_player);
        long t = SystemClock.uptimeMillis();
        // a quick swipe with one move only picks the gesture: the position stays
        long paused = view.getCurrentPosition();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 200, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 650, 200, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 650, 200, 0));
        idle();
        assertEquals(paused, view.getCurrentPosition());

        // The second swipe moves 350 px to the left from the paused 2 000 ms. The step shown is
        // "-2s", exactly back to the start, and releasing the touch seeks to 0.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 200, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 650, 200, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 200, 0));
        assertEquals(View.VISIBLE, view.findViewById(R.id.video_ctrl_display_seek).getVisibility());
        assertEquals("-2s", text(R.id.app_video_fastForward));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 200, 0));
        idle();
        assertEquals(0, view.getCurrentPosition());
    }

    private SeekBar seekBar() {
        return view.findViewById(R.id.video_ctrl_progress);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The click can post work, such as starting the player or updating the controller, so the
     * looper is flushed before the test checks anything.
     */
    private void click(int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task that falls due
        // in that time, including the view's progress updates and the player's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A minimal MP4: ftyp, then moov with mvhd (ms timescale) and one video tkhd. */
    private File movie(int durationMs, int width, int height) throws IOException {
        // The mvhd payload is version/flags, creation time, modification time, a timescale of 1000
        // and the duration, followed by 80 zero bytes: 100 bytes in all. A reader of version 0
        // finds the timescale 20 bytes and the duration 24 bytes past the box start, so 10 000
        // gives 10 000 × 1000 / 1000 = 10 000 ms.
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(0);
        m.writeInt(1000);
        m.writeInt(durationMs);
        m.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream k = new DataOutputStream(tkhd);
        k.writeInt(0);
        k.write(new byte[72]);
        // The size is stored in 16.16 fixed point in the last 8 bytes of the 92-byte tkhd box. For
        // example, 320 << 16 is read back as 320 by an unsigned shift right by 16.
        k.writeInt(width << 16);
        k.writeInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        moov.write(box("mvhd", mvhd.toByteArray()));
        moov.write(trak);
        File file = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The ftyp payload is only the brand. A reader skips the whole ftyp box and stops once
            // it has parsed moov.
            out.write(box("ftyp", "isom".getBytes()));
            out.write(box("moov", moov.toByteArray()));
        }
        return file;
    }

    private static byte[] box(String type, byte[] payload) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The size field counts the 8-byte header as well as the payload. writeBytes writes only
        // the low byte of each character, so the type must be four ASCII characters.
        d.writeInt(payload.length + 8);
        d.writeBytes(type);
        d.write(payload);
        return b.toByteArray();
    }
}
