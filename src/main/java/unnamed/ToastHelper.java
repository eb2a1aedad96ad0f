package unnamed;

import android.app.Application;
import android.widget.Toast;

/**
 * App-wide toast helper: initialised with the application, given a style that makes the toast,
 * and placed by gravity and offsets.
 */
public final class ToastHelper {
    private static Application application;
    private static DefaultToastStyle style = new DefaultToastStyle();
    private static int gravity;
    private static int xOffset;
    private static int yOffset;

    private ToastHelper() {
    }

    /**
     * Must run before showToast(), which hands this application to the style.
     */
    public static void init(Application app) {
        application = app;
    }

    public static void setStyle(DefaultToastStyle toastStyle) {
        style = toastStyle;
    }

    public static void configure(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
    }

    public static void showToast(CharSequence text) {
        Toast toast = style.createToast(application, text);
        // Gravity 0 keeps the placement the style gave the toast; the offsets then have no effect.
        if (gravity != 0) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
    }
}
