package net.fennora.sytaren.mirror.presenter;

import android.content.Context;

import net.fennora.sytaren.sdk_communication.PXCService;

/**
 * Whether the car home may show the phone's third-party apps (the last mirrored app on the dock,
 * the apps of the palace grid): the connected car and this build must support them.
 */
public final class PalaceGridThirdAppHelper {

    private PalaceGridThirdAppHelper() {
    }

    public static boolean supportDisplayThirdApp(Context context) {
        return PXCService.getInstance(context).getPXCForCar().supportThirdPartyApp();
    }
}
