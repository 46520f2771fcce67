package net.fennora.sytaren.system.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.ftp.OtaManager;
import net.fennora.sytaren.common.httpapi.model.CheckUpdateOtaUpdateData;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import standin.carlink.HeadUnit;

/** OTA to the car: a downloaded package goes to the linked car in ECP_P2C_OTA_DATA chunks. */
@RunWith(RobolectricTestRunner.class)
public class OtaTransferTest {
    public static final int OTA_DATA = 132320;

    /** The downloaded package sent to the linked car; what the car got in OTA data frames. */
    public static byte[] transfer(HeadUnit car, String pkgName) throws Exception {
        CheckUpdateOtaUpdateData pkg = new CheckUpdateOtaUpdateData();
        pkg.setDownloadPkgName(pkgName);
        long size = new File(OtaManager.getOtaDir(), pkgName).length();
        OtaManager.get().transfer(Collections.singletonList(pkg));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + 10_000;
        while (got.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            HeadUnit.Frame frame = car.received.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // A 16-byte header names the package ("hu"), then the chunk.
            if (frame != null && frame.cmd == OTA_DATA && new String(frame.body, 0, 2).equals(pkgName.substring(0, 2))) {
                got.write(frame.body, 16, frame.body.length - 16);
            }
        }
        return got.toByteArray();
    }

    @Test
    public void downloadedPackageIsStreamedToTheCar() throws Exception {
        byte[] data = new byte[OtaManager.TRANSFER_CHUNK_SIZE + 1000];
        new Random(2).nextBytes(data);
        File dir = OtaManager.getOtaDir();
        dir.mkdirs();
        Files.write(new File(dir, "hu.7.bin").toPath(), data);
        PXCService service = PXCService.getInstance(MainApplication.getInstance());
        assertTrue(service.startListener(true));
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        try {
            car.connect();
            assertTrue(SettingsTestSupport.await(() -> service.getPXCForCar().isConnecting()));
            assertArrayEquals(data, transfer(car, "hu.7.bin"));
        } finally {
            car.close();
            service.release();
            PXCService.sInstance = null;
        }
    }
}
