/*
 * Robolectric test of XShare.share. A three-byte video under the public Movies directory must be
 * offered through a chooser wrapping ACTION_SEND with type video/mp4 and a content URI. Querying
 * that URI must report the file's name and a size of 3. Sharing a file that does not exist must
 * start no activity.
 */
package com.pelveren.android.corebase.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XShareTest {

    @Test
    public void sharesAFileUnderExternalStorageThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File file = new File(dir, "2024_0101_120000_cut.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }

        // The type argument is empty, yet the assertion below expects video/mp4 for this .mp4
        // file.
        XShare.share(activity, file.getPath(), "");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme rather than file shows the path was turned into a provider URI.
        assertEquals("content", uri.getScheme());
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // 3 matches the three bytes written above.
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        // a missing file opens nothing
        XShare.share(activity, new File(dir, "gone.jpg").getPath(), "image/jpeg");
        // null means nothing was started after the chooser taken earlier.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
