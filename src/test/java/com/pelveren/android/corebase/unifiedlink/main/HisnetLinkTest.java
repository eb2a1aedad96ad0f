/*
 * Robolectric tests that run HisnetCamera's jobs against a camera started for the HISNET family
 * before each test and stopped after it. Each answer is checked through the job's callback and
 * through the camera's own state: settings, mode, files, Wi-Fi name, clock and request log. Every
 * job reports to a Recorder made by rec(); the tests compare what await returns, or what
 * awaitError returns for the refused connect.
 */
package com.pelveren.android.corebase.unifiedlink.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import unnamed.HisnetCamera;

/**
 * Hisnet: the connect is refused by the camera check (CryptUtil stand-in); the jobs are tried behind
 * it on a HisnetCamera made directly, as UnifiedLink would set it up.
 */
@RunWith(RobolectricTestRunner.class)
public class HisnetLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;
    private HisnetCamera hisnet;

    @Before
    public void start() throws Exception {
        camera = CameraStandIn.start(CameraStandIn.Family.HISNET);
        hisnet = new HisnetCamera();
        // A fresh HisnetCamera and client per test keeps no state from one test to the next.
        hisnet.setupNetClient(new XHttp.Builder().build());
    }

    @After
    public void stop() {
        // UnifiedLink is a process-wide instance, so it is disconnected after every test before
        // the camera is stopped.
        UnifiedLink.getInstance().disconnect(context);
        camera.stop();
    }

    /**
     * Generic, so each call site's type argument is inferred from the declared Recorder variable.
     */
    private static <T> Recorder<T> rec() {
        return new Recorder<>();
    }

    @Test
    public void connectIsRefusedByTheCameraCheck() {
        Recorder<Boolean> connected = rec();
        UnifiedLink.getInstance().connect(context, connected);
        Throwable error = connected.awaitError();
        // The cast fails the test if an error other than UnifiedLinkException arrives.
        assertEquals(410, ((UnifiedLinkException) error).getCode());
        String challenge = camera.requests().get(camera.requests().size() - 1);
        // The last logged request must be cmd:1214.cgi with a -val of exactly 32 lowercase hex
        // digits; the message shows the actual request on failure.
        assertTrue(challenge, challenge.matches("/cgi-bin/hisnet/cmd:1214\\.cgi\\?-val=[0-9a-f]{32}"));
        assertEquals(null, UnifiedLink.getInstance().protocolType());
    }

    @Test
    public void loadsCommandsAndSetsAnOption() {
        Recorder<Map<String, Command>> table = rec();
        hisnet.loadCommands(context, table);
        Command loop = table.await().get("1001");
        // The active option of command 1001 must hold the value the camera keeps under setting 26
        // and display as 1 min.
        assertEquals(camera.setting("26"), loop.getOptions().get(loop.getActive()).getValue());
        assertEquals("1 min", loop.getOptions().get(loop.getActive()).getDisplay());
        Recorder<Boolean> set = rec();
        hisnet.setLoopRecordingParam("3MIN", set);
        assertEquals(true, set.await());
        // Checked on the camera itself, not only through the true reply.
        assertEquals("3MIN", camera.setting("26"));
    }

    @Test
    public void switchesModeRecordsAndTakesPhotos() throws Exception {
        Recorder<Boolean> mode = rec();
        hisnet.setWorkMode("0", mode);
        assertEquals(true, mode.await());
        assertEquals(0, camera.mode());
        Recorder<Integer> read = rec();
        hisnet.getWorkMode(read);
        assertEquals(Integer.valueOf(0), read.await());

        // Counted first, so the final check is relative: one photo plus one recording give files +
        // 2.
        int files = camera.files().size();
        Recorder<Boolean> photo = rec();
        hisnet.takePic(photo);
        assertEquals(true, photo.await());
        Recorder<Boolean> start = rec();
        hisnet.setRecordingState("1", start);
        start.await();
        Recorder<Boolean> state = rec();
        hisnet.getRecordingState(state);
        assertEquals(true, state.await());
        // Just over one second, so the reported recording time can reach at least 1.
        Thread.sleep(1100);
        Recorder<Integer> time = rec();
        hisnet.getRecordingTime(time);
        assertTrue(time.await() >= 1);
        Recorder<Boolean> stop = rec();
        hisnet.setRecordingState("0", stop);
        stop.await();
        assertFalse(camera.isRecording());
        assertEquals(files + 2, camera.files().size());
    }

    @Test
    public void givesTheLiveStreamUrl() {
        Recorder<Map<Integer, String>> urls = rec();
        hisnet.getLiveStreamUrl(urls);
        assertEquals("rtsp://192.168.0.1:554/livestream/1", urls.await().get(1));
    }

    @Test
    public void readsVersionCardFreeSpaceFormatsAndResets() {
        Recorder<String> version = rec();
        hisnet.getVersion(version);
        assertEquals("STANDIN-HI-1.0", version.await());
        Recorder<Integer> card = rec();
        hisnet.getInternalSDCardState(card);
        assertEquals(Integer.valueOf(0), card.await());
        Recorder<Long> free = rec();
        hisnet.getSDCardFreeSpace(free);
        // 7L << 30 is 7 × 2^30 bytes, so the card must report more than 7 GiB free.
        assertTrue(free.await() > (7L << 30));
        Recorder<Boolean> format = rec();
        hisnet.formatSDCard("0", format);
        format.await();
        assertTrue(camera.files().isEmpty());
        Recorder<Boolean> set = rec();
        hisnet.setRecordingAudio("OFF", set);
        set.await();
        Recorder<Boolean> reset = rec();
        hisnet.reset(reset);
        reset.await();
        // The test expects setting 42 back at ON once reset follows setRecordingAudio OFF.
        assertEquals("ON", camera.setting("42"));
    }

    @Test
    public void changesWifiAndClock() {
        Recorder<Boolean> name = rec();
        hisnet.setWiFiSSID("Road Cam", name);
        name.await();
        Recorder<Boolean> pass = rec();
        // The passphrase holds &, =, space, # and %, which must all come back unchanged from
        // getWiFiPassphrase.
        hisnet.setWiFiPassphrase("a&b=c #50% off", pass);
        pass.await();
        assertEquals("Road Cam", camera.ssid());
        Recorder<String> read = rec();
        hisnet.getWiFiPassphrase(read);
        assertEquals("a&b=c #50% off", read.await());
        Recorder<Boolean> clock = rec();
        hisnet.setDateAndTime(20250304050607L, clock);
        clock.await();
        // abs() lets the camera clock be up to 5 seconds early or late against the time passed in.
        assertTrue(Duration.between(LocalDateTime.of(2025, 3, 4, 5, 6, 7), camera.clock()).abs().getSeconds() < 5);
    }

    @Test
    public void listsThumbnailsAndDeletesFiles() {
        Recorder<String[]> dirs = rec();
        hisnet.getDirList(dirs);
        assertEquals(Arrays.asList("photo", "norm", "emr"), Arrays.asList(dirs.await()));
        Recorder<List<FileInfo>> lists = rec();
        hisnet.getFileListByDir(dirs.values.get(0), lists);
        lists.await();
        // The file-list job is expected to deliver three lists; index 1 must be the norm
        // directory's, as the URL check below requires.
        assertEquals(3, lists.values.size());
        FileInfo movie = lists.values.get(1).get(0);
        assertEquals("http://192.168.0.1/sd//norm/" + movie.getName(), movie.getUrl());
        // The thumbnail must sit at the movie's URL with .MP4 replaced by .THM.
        assertEquals("http://192.168.0.1/sd//norm/" + movie.getName().replace(".MP4", ".THM"), hisnet.getThumbnailUri(movie.getPath()));
        Recorder<Boolean> delete = rec();
        hisnet.deleteFile(new ArrayList<>(Arrays.asList(movie.getPath())), delete);
        delete.await();
        // Deletion is confirmed on the camera's disk under filesDir, not only through the
        // callback.
        assertFalse(new File(camera.filesDir(), "sd/norm/" + movie.getName()).exists());
    }
}
