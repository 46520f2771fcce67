package net.fennora.sytaren.utils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

/**
 * What the phone is linked to now and which build it is.
 */
public class ConnectHelper {

    /** The base package; a customer's build adds ".tag" to it. */
    private static final String BASE_PACKAGE = "net.fennora.sytaren";

    /** The car link goes to a motorcycle's unit (an NI product). */
    public static boolean isMoto() {
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        return pxcForCar.isConnecting() && pxcForCar.isNiProduct();
    }

    /** The customer tag of this build ("" for the base app): what follows the base package. */
    @NonNull
    public static String getTagFromPackageName() {
        String packageName = MainApplication.getInstance().getPackageName();
        if (packageName.startsWith(BASE_PACKAGE + ".")) {
            return packageName.substring(BASE_PACKAGE.length() + 1);
        }
        return "";
    }
}
