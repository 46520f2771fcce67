package net.fennora.sytaren.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.FileStorageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Random;

/** Self-update: the new version is downloaded, checked by its MD5 and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkServiceTest {

    /** A newer version on the server: the update service downloads it and hands it to the package installer. */
    public static String selfUpdate() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            byte[] apk = new byte[50_000];
            new Random(2).nextBytes(apk);
            JSONObject version = server.publishUpdate(999, "9.9.9", apk, 0);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateApkService.class)
                    .putExtra("NEWVERSIONCODE", 999)
                    .putExtra("URL", version.getString("file_url"))
                    .putExtra("FILE_SUM", version.getString("file_sum"))
                    .putExtra("SILENCE_DOWNLOAD", false);
            while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // activities started before this job
            }
            // The phone allows this app to install packages (Android 8+ install access).
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            Robolectric.buildService(UpdateApkService.class, intent).create().startCommand(0, 1);
            Intent[] install = new Intent[1];
            SettingsTestSupport.await(() ->
                    (install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            if (install[0] != null && Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                return "offered to the installer twice";
            }
            return install[0] == null ? "nothing offered to install" : "offered to the installer: " + install[0].getAction()
                    + " " + install[0].getType();
        } finally {
            server.stop();
        }
    }

    @Test
    public void newVersionIsDownloadedAndOfferedToTheInstaller() throws Exception {
        // the download folder as this test's app has it, not one an earlier test cached
        FileStorageManager.mDirCache.clear();
        assertEquals("offered to the installer: android.intent.action.VIEW application/vnd.android.package-archive",
                selfUpdate());
    }
}
