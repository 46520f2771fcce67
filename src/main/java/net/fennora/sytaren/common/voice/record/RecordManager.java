package net.fennora.sytaren.common.voice.record;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.utils.BlueToothPhoneTools;
import net.fennora.sytaren.utils.L;

/**
 * The microphones of speech (the rest of this class comes with the speech part), and the
 * Bluetooth discovery the car's microphone and audio need: the car finds the phone to pair.
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final int DISCOVERABLE_SECONDS = 120;

    /**
     * While the car waits for the phone's Bluetooth (the pair cover is due) and Bluetooth is on,
     * asks once per car session to make the phone visible to the car.
     */
    public static void startBluetoothDiscoverIfNeed() {
        BluetoothAutoLinkHelper helper = BluetoothAutoLinkHelper.getInstance();
        if (helper.isStartDiscoverable || !BlueToothPhoneTools.isBlueToothOpen() || !helper.isShowBluetoothCover()) {
            return;
        }
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity == null) {
            L.d(TAG, "startBluetoothDiscoverIfNeed: no activity");
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
        try {
            activity.startActivity(intent);
            helper.isStartDiscoverable = true;
        } catch (ActivityNotFoundException e) {
            L.e(TAG, e);
        }
    }
}
