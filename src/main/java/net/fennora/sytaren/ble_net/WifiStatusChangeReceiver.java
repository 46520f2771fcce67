/*
 * Turns Wi-Fi state broadcasts into a boolean callback: enabled reports true, disabled reports
 * false, and every other state is ignored.
 */
package net.fennora.sytaren.ble_net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import net.fennora.sytaren.utils.L;

public class WifiStatusChangeReceiver extends BroadcastReceiver {

    /**
     * May be null; each callback is guarded.
     */
    public WlanStateListener listener;

    public WifiStatusChangeReceiver(WlanStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as 0, which is neither of the two handled states and
        // so produces no callback.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        L.d("WifiStatusChangeReceiver", "onReceive state == " + state);
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                if (listener != null) {
                    listener.onStatusChange(false);
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                if (listener != null) {
                    listener.onStatusChange(true);
                }
                break;
            default:
        }
    }



    public interface WlanStateListener {
        /**
         * 连接状态改变
         * true wifi已打开  false  wifi尚未打开
         */
        void onStatusChange(boolean isOpen);
    }
}
