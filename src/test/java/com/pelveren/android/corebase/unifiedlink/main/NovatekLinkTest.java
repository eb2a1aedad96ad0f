/*
 * Drives UnifiedLink's Novatek proxy against a CameraStandIn camera of the Novatek family, with
 * one test per camera job. connect() starts that camera before each test, waits on a Recorder
 * until UnifiedLink reports the connection, checks that the Novatek protocol was chosen and keeps
 * the proxy; disconnect() undoes both after each test. Each test gives a fresh Recorder to a proxy
 * call and blocks in await() while the main looper runs. It then checks the camera's own state
 * (settings, files, mode, clock, request log), not just what the proxy delivered.
 */
package com.pelveren.android.corebase.unifiedlink.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import org.robolectric.RuntimeEnvironment;

import com.pelveren.android.base.net.XHttp;
import com.pelveren.android.corebase.unifiedlink.api.IProtocol;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;
import com.pelveren.standin.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The camera jobs through UnifiedLink, as the app calls them, against a Novatek camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NovatekLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CameraStandIn camera;
    /**
     * Set by connect() only after the protocol type check has passed.
     */
    private IProtocol proxy;

    @Before
    public void connect() throws Exception {
        // Started before connecting so the connect call has a camera to reach; its family decides
        // the protocol type asserted below.
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        Recorder<Boolean> connected = new Recorder<>();
        UnifiedLink.getInstance().connect(context, connected);
        // await() fails on an error and returns the last delivered value, so a call that delivers
        // nothing gives null and also fails this check.
        assertEquals(true, connected.await());
        assertEquals(UnifiedLink.ProtocolType.NOVATEK, UnifiedLink.getInstance().protocolType());
        proxy = UnifiedLink.getInstance().proxy();
    }

    @After
    public void disconnect() {
        // Undoes connect() in reverse order: the link first, then the camera it talked to.
        UnifiedLink.getInstance().disconnect(context);
        camera.stop();
    }

    /**
     * Lets each test write rec() and have T inferred from the variable it is assigned to.
     */
    private static <T> Recorder<T> rec() {
        return new Recorder<>();
    }

    @Test
    public void loadsTheCommandTableWithTheCameraSettings() {
        Recorder<Map<String, Command>> table = rec();
        proxy.loadCommands(context, table);
        Map<String, Command> commands = table.await();
        Command loop = commands.get("1001");
        // The option marked active in entry 1001 must carry the index held in the camera's setting
        // 2003, which ties the table to the camera's live value.
        assertEquals(Integer.valueOf(camera.setting("2003")), loop.getOptions().get(loop.getActive()).getIndex());
        assertEquals("1 min", loop.getOptions().get(loop.getActive()).getDisplay());
        assertEquals("1920*1080 30P", commands.get("1000").getOptions().get(commands.get("1000").getActive()).getDisplay());
        assertTrue(commands.containsKey("4011"));
        // UnifiedLink keeps the loaded table as well, and it must equal the delivered map.
        assertEquals(commands, UnifiedLink.getInstance().commands());
    }

    @Test
    public void settingAnOptionChangesTheCameraAndReportsTheCommandState() {
        Recorder<Map<String, Command>> table = rec();
        proxy.loadCommands(context, table);
        table.await();
        // The owner is already RESUMED, so a lifecycle-aware observer registered with it counts as
        // active straight away.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // A one-element array, because the lambda may only capture effectively final locals.
        Command[] reported = new Command[1];
        UnifiedLink.getInstance().observeCommandState(owner, command -> reported[0] = command);
        Recorder<Boolean> set = rec();
        // Option 3 must end up as 3 in the camera's setting 2003 and as active index 3 in the
        // report, so the value and the index are the same number here.
        proxy.setLoopRecordingParam("3", set);
        set.await();
        assertEquals("3", camera.setting("2003"));
        // The report may come after the set call ends, so this polls with the looper running.
        Recorder.waitFor(() -> reported[0] != null);
        assertEquals("1001", reported[0].getMappedCmd());
        assertEquals(3, reported[0].getActive());
    }

    @Test
    public void switchesTheWorkMode() {
        Recorder<Boolean> set = rec();
        // The mode goes in as a string and comes back as an Integer; the camera and getWorkMode
        // must both give 0.
        proxy.setWorkMode("0", set);
        set.await();
        assertEquals(0, camera.mode());
        Recorder<Integer> mode = rec();
        proxy.getWorkMode(mode);
        assertEquals(Integer.valueOf(0), mode.await());
    }

    @Test
    public void startsAndStopsRecordingWhichLeavesAMovie() throws Exception {
        int before = camera.files().size();
        Recorder<Boolean> start = rec();
        proxy.setRecordingState("1", start);
        start.await();
        Recorder<Boolean> state = rec();
        proxy.getRecordingState(state);
        assertEquals(true, state.await());
        // Waits just over one second so the recording time has reached at least 1 when it is read.
        Thread.sleep(1100);
        Recorder<Integer> time = rec();
        proxy.getRecordingTime(time);
        assertTrue(time.await() >= 1);
        Recorder<Boolean> stop = rec();
        proxy.setRecordingState("0", stop);
        stop.await();
        assertFalse(camera.isRecording());
        // Stopping leaves exactly one new file on the camera.
        assertEquals(before + 1, camera.files().size());
    }

    @Test
    public void takesPhotos() {
        int before = camera.files().size();
        Recorder<Boolean> photo = rec();
        proxy.takePic(photo);
        assertEquals(true, photo.await());
        assertEquals(before + 1, camera.files().size());
        Recorder<Boolean> during = rec();
        // A second photo is added even though this test never started a recording.
        proxy.takePicDuringRecording("0", during);
        during.await();
        assertEquals(before + 2, camera.files().size());
    }

    @Test
    public void givesTheLiveStreamUrls() {
        Recorder<Map<Integer, String>> urls = rec();
        proxy.getLiveStreamUrl(urls);
        Map<Integer, String> map = urls.await();
        assertEquals("rtsp://192.168.1.254/xxx.mov", map.get(1));
        assertEquals("http://192.168.1.254:8192", map.get(0));
    }

    @Test
    public void readsVersionCardAndFreeSpaceAndFormatsTheCard() {
        Recorder<String> version = rec();
        proxy.getVersion(version);
        assertEquals("STANDIN-NT-1.0", version.await());
        Recorder<Integer> card = rec();
        proxy.getInternalSDCardState(card);
        assertEquals(Integer.valueOf(0), card.await());
        // Expected free space is 8L << 30 = 8589934592 bytes minus the on-disk size of every
        // camera file; for example, files of 1000 and 500 bytes give 8589933092.
        long used = 0;
        for (String f : camera.files()) {
            used += new java.io.File(camera.filesDir(), f).length();
        }
        Recorder<Long> free = rec();
        proxy.getSDCardFreeSpace(free);
        assertEquals(Long.valueOf((8L << 30) - used), free.await());
        Recorder<Boolean> format = rec();
        proxy.formatSDCard("0", format);
        format.await();
        assertTrue(camera.files().isEmpty());
    }

    @Test
    public void resetBringsBackTheDefaults() {
        Recorder<Boolean> set = rec();
        // Turning audio off writes 0 to setting 2007, and reset must put 1 back.
        proxy.setRecordingAudio("0", set);
        set.await();
        assertEquals("0", camera.setting("2007"));
        Recorder<Boolean> reset = rec();
        proxy.reset(reset);
        reset.await();
        assertEquals("1", camera.setting("2007"));
    }

    @Test
    public void changesTheWifiNameAndPassword() {
        Recorder<Boolean> name = rec();
        // The plus signs check that the values are not turned into spaces, as form decoding would
        // do.
        proxy.setWiFiSSID("My Cam+1", name);
        name.await();
        Recorder<Boolean> pass = rec();
        proxy.setWiFiPassphrase("abcd+1234", pass);
        pass.await();
        assertEquals("My Cam+1", camera.ssid());
        Recorder<String> read = rec();
        proxy.getWiFiPassphrase(read);
        assertEquals("abcd+1234", read.await());

        // query delimiters, spaces and percent signs reach the camera as typed
        Recorder<Boolean> marks = rec();
        proxy.setWiFiPassphrase("a&b=c #50% off", marks);
        marks.await();
        assertEquals("a&b=c #50% off", camera.password());
    }

    @Test
    public void setsTheClock() {
        Recorder<Boolean> clock = rec();
        // The long packs year, month, day, hour, minute and second as 14 digits; the camera clock
        // must fall within 5 seconds of that moment.
        proxy.setDateAndTime(20250304050607L, clock);
        clock.await();
        Duration off = Duration.between(LocalDateTime.of(2025, 3, 4, 5, 6, 7), camera.clock());
        assertTrue(off.abs().getSeconds() < 5);
    }

    @Test
    public void listsThumbnailsAndDeletesFiles() {
        Recorder<String[]> dirs = rec();
        proxy.getDirList(dirs);
        assertEquals(Arrays.asList("Photo", "Movie", "EVideo"), Arrays.asList(dirs.await()));
        Recorder<List<FileInfo>> list = rec();
        // values.get(0) is the whole String[] from the first call, so all three directories are
        // listed in one request.
        proxy.getFileListByDir(dirs.values.get(0), list);
        List<FileInfo> files = list.await();
        // One FileInfo per camera file, in the camera's order, so files.get(0) and
        // camera.files().get(0) are the same file.
        assertEquals(camera.files().size(), files.size());
        FileInfo movie = files.get(0);
        String first = camera.files().get(0);
        assertEquals("http://192.168.1.254/" + first, movie.getUrl());
        // The thumbnail uri is built from the path alone and is the file url with a query added.
        assertEquals(movie.getUrl() + "?custom=1&cmd=4001", proxy.getThumbnailUri(movie.getPath()));
        Recorder<Boolean> delete = rec();
        proxy.deleteFile(new String[]{movie.getPath()}, delete);
        delete.await();
        assertFalse(new java.io.File(camera.filesDir(), first).exists());
        assertEquals(files.size() - 1, camera.files().size());
    }

    @Test
    public void anEmptyCardListsNoFilesAndAMissingCardIsReported() {
        Recorder<Boolean> format = rec();
        // Uses argument 1 here, not 0; either way, listing a directory on the formatted card gives
        // an empty list, not an error.
        proxy.formatSDCard("1", format);
        format.await();
        Recorder<List<FileInfo>> empty = rec();
        proxy.getFileListByDir(new String[]{"Movie"}, empty);
        assertTrue(empty.await().isEmpty());

        camera.removeCard();
        Recorder<List<FileInfo>> none = rec();
        proxy.getFileListByDir(new String[]{"Movie"}, none);
        // With no card, listing fails with code 406 and starting a recording fails with 409; the
        // camera must not be recording afterwards.
        assertEquals(406, ((UnifiedLinkException) none.awaitError()).getCode());
        Recorder<Boolean> record = rec();
        proxy.setRecordingState("1", record);
        assertEquals(409, ((UnifiedLinkException) record.awaitError()).getCode());
        assertFalse(camera.isRecording());
    }

    @Test
    public void queryParamsReachTheCameraEncoded() {
        // Uses a separate XHttp, so only the encoding of common parameters is checked: the space
        // becomes %20, the ampersand becomes %26, and the parameter comes after the existing
        // query.
        XHttp http = new XHttp.Builder().commonParam("str", "my cam&1").build();
        http.get("http://192.168.1.254/?custom=1&cmd=3016").toObservable().blockingFirst().close();
        assertTrue(camera.requests().contains("/?custom=1&cmd=3016&str=my%20cam%261"));
    }
}
