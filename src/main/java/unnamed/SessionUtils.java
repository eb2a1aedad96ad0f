package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

/**
 * The session key names this phone to the camera (the -ip= of the register and heartbeat
 * requests): the phone's IPv4 address on the camera's Wi-Fi.
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    public static String getSessionKey(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
    }
}
