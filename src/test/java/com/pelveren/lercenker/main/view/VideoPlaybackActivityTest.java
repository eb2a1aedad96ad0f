package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.contract.VideoPlaybackResultContract;
import androidx.recyclerview.widget.RecyclerView;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import io.reactivex.observers.DisposableObserver;
import unnamed.BrowseOutput;
import unnamed.FileDetail;
import unnamed.StorageConfig;
import unnamed.VideoPlaybackInput;

/** The playback page for a local and for a camera video: play, full screen, delete, download, result. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackActivityTest {
    private CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        LocalVideos.clearFolders();
    }

    /**
     * The link is disconnected even in local-only tests; a test that never connected just calls
     * disconnect on the idle singleton.
     */
    @After
    public void stopCamera() {
        UnifiedLink.getInstance().disconnect(RuntimeEnvironment.getApplication());
        camera.stop();
        LocalVideos.clearFolders();
    }

    @Test
    public void playsALocalVideoInFullScreenAndDeletesItAfterConfirm() throws Exception {
        // The page is expected to report this file as 9000 ms long, shown as 00:09.
        File video = LocalVideos.make(camera, "2024_0305_140709.MP4", 3);
        ActivityController<HomeActivity> home = LocalVideos.home();
        RecyclerView list = LocalVideos.list(home.get(), 0);
        LocalVideos.waitFor(() -> LocalVideos.cards(list).size() == 1);
        Intent request = LocalVideos.tap(home.get(), LocalVideos.cards(list).get(0));
        ActivityController<VideoPlaybackActivity> controller = Robolectric.buildActivity(VideoPlaybackActivity.class, request).setup();
        VideoPlaybackActivity activity = controller.get();
        VideoView player = activity.findViewById(R.id.video_playback_player);
        // Idling 1500 ms moves the clock and runs due tasks. The window up to 1600 leaves room for
        // one extra progress frame moving the clock by its delay.
        idle(1500);
        assertEquals(9000, player.getDuration());
        assertTrue(player.getCurrentPosition() >= 1500 && player.getCurrentPosition() < 1600);
        assertEquals("00:09", text(activity, R.id.videoview_footer_total));
        assertEquals(video.getName(), text(activity, R.id.videoview_header_title));
        // For a local file the cut control is shown and download is hidden; the camera case later
        // shows the opposite.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_playback_cut).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_download).getVisibility());

        // full screen: the size control asks for landscape, and the turned screen hides the page's bar
        activity.findViewById(R.id.videoview_footer_ctrl_size).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // only the orientation changes from the configuration the page started with: home had applied
        // the app's language, Simplified Chinese as nothing is saved; any other change recreates the page
        RuntimeEnvironment.setQualifiers("+zh-rCN-land");
        // Applies the new qualifiers to the existing activity, so the same instance and its views
        // are checked.
        controller.configurationChange();
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoview_header_container).getVisibility());
        // Back while in full screen only asks for portrait again; the page stays open until the
        // delete below.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_playback_toolbar).getVisibility());

        // Deleting a local file removes it from disk, finishes the page with a toast, and sets a
        // result with the delete flag only.
        click(activity, R.id.video_playback_delete);
        confirm(activity);
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.delete_completed), ShadowToast.getTextOfLatestToast());
        BrowseOutput output = result(activity);
        assertTrue(output.getDeleteEvent());
        assertFalse(output.getDownloadEvent());
        // Handing the result back to home as if the page returned is what makes home drop the
        // card.
        shadowOf(home.get()).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        LocalVideos.waitFor(() -> LocalVideos.cards(list).isEmpty());
    }

    @Test
    public void aShortDragInFullScreenKeepsThePlaceAndTheSurfaceMayGoAfterThePageCloses() throws Exception {
        File video = LocalVideos.make(camera, "2024_0305_140709.MP4", 3);
        // Built directly instead of tapped from home, then wrapped by the contract's createIntent.
        FileDetail local = new FileDetail(video.getName(), false, null, true, video.getPath(), video.getPath(), false,
                String.valueOf(video.length()), 0);
        ActivityController<VideoPlaybackActivity> controller = Robolectric.buildActivity(VideoPlaybackActivity.class,
                new VideoPlaybackResultContract().createIntent(RuntimeEnvironment.getApplication(), new VideoPlaybackInput(1, local))).setup();
        VideoView player = controller.get().findViewById(R.id.video_playback_player);
        // Enters full screen by calling the handler directly, with no configuration change.
        controller.get().onLandscapeOrientation();
        idle(2500);
        // a drag that gives a single scroll event picks the seek gesture but sets no target
        long t = SystemClock.uptimeMillis();
        // One 60 px move 50 ms after the press, starting at a quarter of the width, then release
        // at the same point.
        float x = player.getWidth() / 4f, y = player.getHeight() / 2f;
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 60, y, 0));
        idle(100);
        // The place is kept: the position has not gone back before 2500 ms.
        assertTrue(player.getCurrentPosition() >= 2500);

        // the page releases the player when it is destroyed; its surface goes afterwards
        controller.pause().stop().destroy();
        // Each surfaceDestroyed callback runs after destroy; the test passes if the page's player
        // copes with a surface that goes after its release.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.videoview_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    /**
     * Connects the shared link and blocks until it reports success. The system property set here
     * is never cleared, so it stays for the rest of the JVM.
     */
    private static void connect() throws InterruptedException {
        System.setProperty("robolectric.bindRealServices", "true");
        // A one-element array lets the anonymous observer write a result the waiting lambda can
        // read, since captured locals must be effectively final.
        boolean[] connected = new boolean[1];
        UnifiedLink.getInstance().connect(RuntimeEnvironment.getApplication(), new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean ok) {
                connected[0] = ok;
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        // onError and onComplete do nothing, so only an onNext of true ends this wait.
        LocalVideos.waitFor(() -> connected[0]);
    }

    @Test
    public void aDeleteTheCameraRefusesKeepsThePageWithTheFailureToast() throws Exception {
        connect();
        String path = "CARDV/MOVIE/2024_0102_030405.MP4";
        // The detail carries the card path, written as A: plus backslashes, alongside an HTTP URL
        // to the same file.
        FileDetail remote = new FileDetail("2024_0102_030405.MP4", true, "A:\\" + path.replace('/', '\\'), false, null,
                "http://192.168.1.254/" + path, false, "1", 2);
        Intent intent = new VideoPlaybackResultContract().createIntent(RuntimeEnvironment.getApplication(),
                new VideoPlaybackInput(1, remote));
        VideoPlaybackActivity activity = Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup().get();
        // The card is removed only after the page is open, so the delete request itself fails. The
        // page stays, shows the failure toast, and reports no delete.
        camera.removeCard();
        click(activity, R.id.video_playback_delete);
        confirm(activity);
        LocalVideos.waitFor(() -> activity.getString(R.string.delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(result(activity).getDeleteEvent());
    }

    @Test
    public void playsACameraVideoDownloadsItAndDeletesItOnTheCamera() throws Exception {
        connect();
        DeviceFileActivity files = Robolectric.buildActivity(DeviceFileActivity.class,
                new Intent().putExtra("extra_target_work_mode", 2)).setup().get();
        RecyclerView list = LocalVideos.list(files, 2);
        LocalVideos.waitFor(() -> LocalVideos.cards(list).size() == 2);
        Intent request = LocalVideos.tap(files, LocalVideos.cards(list).get(0));
        FileDetail remote = (FileDetail) request.getSerializableExtra("file_info");
        File onCard = new File(camera.filesDir(), remote.getRemotePath().replace("A:\\", "").replace('\\', '/'));
        VideoPlaybackActivity activity = Robolectric.buildActivity(VideoPlaybackActivity.class, request).setup().get();
        VideoView player = activity.findViewById(R.id.video_playback_player);
        // Measuring starts only once playback has begun, because a remote file first has to load.
        LocalVideos.waitFor(() -> player.isPlaying());
        assertEquals("00:03", text(activity, R.id.videoview_footer_total));
        long start = player.getCurrentPosition();
        idle(1000);
        // a frame that the page's progress asks for moves Robolectric's clock on by its delay
        assertTrue(player.getCurrentPosition() >= start + 1000 && player.getCurrentPosition() < start + 1100);
        // A camera file not yet downloaded offers no cut.
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_cut).getVisibility());

        click(activity, R.id.video_playback_download);
        android.app.Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadDialog);
        // The dialog closes when the download ends; the saved copy must match the card file's
        // length, and the download control then hides.
        LocalVideos.waitFor(() -> !download.isShowing());
        File saved = new File(StorageConfig.videoDirPath, onCard.getName());
        assertEquals(onCard.length(), saved.length());
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_download).getVisibility());
        // Back sets the result with the download flag; fed to the file list, it marks the first
        // card as downloaded.
        activity.onBackPressed();
        assertTrue(result(activity).getDownloadEvent());
        shadowOf(files).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        LocalVideos.waitFor(() -> LocalVideos.cards(list).get(0).findViewById(R.id.iv_downloaded).getVisibility() == View.VISIBLE);

        // opened again it plays the downloaded copy; delete still goes to the camera
        request = LocalVideos.tap(files, LocalVideos.cards(list).get(0));
        activity = Robolectric.buildActivity(VideoPlaybackActivity.class, request).setup().get();
        // The cut control now shows, because the reopened page plays the downloaded copy.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_playback_cut).getVisibility());
        click(activity, R.id.video_playback_delete);
        confirm(activity);
        // A final copy is needed for the lambda, since activity was reassigned above.
        VideoPlaybackActivity deleting = activity;
        LocalVideos.waitFor(() -> deleting.isFinishing());
        assertFalse(onCard.exists());
        BrowseOutput output = result(activity);
        assertTrue(output.getDeleteEvent());
        shadowOf(files).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        LocalVideos.waitFor(() -> LocalVideos.cards(list).size() == 1);
    }

    /**
     * Reads the result the way a caller would, through the contract's parseResult.
     */
    private static BrowseOutput result(Activity activity) {
        return new VideoPlaybackResultContract().parseResult(shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the clock on one second before the click, then idles the main looper so work posted by
     * the click runs before the caller's assertions.
     */
    private static void click(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the latest dialog is the delete prompt before pressing its positive button, then
     * idles so the delete starts.
     */
    private static void confirm(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.video_playback_tip_delete), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idleFor moves Robolectric's clock by the given time and runs every main-looper task due
     * within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

}
