/*
 * Keeps its own back stack of ActivityController objects. open() pauses and stops the top one
 * before it builds the next, and the polling loop in run() either opens the next activity the app
 * asked for or, when the top one is finishing, destroys it and restarts and resumes the one below.
 * Each pass sleeps 100 ms of wall time and advances the main looper by the same amount, so
 * RUN_MILLIS bounds both clocks. show() draws the top window, plus any showing dialog, to a
 * numbered PNG.
 */
package com.pelveren.lercenker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.pelveren.standin.CameraStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on this host (not a test: surefire's name patterns leave it out). It plays the
 * system's part only: Robolectric boots the Application from the manifest, this runs the startup
 * provider, starts the manifest's launcher activity and then follows each activity the app starts
 * or finishes, writing a PNG of every screen to target/screens/ and printing its visible texts.
 * It clicks nothing. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /** How long the launcher follows the app, in the app's own time. */
    private static final long RUN_MILLIS = Long.getLong("launcher.millis", 8000);

    /**
     * The head of the deque is the activity in front; the ones below it have been paused and
     * stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Counts screens shown; its pre-incremented value numbers the PNG files starting from 1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // the camera (a device): the stand-in, reached through the JVM's SOCKS setting; its start
        // also has the system bind services for real (DeviceNotificationService, on connect)
        CameraStandIn camera = CameraStandIn.start(CameraStandIn.familyFromProperty());
        System.out.println("[launcher] camera stand-in: " + camera.family() + " (-Dcamera.family=hisnet for the other one)");
        // The camera is stopped even if the run throws.
        try {
            run();
        } finally {
            camera.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[launcher] application booted from the manifest: " + app.getClass().getName());
        // Sets up the androidx startup provider under its package-based authority, so its
        // initializers run before any activity starts.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A launcher class that is missing from the classpath ends the run with a message, instead
        // of failing later in Class.forName inside open().
        if (launch == null || !isBuilt(launch)) {
            System.out.println("[launcher] launcher activity not built yet: " + (launch == null ? "none" : launch.getComponent().getClassName()));
            return;
        }
        open(launch);
        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each pass handles at most one event: a newly started activity goes before a
            // finishing one, which waits for a later pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && isBuilt(next)) {
                open(next);
            } else if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                // Takes the finishing activity through the rest of its lifecycle, then brings the
                // one below back to the front and captures it as a new screen.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                    show(stack.peek().get());
                }
            }
        }
        System.out.println("[launcher] done, " + screens + " screen(s) in target/screens/");
    }

    /**
     * Only checks that the class loads, not that it is an Activity.
     */
    private static boolean isBuilt(Intent intent) {
        try {
            Class.forName(intent.getComponent().getClassName());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            // The current top goes to the background first, as the system would do before the new
            // activity resumes.
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // before it is captured.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        // Lets work posted during the new activity's start run before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        show(controller.get());
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        // Only the latest dialog counts; if it is showing, its texts are added and it is drawn
        // over the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            decor = dialog.getWindow().getDecorView();
            collectTexts(decor, texts);
        }
        File out = new File("target/screens/" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has no size, so no PNG is written, although the
        // counter has moved on and the path is still printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (decor != root) {
                decor.draw(canvas);
            }
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        System.out.println("[launcher] screen " + activity.getClass().getName() + " -> " + out + "\n[launcher]   texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views that are invisible or gone are skipped, along with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
