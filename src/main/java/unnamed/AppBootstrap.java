package unnamed;

import android.app.Application;
import android.widget.Toast;

/**
 * App-wide toast helper: initialised with the application, given a setup that makes the toast,
 * and placed by gravity and offsets.
 */
public final class AppBootstrap {
    private static Application application;
    private static DefaultComponentSetup setup = new DefaultComponentSetup();
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    private AppBootstrap() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void register(DefaultComponentSetup componentSetup) {
        setup = componentSetup;
    }

    public static void configure(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
    }

    public static void showToast(CharSequence text) {
        Toast toast = setup.createToast(application, text);
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
