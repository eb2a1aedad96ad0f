package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * The default toast look: a short system toast with the given text.
 */
public class DefaultToastStyle {
    /**
     * This only builds the toast. Nothing appears until the caller calls show().
     */
    Toast createToast(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
