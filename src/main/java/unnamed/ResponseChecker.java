/*
 * Checks parsed responses. requireResponse rejects null with code 411, and checkStatus turns a
 * nonzero status of a NovaStatus or NovaCapture into a UnifiedLinkException whose code depends on
 * the status value.
 */
package unnamed;

import android.text.TextUtils;

import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaCapture;
import com.pelveren.android.corebase.unifiedlink.entity.novatek.NovaStatus;
import com.pelveren.android.corebase.unifiedlink.exception.UnifiedLinkException;

public final class ResponseChecker {

    public static void requireResponse(Object res) {
        if (null == res) {
            throw new UnifiedLinkException(411);
        }
    }

    public static void checkStatus(Object res) {
        String status;
        if (res instanceof NovaStatus) {
            status = ((NovaStatus)res).getStatus();

        } else if (res instanceof NovaCapture) {
            status = ((NovaCapture)res).getStatus();

        } else {
            // Any other type, null included, returns without a check.
            return;
        }

        if (TextUtils.isEmpty(status)) {
            throw new UnifiedLinkException(401);
        }

        // A status that is not an integer string throws NumberFormatException. Only 0 passes, and
        // unlisted values such as -1 or 1 fall to 409.
        switch (Integer.parseInt(status)) {
            case 0:
                break;

            case -256:
                throw new UnifiedLinkException(402);

            case -11:
            case -12:
            case -7:
                throw new UnifiedLinkException(403);

            case -5:
            case -8:
                throw new UnifiedLinkException(404);

            case -9:
                throw new UnifiedLinkException(405);

            default:
                throw new UnifiedLinkException(409);
        }
    }
}
