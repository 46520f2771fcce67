package net.fennora.sytaren.view.home2;

import android.content.Context;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.qr.HWQrFragment;
import net.fennora.sytaren.utils.L;

/**
 * Actions of the phone home's title: the QR scan that links the phone to a car.
 */
public class HomeTitleView {
    private static final String TAG = "HomeTitleView";

    /**
     * Opens the QR scan page on the phone.
     */
    public static void toQrFragment(Context context) {
        L.d(TAG, "toQrFragment() from " + context);
        ActivityBridge.getImpl().addFragment(new HWQrFragment());
    }
}
