package com.pelveren.android.corebase.unifiedlink.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import org.robolectric.RuntimeEnvironment;

import com.pelveren.android.corebase.unifiedlink.api.IProtocol;
import com.pelveren.android.corebase.unifiedlink.entity.Command;
import com.pelveren.android.corebase.unifiedlink.entity.FileInfo;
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
    private IProtocol proxy;

    @Before
    public void connect() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        camera = CameraStandIn.start(CameraStandIn.Family.NOVATEK);
        Recorder<Boolean> connected = new Recorder<>();
        UnifiedLink.getInstance().connect(context, connected);
        assertEquals(true, connected.await());
        assertEquals(UnifiedLink.ProtocolType.NOVATEK, UnifiedLink.getInstance().protocolType());
        proxy = UnifiedLink.getInstance().proxy();
    }

    @After
    public void disconnect() {
        UnifiedLink.getInstance().disconnect(context);
        camera.stop();
    }

    private static <T> Recorder<T> rec() {
        return new Recorder<>();
    }

    @Test
    public void loadsTheCommandTableWithTheCameraSettings() {
        Recorder<Map<String, Command>> table = rec();
        proxy.loadCommands(context, table);
        Map<String, Command> commands = table.await();
        Command loop = commands.get("1001");
        assertEquals(Integer.valueOf(camera.setting("2003")), loop.getOptions().get(loop.getActive()).getIndex());
        assertEquals("1 min", loop.getOptions().get(loop.getActive()).getDisplay());
        assertEquals("1920*1080 30P", commands.get("1000").getOptions().get(commands.get("1000").getActive()).getDisplay());
        assertTrue(commands.containsKey("4011"));
        assertEquals(commands, UnifiedLink.getInstance().commands());
    }
}
