package net.fennora.sytaren.ec;

import android.app.Application;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.ec.bluetooth.BluetoothConnectManager;
import net.fennora.sytaren.ec.bluetooth.IBluetoothConnectManager;
import net.fennora.sytaren.ecsdk.SDKDispatcher;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LogUtil;

/**
 * The SDK's front for the host app: the host hands over its Application and its SDK key
 * (attachBaseContext, preInit), switches the logs, and tears the SDK down with onDestroy.
 */
public class EcManager {

    private static final String TAG = "EcManager";
    private static final EcManager INSTANCE = new EcManager();
    private static volatile IBluetoothConnectManager sBluetoothConnectManager;
    private static final EcSettings SETTINGS = new EcSettings();

    private boolean printLog;

    public static EcManager getManager() {
        return INSTANCE;
    }

    public static IBluetoothConnectManager getBluetoothConnectManager() {
        if (sBluetoothConnectManager == null) {
            synchronized (EcManager.class) {
                if (sBluetoothConnectManager == null) {
                    sBluetoothConnectManager = new BluetoothConnectManager();
                }
            }
        }
        return sBluetoothConnectManager;
    }

    public static EcSettings getEcSettings() {
        return SETTINGS;
    }

    /** Makes the host's Application the program's one, before anything reads it. */
    public void attachBaseContext(@NonNull Application application) {
        MainApplication.setInstance(application);
    }

    /** Sets up the SDK core and loads the config stored for the SDK key. */
    public void preInit(@NonNull Application application, @NonNull String sdkKey) {
        EcSdkManager.getInstance().preInit(application, new EcSdkManager.Config.Builder()
                .enablePrintLog(printLog)
                .build());
        SDKDispatcher.getDispatcher().preInit(sdkKey);
        L.d(TAG, "preInit()");
    }

    /** Writes the log files at every level (true) or errors only. */
    public void setPrintLog(boolean print) {
        printLog = print;
        EcSdkManager.setPrintLog(print);
        L.setLogLevel(DebugManager.get().getWriteLogLevel());
    }

    /** The car-link protocol log. */
    public void setPrintPxsjLog(boolean print) {
        LogUtil.enableLog(print);
    }

    /** Stops the car link and its services. */
    public void onDestroy() {
        L.d(TAG, "onDestroy()");
        EcSdkManager.getInstance().destroy();
    }
}
