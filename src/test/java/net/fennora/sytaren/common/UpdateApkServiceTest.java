package net.fennora.sytaren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.system.SettingsTestSupport;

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

    @Test
    public void newVersionIsDownloadedAndOfferedToTheInstaller() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        byte[] apk = new byte[50_000];
        new Random(2).nextBytes(apk);
        JSONObject version = server.publishUpdate(999, "9.9.9", apk, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateApkService.class)
                .putExtra("NEWVERSIONCODE", 999)
                .putExtra("URL", version.getString("file_url"))
                .putExtra("FILE_SUM", version.getString("file_sum"))
                .putExtra("SILENCE_DOWNLOAD", false);
        Robolectric.buildService(UpdateApkService.class, intent).create().startCommand(0, 1);

        Intent[] install = new Intent[1];
        assertTrue(SettingsTestSupport.await(() ->
                (install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        server.stop();
    }
}
