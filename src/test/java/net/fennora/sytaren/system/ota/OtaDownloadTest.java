package net.fennora.sytaren.system.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/** OTA: the car's update list from the server, the package downloaded and checked by its MD5. */
@RunWith(RobolectricTestRunner.class)
public class OtaDownloadTest {

    static class Listener implements OtaDownloadManager.DownLoadListener {
        String completed, failed;

        public void onDownloadStart(String url) { }
        public void onDownloadFileDelete(String url) { }
        public void onDownloadProgress(String url, double progress) { }
        public void onDownloadPause(String url) { }
        public void onDownloadComplete(String url) { completed = url; }
        public void onDownloadFailed(String url, String type, String message) { failed = type + " " + message; }
        public void onDownloadCancel() { }
        public void onDownloadWait(String url) { }
        public boolean instanceofLayer() { return true; }
    }

    /** The OTA check asks the server; its first package is downloaded and its MD5 checked. */
    public static String download() throws Exception {
        AtomicReference<List<CheckUpdateOtaUpdateData>> full = new AtomicReference<>();
        OtaManager.get().requestOtaUpdate((f, p) -> full.set(f));
        SettingsTestSupport.await(() -> full.get() != null);
        CheckUpdateOtaUpdateData pkg = full.get().get(0);
        Listener listener = new Listener();
        OtaDownloadManager.get().setDownloadListener(listener);
        OtaDownloadManager.get().download(pkg, false);
        SettingsTestSupport.await(() -> listener.completed != null || listener.failed != null);
        File file = OtaManager.getDownloadPkgFile(pkg);
        return "offered " + full.get().size() + "; " + (listener.completed != null ? "downloaded" : "failed")
                + "; kept: " + (file.exists() ? file.getName() + " " + file.length() + " bytes" : "none")
                + "; downloaded list: " + OtaManager.get().getLocalDownloadedCacheDataList().size();
    }

    @Test
    public void packageIsDownloadedAndVerified() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        byte[] data = new byte[200_000];
        new Random(1).nextBytes(data);
        server.addOtaPackage("hu", 12, data);
        assertEquals("offered 1; downloaded; kept: hu.12.bin 200000 bytes; downloaded list: 1", download());
        assertArrayEquals(data, Files.readAllBytes(new File(OtaManager.getOtaDir(), "hu.12.bin").toPath()));
        server.stop();
    }

    @Test
    public void packageWithAnotherMd5IsDeleted() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        server.addOtaPackage("amp", 3, new byte[1000]).put("pkgMd5", "00000000000000000000000000000000");
        assertEquals("offered 1; failed; kept: none; downloaded list: 0", download());
        server.stop();
    }
}
