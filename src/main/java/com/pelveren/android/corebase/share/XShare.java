package com.pelveren.android.corebase.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.pelveren.android.base.logger.Logger;

import java.io.File;

/**
 * Opens the system share sheet for a local file, handed on as a content Uri of the app's
 * FileProvider.
 */
public final class XShare {
    private XShare() {
    }

    /**
     * @param filePath The local file to share.
     * @param mimeType The file's type; empty to take it from the file's extension.
     */
    public static void share(Activity activity, String filePath, String mimeType) {
        // An empty path is handled like a missing file; isFile also rejects directories.
        File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            Logger.t(Tag.TAG).e("no file to share: " + filePath);
            return;
        }
        if (TextUtils.isEmpty(mimeType)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            if (mimeType == null) {
                // With an unknown or missing extension, share as any type so the chooser still
                // lists targets.
                mimeType = "*/*";
            }
        }
        // The authority must match the provider declared as <package>.fileprovider, and the file
        // must lie in its configured paths, or this throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
