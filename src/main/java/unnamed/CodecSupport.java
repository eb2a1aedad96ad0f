package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * What the device's media stack offers for re-encoding.
 */
public final class CodecSupport {

    private CodecSupport() {
    }

    /**
     * MediaMuxer is used from KitKat on.
     */
    public static boolean isMuxerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * True when the device has an encoder (or decoder) with this name or for this MIME type.
     */
    public static boolean isCodecSupported(String mimeOrName, boolean encoder) {
        // This constructor and getCodecInfos exist from API 21 on. REGULAR_CODECS lists only
        // codecs suited to regular buffer-to-buffer use.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Skips codecs that work in the other direction.
            if (info.isEncoder() != encoder) {
                continue;
            }
            // One argument serves both lookups: a codec name or a MIME type, compared ignoring
            // case.
            if (info.getName().equalsIgnoreCase(mimeOrName)) {
                return true;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeOrName)) {
                    return true;
                }
            }
        }
        // This is also the result when no codec in the asked direction is listed.
        return false;
    }
}
