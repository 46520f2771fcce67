/*
 * Listens for the result of a Wi-Fi Direct group request: success logs the group's network name
 * with the current uptime, and success or failure alike runs the owner's runnable, so the next
 * step goes ahead either way.
 */
package net.fennora.sytaren.qr;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.SystemClock;

import net.fennora.sytaren.utils.L;

class HWQrFragment$5$1 implements WifiP2pManager.ActionListener {
    /**
     * group and owner must be set before a callback arrives. group is read only on success.
     */
    public WifiP2pGroup group;
    public HWQrFragment$5 owner;

    @Override
    public void onSuccess() {
        String networkName = group.getNetworkName();
        long now = SystemClock.uptimeMillis();
        owner.getClass();
        L.d("HWQrFragment", "tryCloseWifiAp " + networkName + " cost " + now);
        owner.getClass();
        owner.runnable.run();
    }

    @Override
    public void onFailure(int reason) {
        owner.getClass();
        owner.runnable.run();
    }
}
