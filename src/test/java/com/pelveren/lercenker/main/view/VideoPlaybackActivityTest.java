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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.contract.VideoPlaybackResultContract;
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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
    }

    @After
    public void stopCamera() {
        UnifiedLink.getInstance().disconnect(RuntimeEnvironment.getApplication());
        camera.stop();
    }

    @Test
    public void playsALocalVideoInFullScreenAndDeletesItAfterConfirm() throws Exception {
        File video = LocalVideos.make(camera, "2024_0305_140709.MP4", 3);
        FileDetail local = new FileDetail(video.getName(), false, null, true, video.getPath(), video.getPath(), false, "1 KB", 0);
        ActivityController<VideoPlaybackActivity> controller = open(local, 4);
        VideoPlaybackActivity activity = controller.get();
        VideoView player = activity.findViewById(R.id.video_playback_player);
        idle(1500);
        assertEquals(9000, player.getDuration());
        assertTrue(player.getCurrentPosition() >= 1500 && player.getCurrentPosition() < 1600);
        assertEquals("00:09", text(activity, R.id.videoview_footer_total));
        assertEquals(video.getName(), text(activity, R.id.videoview_header_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_playback_cut).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_download).getVisibility());

        // full screen: the size control asks for landscape, and the turned screen hides the page's bar
        activity.findViewById(R.id.videoview_footer_ctrl_size).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoview_header_container).getVisibility());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_playback_toolbar).getVisibility());

        click(activity, R.id.video_playback_delete);
        confirm(activity);
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.delete_completed), ShadowToast.getTextOfLatestToast());
        BrowseOutput output = result(activity);
        assertTrue(output.getDeleteEvent());
        assertFalse(output.getDownloadEvent());
        assertEquals(4, output.getPosition());
    }

    @Test
    public void playsACameraVideoDownloadsItAndDeletesItOnTheCamera() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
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
        waitFor(() -> connected[0]);
        String path = "CARDV/MOVIE/2024_0102_030705.MP4";
        File onCard = new File(camera.filesDir(), path);
        FileDetail remote = new FileDetail(onCard.getName(), true, "A:\\" + path.replace('/', '\\'), false, null,
                "http://192.168.1.254/" + path, false, String.valueOf(onCard.length()), 2);
        VideoPlaybackActivity activity = open(remote, 2).get();
        VideoView player = activity.findViewById(R.id.video_playback_player);
        waitFor(() -> player.isPlaying());
        long start = player.getCurrentPosition();
        idle(1000);
        assertEquals(start + 1000, player.getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_cut).getVisibility());

        click(activity, R.id.video_playback_download);
        android.app.Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadDialog);
        waitFor(() -> !download.isShowing());
        File saved = new File(StorageConfig.videoDirPath, onCard.getName());
        assertEquals(onCard.length(), saved.length());
        assertEquals(View.GONE, activity.findViewById(R.id.video_playback_download).getVisibility());

        click(activity, R.id.video_playback_delete);
        confirm(activity);
        waitFor(() -> activity.isFinishing());
        assertFalse(camera.files().contains(path));
        BrowseOutput output = result(activity);
        assertTrue(output.getDeleteEvent());
        assertTrue(output.getDownloadEvent());
        assertEquals(2, output.getPosition());
    }

    private static ActivityController<VideoPlaybackActivity> open(FileDetail file, int position) {
        Intent intent = new VideoPlaybackResultContract().createIntent(RuntimeEnvironment.getApplication(),
                new VideoPlaybackInput(position, file));
        return Robolectric.buildActivity(VideoPlaybackActivity.class, intent).setup();
    }

    private static BrowseOutput result(Activity activity) {
        return new VideoPlaybackResultContract().parseResult(shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.video_playback_tip_delete), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
