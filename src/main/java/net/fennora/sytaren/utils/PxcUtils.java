/*
 * Stores the peer address of the last suitable connection in shared preferences, retries a
 * connection to it on demand, and sends a stop-service command while waiting briefly for its
 * outcome. saveRemoteAddress and clearRemoteAddress manage the stored entry that connectFormerCar
 * reads. The static pauseConnect flag lets other threads halt the retry loop.
 */
package net.fennora.sytaren.utils;

import android.app.Application;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.MDNSClient;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_STOP_SERVICE;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

public class PxcUtils {
    private static final String TAG = "PxcUtils";
    /**
     * Only ever set to true in this class, so once pauseConnect() runs, each later
     * connectFormerCar call exits before its first attempt.
     */
    public static boolean pauseConnect = false;

    public static void saveRemoteAddress(InetAddress inetAddress, int mTransportType) {
        // Only transport types 2 and 6 keep an address; any other type, or a null address, deletes
        // the stored one so no stale peer is retried. A null host string is stored as empty, which
        // connectFormerCar treats as no peer.
        if (inetAddress != null && (mTransportType == 2 || mTransportType == 6)) {
            Application application = MainApplication.getInstance();
            String hostAddress = inetAddress.getHostAddress() == null ? "" : inetAddress.getHostAddress();
            SpUtil.put(application, "key_remote_address", hostAddress);
            L.cd(TAG, "saveRemoteAddress: " + hostAddress);
        } else {
            SpUtil.remove(MainApplication.getInstance(), "key_remote_address");
            L.cd(TAG, "removeRemoteAddress: ");
        }
    }

    public static void clearRemoteAddress() {
        SpUtil.remove(MainApplication.getInstance(), "key_remote_address");
        L.cd(TAG, "clearRemoteAddress: ");
    }

    public static void pauseConnect() {
        pauseConnect = true;
    }

    public static void connectFormerCar() {
        Application application = MainApplication.getInstance();
        PXCForCar pxcForCar = PXCService.getInstance(application).getPXCForCar();
        String inetAddress = SpUtil.getString(application, "key_remote_address", "");
        if (inetAddress.isEmpty()) {
            L.d(TAG, "connectFormerCar: no former car");
            return;
        }

        boolean futureResult = false;

        try {
            if (MDNSClient.findWlanOrP2pInterface()) {
                InetAddress address = InetAddress.getByName(inetAddress);

                // Attempts come before the counter check, so count 3 allows up to four tries: try,
                // sleep, 3 to 2, try, sleep, 2 to 1, try, sleep, 1 to 0, try, sleep, stop. The
                // calling thread can block for about four seconds plus connect time.
                int count = 3;
                while (true) {
                    if (pauseConnect) {
                        L.d(TAG, "connectFormerCar: pause");
                        break;
                    }

                    // Checked on every pass so the loop stops as soon as another connection is in
                    // progress or established.
                    if(pxcForCar.isConnecting() || pxcForCar.isC2PConnected()) {
                        L.d(TAG, "connectFormerCar: isConnecting");
                        break;
                    }

                    if(MDNSClient.getInstance().tryConnectToServer(address, 10930, null)) {
                        futureResult = true;
                        break;
                    }

                    // An interrupt is logged, the interrupt status is restored and the loop stops.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        L.e(TAG, "connectFormerCar: " + e);
                        Thread.currentThread().interrupt();
                        break;
                    }

                    if (count <= 0) {
                        break;
                    }
                    count--;
                }
                L.cd(TAG, "connectFormerCar: " + futureResult + " inetAddress = " + inetAddress);
            }
        } catch (Exception e) {
            L.e(TAG, "connectFormerCar: " + e.getMessage());
        }

    }

    public static void waitSendStopResponse(@NonNull CountDownLatch countDownLatch) {
        Application application = MainApplication.getInstance();

        // Without an ongoing connection nothing is queued and the latch is not counted down.
        if (!PXCService.getInstance(application).getPXCForCar().isConnecting()) {
            L.d(TAG, "waitSendStopResponse: not connecting");
            return;
        }

        // Each outcome of the command (response, error, removal or unsupported) counts the latch
        // down once, so a latch created with count one is released by whichever comes first.
        PXCService.getInstance(application).getPXCForCar().addSendCmdIfConnected(new ECP_P2C_STOP_SERVICE(application) {
            @Override
            public int onResponse() {
                countDownLatch.countDown();
                return super.onResponse();
            }

            @Override
            public void onError(Throwable error) {
                countDownLatch.countDown();
                super.onError(error);
            }

            @Override
            public void onRemove() {
                countDownLatch.countDown();
                super.onRemove();
            }

            @Override
            public void unsupported() {
                countDownLatch.countDown();
                super.unsupported();
            }
        });

        // An interrupt ends the wait early and the interrupt status is restored.
        try {
            // Waits at most one second; the result of await is dropped, so callers can tell a
            // timeout from a reply only by the latch's remaining count.
            synchronized (countDownLatch) {
                countDownLatch.await(1000, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
