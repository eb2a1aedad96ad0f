/*
 * Checks that the app's default uncaught exception handler writes a crash log and then exits with
 * status 1. A SecurityManager that allows everything except System.exit, which it turns into a
 * SecurityException carrying the status, lets the handler reach its exit call without ending the
 * JVM. The previous manager is restored in finally either way. Exactly one file in the log
 * directory must match the crash name pattern, and it must contain the version key and both
 * exception messages.
 */
package com.pelveren.lercenker.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.StorageConfig;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    @SuppressWarnings("removal")
    public void uncaughtExceptionWritesCrashFileThenEndsTheProcess() throws Exception {
        File dir = new File(StorageConfig.logDirPath);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, so only exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("outer", new RuntimeException("inner cause")));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("exit 1", exit);
        // The name must be crash-, four digits, five groups of a dash and two digits, then .log.
        File[] logs = dir.listFiles((d, name) -> name.matches("crash-\\d{4}(-\\d{2}){5}\\.log"));
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        // The cause's message must appear as well, so the log holds the cause chain and not just
        // the outer exception.
        assertTrue(text.contains("APP_VERSION_NAME") && text.contains("outer") && text.contains("inner cause"));
    }
}
