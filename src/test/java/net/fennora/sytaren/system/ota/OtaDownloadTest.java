package net.fennora.sytaren.system.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.IBaseActivityImpl;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.ToastContainer;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.layer.OtaLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import standin.carlink.HeadUnit;

/** OTA: the car's update list from the server, the package downloaded and checked by its MD5; the car's OTA page downloading all. */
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

    /**
     * The server's offer asked for, the car screen up, and the car's page command 18: the OTA page's rows
     * (name, size, date, version, changelog, status); its title's "download all" with the network off, then on Wi-Fi.
     */
    public static String otaPage(Activity home, HeadUnit car) throws Exception {
        AtomicReference<List<CheckUpdateOtaUpdateData>> offer = new AtomicReference<>();
        OtaManager.get().requestOtaUpdate((f, p) -> offer.set(f));
        SettingsTestSupport.await(() -> offer.get() != null);
        ProjectionJobs.carScreen(home);
        OtaLayer page = (OtaLayer) MusicTestSupport.carPage(car, 18);
        String seen = "page 18 shows " + rows(page);
        View downloadAll = page.vTitleView.getChildAt(page.vTitleView.getChildCount() - 1);
        ToastContainer toasts = page.getView().getRootView().findViewById(R.id.layer_toast);
        ConnectivityManager connectivity = (ConnectivityManager) page.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        SettingsTestSupport.tap(downloadAll);
        seen += "; " + ((TextView) downloadAll).getText() + ", the network off: \"" + toasts.getShowingText() + "\", still to download " + page.downloadNeedAll;
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        SettingsTestSupport.tap(downloadAll);
        SettingsTestSupport.await(() -> page.dataList.stream().allMatch(d -> d.getStatus() == 5));
        network.setActiveNetworkInfo(before);
        seen += "; then on Wi-Fi: " + rows(page) + "; kept:";
        for (CheckUpdateOtaUpdateData pkg : offer.get()) {
            File file = OtaManager.getDownloadPkgFile(pkg);
            seen += " " + (file.exists() ? file.getName() + " " + file.length() + " bytes" : "none");
        }
        return seen;
    }

    /** Each row of the page as its adapter binds it. */
    static String rows(OtaLayer page) {
        ListView list = page.lvUpdate;
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.tv_name, R.id.tv_size, R.id.tv_time, R.id.tv_versionName, R.id.expandable_text, R.id.tv_status}) {
                rows.append(id == R.id.tv_name ? (i == 0 ? "" : " | ") : ", ").append(((TextView) row.findViewById(id)).getText());
            }
        }
        return rows.toString();
    }

    @Test
    public void carsOtaPageDownloadsAll() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PXCService pxc = PXCService.getInstance(app);
        pxc.setPxcCallback(EcManager.getManager());
        MediaProjectService.getInstance().setMediaProjectListener(IBaseActivityImpl.getInstance(app));
        pxc.startListener(true);
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        AppHttpServer server = SettingsTestSupport.server();
        try {
            car.connect();
            server.addOtaPackage("hu", 12, new byte[300_000]).put("detail", "faster start").put("updatedAt", "2024-05-01 10:00:00");
            server.addOtaPackage("amp", 3, new byte[1000]).put("detail", "more bass").put("updatedAt", "2024-06-02 08:30:00");
            String hu = "hu, 292.97KB, 2024年05月01日, Version 12, What's new: faster start, ";
            String amp = "amp, 1000B, 2024年06月02日, Version 3, What's new: more bass, ";
            assertEquals("page 18 shows " + hu + "Download | " + amp + "Download; Download all, the network off: \"网络不可用，请检查网络\", "
                    + "still to download [hu.12.bin, amp.3.bin]; then on Wi-Fi: " + hu + "Downloaded | " + amp + "Downloaded; "
                    + "kept: hu.12.bin 300000 bytes amp.3.bin 1000 bytes", otaPage(Robolectric.buildActivity(Activity.class).setup().get(), car));
        } finally {
            ProjectionJobs.carLeaves();
            car.close();
            server.stop();
            pxc.release();
            PXCService.sInstance = null;
            MediaProjectService.getInstance().setMediaProjectListener(null);
        }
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
    public void aPackageAlreadyKeptIsToldCompleteByItsFileName() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        server.addOtaPackage("amp", 3, new byte[1000]);
        try {
            download();
            Listener listener = new Listener();
            OtaDownloadManager.get().setDownloadListener(listener);
            OtaDownloadManager.get().download(OtaManager.get().getLocalDownloadedCacheDataList().get(0), false);
            SettingsTestSupport.await(() -> listener.completed != null);
            assertEquals("amp.3.bin", listener.completed);
        } finally {
            server.stop();
            new File(OtaManager.getOtaDir(), "amp.3.bin").delete();
        }
    }

    @Test
    public void packageWithAnotherMd5IsDeleted() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        server.addOtaPackage("amp", 3, new byte[1000]).put("pkgMd5", "00000000000000000000000000000000");
        assertEquals("offered 1; failed; kept: none; downloaded list: 0", download());
        server.stop();
    }
}
