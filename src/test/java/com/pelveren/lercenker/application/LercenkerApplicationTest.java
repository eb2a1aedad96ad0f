/*
 * Checks that Robolectric boots LercenkerApplication from the manifest and that what it sets up
 * works: UserPreferences reads back a stored string, and XDownload builds a task and creates the
 * download_task.db database file.
 */
package com.pelveren.lercenker.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.lercenker.common.util.UserPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LercenkerApplicationTest {

    @Test
    public void bootsFromTheManifestWithPreferencesAndDownloadDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LercenkerApplication);

        // A string written through the preferences singleton must read back unchanged.
        UserPreferences.getInstance().putString("probe", "value");
        assertEquals("value", UserPreferences.getInstance().getString("probe"));

        // a new url and target have no saved row, so the database gives a fresh task
        File target = new File(app.getCacheDir(), "clip.mp4");
        assertNotNull(XDownload.getInstance().buildTask("tag", "http://camera/clip.mp4", target.getPath(), null));
        // Building the task must have created the download database file.
        assertTrue(app.getDatabasePath("download_task.db").exists());
    }
}
