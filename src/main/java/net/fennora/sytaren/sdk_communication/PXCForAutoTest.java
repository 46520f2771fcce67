/*
 * Pair variant that adds a screen-touch processor and four C2P processors sharing one
 * ICarActivateCallBack to the base processors. It calls L.enableLogcat(true) after the base
 * connect callbacks and L.enableLogcat(false) after the disconnect ones. It accepts new sockets
 * only from the loopback literal. Two boolean flags are stored for other code to read.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_CAR_UUID;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CHECK_SN;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_REGISTER_CAR_UUID;
import net.fennora.sytaren.sdk_communication.R2A.ECP_R2A_SCREEN_TOUCH;
import net.fennora.sytaren.utils.L;

public class PXCForAutoTest extends PXCBasePair {

    public static final String TAG = "PXCForAutoTest";
    public boolean mEnableSaeLicenseTest;

    public boolean enableBtCallTest;


    public PXCForAutoTest(Context context, IPxcCallback callback, @NonNull ICarActivateCallBack iCheckCarUiidCallBack) {
        super(context, TAG, callback);

        // Registered after the base constructor's processors, so one sharing a command id with
        // them replaces it.
        registerReceiveCommand(new ECP_R2A_SCREEN_TOUCH(callback));

        registerReceiveCommand(new ECP_C2P_CHECK_CAR_UUID(callback, iCheckCarUiidCallBack));
        registerReceiveCommand(new ECP_C2P_DOWNLOAD_CAR_UUID_LICENSE(callback, iCheckCarUiidCallBack));
        registerReceiveCommand(new ECP_C2P_REGISTER_CAR_UUID(callback, iCheckCarUiidCallBack));
        registerReceiveCommand(new ECP_C2P_CHECK_SN(callback, iCheckCarUiidCallBack));
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onConnect() {
        super.onConnect();
        L.enableLogcat(true);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        L.enableLogcat(false);

    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public boolean isSameClientAddress(@NonNull AbstractSocket newSocket) {
        return "127.0.0.1".equalsIgnoreCase(newSocket.getHostAddress());
    }

    public boolean isEnableSaeLicenseTest() {
        return mEnableSaeLicenseTest;
    }

    public void setEnableSaeLicenseTest(boolean enableSaeLicenseTest) {
        mEnableSaeLicenseTest = enableSaeLicenseTest;
    }


    public void setEnableBtCallTest(Boolean enable) {
        // Unboxes the argument, so passing null throws NullPointerException.
        enableBtCallTest = enable;
    }

    public Boolean getEnableBtCallTest() {
        return enableBtCallTest;
    }
}
