/*
 * Runs the MCU-lite channel on top of PXCBasePair and registers four receive commands for it. It
 * also keeps one client-info record together with the id of the control thread that delivered it.
 * setClientInfo first asks closeC2P to stop the control thread whose id is currently stored, and
 * then records the calling thread. When that thread later reports quitting through
 * onControlThreadQuit, the record is cleared and the callback is told the client-info connection
 * ended. Connect and disconnect changes reach the callback before the base class handles them, and
 * the static helpers test feature bits in the stored support mask.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CHECK_OTA;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_START_MIRROR;
import net.fennora.sytaren.sdk_communication.mcu.C2P.MCU_C2P_START_OTA;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

// mcu_lite通道
public class PXCForMCULite extends PXCBasePair {
    private final static String TAG = "PXCForMCULite";

    /**
     * -1 means no thread owns the client info, and closeC2P searches only when the id is positive.
     */
    public long mClientInfoThreadId = -1L;
    @Nullable public MCU_C2P_CLIENT_INFO mClientInfo;

    public PXCForMCULite(Context context, IPxcCallback pxcCallback, @NonNull ICarActivateCallBack listener) {
        super(context, TAG, pxcCallback);
        // 注册MCU-LITE通道接收命令
        registerReceiveCommand(new MCU_C2P_CLIENT_INFO(pxcCallback, listener));
        registerReceiveCommand(new MCU_C2P_START_MIRROR(pxcCallback));
        registerReceiveCommand(new MCU_C2P_CHECK_OTA(pxcCallback));
        registerReceiveCommand(new MCU_C2P_START_OTA(pxcCallback));
    }

    /**
     * The current thread's id is recorded, so this must run on the control thread that received
     * the client info; otherwise onControlThreadQuit would never match it and the record would
     * stay after that thread ends.
     */
    public synchronized void setClientInfo(MCU_C2P_CLIENT_INFO clientInfo) {
        // mcu 不需要生成多个执行线程
        closeC2P();

        // closeC2P reads the old id, so the id is replaced only after it runs; swapping the two
        // steps would leave the previous control thread running.
        mClientInfoThreadId = Thread.currentThread().getId();
        mClientInfo = clientInfo;
    }

    @Nullable
    public MCU_C2P_CLIENT_INFO getClientInfo() {
        return mClientInfo;
    }

    @Override
    public synchronized void onControlThreadQuit(long threadId) {
        // Only the thread that set the client info clears it, so other control threads quitting
        // leave the record and the callback untouched.
        if (mClientInfoThreadId == threadId) {
            mClientInfo = null;
            mClientInfoThreadId = -1;
            mPxcCallback.onClientInfoConnectionDisconnect();
            L.d(TAG, "clear client info!");
        }
    }

    @Override
    public void closeC2P() {
        // Java thread ids are positive, so the -1 sentinel skips the search.
        if (mClientInfoThreadId > 0) {
            // Holds the thread list's monitor for the whole scan so the list is not iterated while
            // it changes under that lock.
            synchronized (mCtrlThreads) {
                for (ServerCtrlExecuteThread connection : mCtrlThreads) {
                    if (connection.getId() == mClientInfoThreadId) {
                        if (connection.isAlive()) {
                            L.e(TAG, "disconnect C2P connection!");
                            connection.quit();
                        }
                        // Stops at the first matching id whether or not that thread is still
                        // alive.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void closeP2C() {
        try {
            // The reference is cleared only after quit returns, so a second call does nothing; if
            // quit throws, the exception is logged and the reference stays set.
            if (mReverseServerCtrlExecuteConnection != null) {
                L.d(TAG, "closeP2C");
                mReverseServerCtrlExecuteConnection.quit();
                mReverseServerCtrlExecuteConnection = null;
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    @Override
    public synchronized void onConnect() {
        // The callback is notified before the base class runs its connect handling, the reverse of
        // the order PXCForRV uses.
        mPxcCallback.onPxcForMCULiteConnectChanged(true);
        super.onConnect();
    }

    @Override
    public synchronized void onDisconnect() {
        mPxcCallback.onPxcForMCULiteConnectChanged(false);
        super.onDisconnect();
    }

    /** 是否支持GPS信息 */
    public static boolean supportGPS() {
        // All bits of the flag must be present in the mask; for example mask 0b0110 with flag
        // 0b0010 gives 0b0010, equal to the flag, so the result is true.
        return (SpUtil.getSupportFunction(0) & MCU_C2P_CLIENT_INFO.MCU_SUPPORT_FUNCTION_GPS) == MCU_C2P_CLIENT_INFO.MCU_SUPPORT_FUNCTION_GPS;
    }
    
    public static boolean supportWeather() {
        return (SpUtil.getSupportFunction(0) & MCU_C2P_CLIENT_INFO.MCU_SUPPORT_FUNCTION_WEATHER) == MCU_C2P_CLIENT_INFO.MCU_SUPPORT_FUNCTION_WEATHER;
    }

    @Override
    public int getHeartBeatFrequency() {
        return 4;
    }

    @Override
    public String toString() {
        return TAG;
    }
}
