/*
 * Turns Wi-Fi state broadcasts into an on/off callback. onReceive reads the state extra and calls
 * the listener given to the constructor with true when Wi-Fi is enabled and false when it is
 * disabled. The enabling and disabling transition states give no callback.
 */
package net.fennora.sytaren.ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import net.fennora.sytaren.utils.L;

public class WifiStatusChangeReceiver extends BroadcastReceiver {
    public static final String TAG = "WifiStatusChangeReceiver";
    public WlanStateListener listener;

    public WifiStatusChangeReceiver(WlanStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to 0, which is WifiManager.WIFI_STATE_DISABLING. It therefore
        // matches no case and gives no callback.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        L.d(TAG, "onReceive state == " + state);
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
                // listener is a public field that may be null or be replaced later, so it is
                // checked on each broadcast.
                if (listener != null) {
                    listener.onStatusChange(false);
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                if (listener != null) {
                    listener.onStatusChange(true);
                }
                break;
        }
    }

    public interface WlanStateListener {
        void onStatusChange(boolean isOn);
    }
}
