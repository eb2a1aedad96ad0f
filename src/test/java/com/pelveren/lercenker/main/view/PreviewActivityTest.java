/*
 * Drives PreviewActivity against a NOVATEK CameraStandIn. Each test registers a connected Wi-Fi
 * network, connects UnifiedLink, opens the preview (usually forced into a work mode) and waits
 * until the camera has received the entry commands. Assertions read both sides: on the app side
 * the views, toasts, sounds and private fields through reflection; on the camera side its recorded
 * requests, settings, mode and files. Time advances by idling the main looper's clock, while
 * waitFor also sleeps in real time so network threads can answer.
 */
package com.pelveren.lercenker.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.corebase.unifiedlink.entity.WorkMode;
import com.pelveren.android.corebase.unifiedlink.main.UnifiedLink;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.WorkModeListAdapter;
import com.pelveren.lercenker.common.util.IntervalTimer;
import com.pelveren.lercenker.common.util.UserPreferences;
import com.pelveren.lercenker.common.util.WorkModes;
import com.pelveren.lercenker.main.presenter.PreviewPresenter;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.plugins.RxJavaPlugins;

/** The preview screen's jobs against the Novatek camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Command ids the preview sends while entering, in the order the entry test expects. sync()
     * counts only these, so requests from other screens do not disturb the wait in open().
     */
    private static final List<String> SYNC_CMDS = Arrays.asList("3031", "3014", "3030", "3024", "2019", "3001", "3005", "3006");

    private final Application app = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;
    /**
     * controller and activity are set by open() and stay null until a test calls it.
     */
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;

    @Before
    public void connect() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The network is registered as connected Wi-Fi, so code that checks the active connection
        // finds one.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        System.setProperty("robolectric.bindRealServices", "true");
        UserPreferences.getInstance().putBoolean("first_apply_location_permission", false);
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        // The one-element array lets the anonymous observer hand back its result. Errors are
        // ignored, so a failed connection shows up as waitFor timing out after 15 seconds.
        boolean[] connected = new boolean[1];
        UnifiedLink.getInstance().connect(app, new DisposableObserver<Boolean>() {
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
    }

    @After
    public void close() {
        // The media-file test destroys the activity itself, so a second destroy is skipped. The
        // controller is null when a test never opened the page.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        UnifiedLink.getInstance().disconnect(app);
        camera.stop();
    }

    private void open(int mode) {
        // Forces the preview into the given work mode through the two intent extras.
        open(new Intent(app, PreviewActivity.class)
                .putExtra(PreviewActivity.EXTRA_FORCE_WORK_MODE, true)
                .putExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, mode));
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        activity = controller.get();
        // Waits for one request more than SYNC_CMDS holds, because the entry test shows the eight
        // commands followed by a second 3014. The extra 300 ms of looper time lets the work posted
        // by those replies run.
        waitFor(() -> sync().size() >= SYNC_CMDS.size() + 1);
        idle(300);
    }

    /** The preview's own entry requests, in order (the drawer's are left out). */
    private List<String> sync() {
        List<String> cmds = new ArrayList<>();
        // For example, a request containing "cmd=3014&x=1" yields "3014": the text after "cmd=" up
        // to the first "&". Requests without cmd= and ids outside SYNC_CMDS are skipped, and
        // repeats are kept in order.
        for (String request : camera.requests()) {
            int at = request.indexOf("cmd=");
            if (at < 0) continue;
            String cmd = request.substring(at + 4).split("&")[0];
            if (SYNC_CMDS.contains(cmd)) cmds.add(cmd);
        }
        return cmds;
    }

    private PreviewPresenter presenter() {
        // Reads the private presenter field by its name, so these tests depend on the field being
        // called mPresenter.
        return ReflectionHelpers.getField(activity, "mPresenter");
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private int imageRes(int id) {
        // Returns the resource id the ImageView's drawable was created from, so icon swaps can be
        // checked by id.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        // A second of looper time before each tap keeps taps apart in time, the way a user's taps
        // would be.
        idle(1000);
        view(id).performClick();
    }

    private void clickMode(WorkMode mode) {
        RecyclerView list = view(R.id.preview_operation_mode_list);
        // Clicks the carousel item at the mode's adapter position. That item must be laid out,
        // because findViewHolderForAdapterPosition only returns holders that are attached.
        int position = ((WorkModeListAdapter) list.getAdapter()).getWorkModes().indexOf(mode);
        idle(1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private boolean played(int rawRes) {
        // The SoundPool comes from the activity's soundPool field, and its shadow records which
        // raw resources were played.
        SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
        return shadowOf(pool).wasResourcePlayed(rawRes);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time. Each round moves the looper 10 ms and sleeps 10
        // ms so work off the main looper can advance.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void entrySyncsWithTheCameraAndPlaysItsStream() {
        // as from the app: the connection page connects and opens the preview
        UnifiedLink.getInstance().disconnect(app);
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        waitFor(connection::isFinishing);
        // The intent ConnectionActivity started is reused to open the preview, just as the app
        // would.
        Intent started = shadowOf(connection).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        open(started);
        // The first nine entry requests must be the eight SYNC_CMDS in order followed by 3014
        // again. The camera must then be in mode 1, with its clock within a minute of local time.
        assertEquals(Arrays.asList("3031", "3014", "3030", "3024", "2019", "3001", "3005", "3006", "3014"), sync().subList(0, 9));
        assertEquals(1, camera.mode());
        assertTrue(Duration.between(camera.clock(), LocalDateTime.now()).abs().getSeconds() < 60);
        // The resolution label, the carousel order FOUR, ONE, ZERO, THREE and the play URL are
        // checked, and the player must actually start playing.
        assertEquals("1920*1080 30P(Recommended)", ((TextView) view(R.id.preview_device_state_resolution)).getText().toString());
        RecyclerView list = view(R.id.preview_operation_mode_list);
        assertEquals(Arrays.asList(WorkModes.MODE_FOUR, WorkModes.MODE_ONE, WorkModes.MODE_ZERO, WorkModes.MODE_THREE),
                ((WorkModeListAdapter) list.getAdapter()).getWorkModes());
        assertEquals("rtsp://192.168.1.254/xxx.mov", ReflectionHelpers.getField(activity, "playUrl"));
        waitFor(() -> activity.<com.pelveren.xplayer.XLiveVideoView>findViewById(R.id.preview_player_view).isPlaying());
    }

    @Test
    public void recordButtonStartsAndStopsRecordingWithTimerAndSounds() {
        open(1);
        // In work mode 1 the record button starts camera recording: the timer appears, the icon
        // swaps to stop, and the start sound plays.
        click(R.id.preview_operation_record);
        waitFor(() -> camera.isRecording() && view(R.id.preview_recording_timer).getVisibility() == View.VISIBLE);
        assertEquals(R.mipmap.ic_preview_record_stop, imageRes(R.id.preview_operation_record));
        assertTrue(played(R.raw.startrecord));
        TextView timer = view(R.id.preview_recording_timer);
        // The timer text has to move past 00:00, which shows it ticks while recording.
        waitFor(() -> !"00:00".equals(timer.getText().toString()));

        // A second tap stops recording, hides the timer, restores the start icon and plays the
        // stop sound.
        click(R.id.preview_operation_record);
        waitFor(() -> !camera.isRecording() && timer.getVisibility() == View.GONE);
        assertEquals(R.mipmap.ic_preview_record_start, imageRes(R.id.preview_operation_record));
        assertTrue(played(R.raw.stoprecord));
    }

    @Test
    public void photoAndTimedPhoto() {
        open(0);
        assertEquals(0, camera.mode());
        int photos = camera.files().size();
        // In mode 0 the same button takes a photo, seen as exactly one more file on the camera.
        click(R.id.preview_operation_record);
        waitFor(() -> camera.files().size() == photos + 1);

        // Picking MODE_THREE must set camera setting 9989 to 1. There the button starts a timed
        // capture, shown by the state view and by getPictureTaken(), and a second tap ends it with
        // the capture sound.
        clickMode(WorkModes.MODE_THREE);
        waitFor(() -> WorkModes.MODE_THREE.equals(presenter().getWorkMode()));
        assertEquals("1", camera.setting("9989"));
        click(R.id.preview_operation_record);
        waitFor(() -> view(R.id.preview_timed_capture_state).getVisibility() == View.VISIBLE);
        assertTrue(presenter().getPictureTaken());
        click(R.id.preview_operation_record);
        waitFor(() -> view(R.id.preview_timed_capture_state).getVisibility() == View.GONE);
        assertTrue(played(R.raw.captrue));
    }

    @Test
    public void snapshotWhileRecordingOnly() {
        open(1);
        // In mode 1 without recording, the snapshot hotkey only shows the not-recording tip. Once
        // recording, it adds one file on the camera and shows the capture-ok tip.
        click(R.id.preview_hotkey_snapshot);
        assertEquals(app.getString(R.string.preview_tip_not_rec_mode), ShadowToast.getTextOfLatestToast());

        click(R.id.preview_operation_record);
        waitFor(() -> presenter().getRecording());
        int files = camera.files().size();
        click(R.id.preview_hotkey_snapshot);
        waitFor(() -> app.getString(R.string.preview_tip_capture_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(files + 1, camera.files().size());
    }

    @Test
    public void audioAndPipHotkeys() {
        open(1);
        assertEquals(R.mipmap.ic_preview_audio_on, imageRes(R.id.preview_hotkey_audio));
        // The audio hotkey must write 0 to camera setting 2007 and then swap to the off icon.
        click(R.id.preview_hotkey_audio);
        waitFor(() -> "0".equals(camera.setting("2007")));
        waitFor(() -> imageRes(R.id.preview_hotkey_audio) == R.mipmap.ic_preview_audio_off);

        assertEquals(View.VISIBLE, view(R.id.preview_hotkey_pip).getVisibility());
        // The pip hotkey must mark command 1006 active in the link's command table and set camera
        // setting 3028 to 1; a second tap sets it to 2.
        click(R.id.preview_hotkey_pip);
        waitFor(() -> UnifiedLink.getInstance().commands().get("1006").getActive() == 1);
        assertEquals("1", camera.setting("3028"));
        click(R.id.preview_hotkey_pip);
        waitFor(() -> "2".equals(camera.setting("3028")));

        // a camera without the audio command: the hotkey sends nothing
        idle(1000);
        // With 1004 removed from the link's commands, the tap is made directly, after the same
        // one-second gap click() uses. The request count must not change over the next 500 ms.
        UnifiedLink.getInstance().commands().remove("1004");
        int requests = camera.requests().size();
        view(R.id.preview_hotkey_audio).performClick();
        idle(500);
        assertEquals(requests, camera.requests().size());
    }

    @Test
    public void carouselSwitchesTheCameraModeAndStream() {
        open(1);
        // Picking MODE_ZERO switches the camera to mode 0 and the play URL to the HTTP stream. It
        // also makes the audio hotkey INVISIBLE, which keeps its space in the layout.
        clickMode(WorkModes.MODE_ZERO);
        waitFor(() -> camera.mode() == 0 && "http://192.168.1.254:8192".equals(ReflectionHelpers.getField(activity, "playUrl")));
        assertEquals(View.INVISIBLE, view(R.id.preview_hotkey_audio).getVisibility());

        // dragged two items back (a little short): on stopping, the list snaps to mode 4 and switches to it
        RecyclerView list = view(R.id.preview_operation_mode_list);
        // interval is the distance between the tops of two neighbouring items. With an interval of
        // 200, for example, the scroll is -400 + 50 = -350 px, 1.75 items up from MODE_ZERO at
        // index 2, and snapping rounds it to index 0, MODE_FOUR.
        int interval = list.getChildAt(1).getTop() - list.getChildAt(0).getTop();
        idle(1000);
        list.smoothScrollBy(0, -2 * interval + interval / 4);
        waitFor(() -> WorkModes.MODE_FOUR.equals(presenter().getWorkMode()));
        idle(1000);
        // The snapped item is drawn at full scale. MODE_FOUR puts the camera in mode 1 with
        // setting 2101 at 1 and brings back the RTSP stream, and the audio hotkey shows and works
        // again.
        assertEquals(1f, list.findViewHolderForAdapterPosition(0).itemView.getScaleX(), 0.001f);
        assertEquals(1, camera.mode());
        assertEquals("1", camera.setting("2101"));
        assertEquals("rtsp://192.168.1.254/xxx.mov", ReflectionHelpers.getField(activity, "playUrl"));
        assertEquals(View.VISIBLE, view(R.id.preview_hotkey_audio).getVisibility());
        click(R.id.preview_hotkey_audio);
        waitFor(() -> "0".equals(camera.setting("2007")));
    }

    @Test
    public void fullScreenAndBack() {
        open(1);
        click(R.id.preview_hotkey_player_full);
        // The full-screen hotkey only requests landscape. The view changes come from the
        // configuration change delivered next.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // only the orientation changes from the configuration the page started with (the system's: no
        // screen had applied the app's language yet); any other change would recreate the page
        Configuration landscape = new Configuration(Resources.getSystem().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(View.GONE, view(R.id.preview_title_container).getVisibility());
        // -1 is MATCH_PARENT, so the player container takes the full height.
        assertEquals(-1, view(R.id.preview_player_container).getLayoutParams().height);
        assertEquals(R.mipmap.ic_videoview_narrow, imageRes(R.id.preview_hotkey_player_full));

        // Back in full screen returns to portrait instead of closing the page.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        // Built from the landscape configuration, so again only the orientation differs.
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertEquals(View.VISIBLE, view(R.id.preview_title_container).getVisibility());
        assertEquals(R.mipmap.ic_videoview_enlarge, imageRes(R.id.preview_hotkey_player_full));
    }

    @Test
    public void mediaFileButtonOpensTheCameraFilesAndKeepsTheLink() {
        open(0);
        // The media-file button opens DeviceFileActivity with the current work mode and finishes
        // the preview. After the preview is destroyed, the link's proxy must still exist.
        click(R.id.preview_operation_media_file);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceFileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, -1));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertNotNull(UnifiedLink.getInstance().proxy());
    }

    @Test
    public void streamErrorsAreRetriedThreeTimes() {
        open(1);
        // A URL that produces stream errors must drive errorRetryCount up to 4 and leave it there
        // over two more seconds. A good URL must reset the count to 0.
        activity.onLiveStreamUrl("rtsp://127.0.0.1:9/none");
        waitFor(() -> (int) ReflectionHelpers.getField(activity, "errorRetryCount") == 4);
        idle(2000);
        assertEquals(4, (int) ReflectionHelpers.getField(activity, "errorRetryCount"));
        activity.onLiveStreamUrl("rtsp://192.168.1.254/xxx.mov");
        waitFor(() -> (int) ReflectionHelpers.getField(activity, "errorRetryCount") == 0);
    }

    @Test
    public void recordingLocksTheMenuTheModesAndTheFiles() {
        open(1);
        click(R.id.preview_operation_record);
        // While recording, the menu, a mode pick and the files button each only show the
        // stop-recording tip. The drawer stays closed, no activity starts and the camera stays in
        // mode 1. Resetting the toasts between taps ties each toast check to its own tap.
        waitFor(() -> presenter().getRecording());
        String tip = app.getString(R.string.preview_tip_stop_rec);
        click(R.id.preview_title_menu);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.<DrawerLayout>findViewById(R.id.preview_root_container).isDrawerOpen(Gravity.END));
        ShadowToast.reset();
        clickMode(WorkModes.MODE_ZERO);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.preview_operation_media_file);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(1, camera.mode());
    }

    @Test
    public void withoutCardNothingIsRecordedAndFilesStayClosed() {
        open(1);
        // With the card removed, record shows the no-card tip and recording never starts. The card
        // icon hides, the carousel stays scrollable, and the files button is refused with the same
        // tip.
        camera.removeCard();
        click(R.id.preview_operation_record);
        String tip = app.getString(R.string.preview_tip_sdcard_none);
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        idle(500);
        assertFalse(camera.isRecording());
        assertEquals(View.GONE, view(R.id.preview_device_state_sdcard).getVisibility());
        assertTrue(activity.<RecyclerView>findViewById(R.id.preview_operation_mode_list).getLayoutManager().canScrollVertically());
        ShadowToast.reset();
        click(R.id.preview_operation_media_file);
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordTimerShowsTheTimeInTheLoopSegmentOrOfTheTimeLapseVideo() {
        open(1);
        // In mode 1, 70 seconds of recording show as 00:10, the time within the current loop
        // segment.
        activity.onRecordingTime(70);
        assertEquals("00:10", ((TextView) view(R.id.preview_recording_timer)).getText().toString());

        clickMode(WorkModes.MODE_FOUR);
        // MODE_FOUR must be active with time-lapse state 1 before the next reading, and 95 seconds
        // then show as 00:03.
        waitFor(() -> WorkModes.MODE_FOUR.equals(presenter().getWorkMode()) && presenter().getTimeLapseState() == 1);
        activity.onRecordingTime(95);
        assertEquals("00:03", ((TextView) view(R.id.preview_recording_timer)).getText().toString());
    }

    @Test
    public void aTickThatFailsStopsTheTimerWithoutReachingTheAppsErrorHandler() {
        // The RxJava error handler is process-wide, so it is swapped for one that collects errors
        // and restored in finally.
        io.reactivex.functions.Consumer<? super Throwable> handler = RxJavaPlugins.getErrorHandler();
        List<Throwable> reported = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(reported::add);
        int[] ticks = new int[1];
        IntervalTimer timer = new IntervalTimer();
        try {
            // The first tick throws. After 100 ms more of looper time no second tick may have run,
            // and nothing may have reached the handler.
            timer.startTicking(10, tick -> {
                ticks[0]++;
                throw new IllegalStateException("tick");
            });
            waitFor(() -> ticks[0] == 1);
            idle(100);
            assertEquals(1, ticks[0]);
            assertEquals(0, reported.size());
        } finally {
            timer.stopTicking();
            RxJavaPlugins.setErrorHandler(handler);
        }
    }

    @Test
    public void deviceNotificationsSwitchModesRestartTheTimerAndClose() {
        open(1);
        // Per the assertions, code 16 must bring the camera to mode 0 and the presenter to
        // MODE_ZERO, and code 15 must bring them back to mode 1 and MODE_ONE.
        notify(16);
        waitFor(() -> camera.mode() == 0 && WorkModes.MODE_ZERO.equals(presenter().getWorkMode()));
        notify(15);
        waitFor(() -> camera.mode() == 1 && WorkModes.MODE_ONE.equals(presenter().getWorkMode()));

        // After a 30-second reading, code 20 must reset the timer text to 00:00. Code 5 must show
        // the Wi-Fi-lost toast and finish the page.
        activity.onRecordingTime(30);
        notify(20);
        assertEquals("00:00", ((TextView) view(R.id.preview_recording_timer)).getText().toString());

        notify(5);
        assertEquals(app.getString(R.string.wifi_disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationsInTheBackgroundAreTakenAndTheTimerRunsAgainOnReturn() {
        open(1);
        click(R.id.preview_operation_record);
        waitFor(() -> presenter().getRecording());
        // The page is paused and stopped while recording, so codes 20 and 12 arrive in the
        // background. After restart, recording must still show and the timer text must change,
        // which proves it ticks again.
        controller.pause().stop();
        // the timer reset and a full card while the screen is stopped
        notify(20);
        notify(12);
        controller.restart().start().resume();
        TextView timer = view(R.id.preview_recording_timer);
        waitFor(() -> presenter().getRecording() && timer.getVisibility() == View.VISIBLE);
        String shown = timer.getText().toString();
        waitFor(() -> !shown.equals(timer.getText().toString()));
    }

    private void notify(int code) {
        // Sent as a local broadcast under UnifiedLink's notification action and extra. The 10 ms
        // idle lets receivers on the main looper handle it before the caller asserts.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(UnifiedLink.Action.DEVICE_NOTIFICATION)
                .putExtra(UnifiedLink.Extra.NOTIFICATION_COMMAND, code));
        idle(10);
    }
}
