package net.fennora.sytaren.ble;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.utils.L;

public class BleDeviceInfoManager {
    public static final String TAG = "BleDeviceInfoManager";
    public static BleDeviceInfoManager sInstance;

    public static BleDeviceInfoManager get() {
        if (sInstance == null) {
            synchronized (BleDeviceInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new BleDeviceInfoManager();
                }
            }
        }

        return sInstance;
    }

    public BleDeviceInfoManager() {

    }

    public boolean useNewProtocol = false;
    public String deviceUuid = "";
    public int netConnectType = -3;
    public List<String> refuseList = new ArrayList<>();

    public void setDeviceUuid(String uuid) {
        this.deviceUuid = uuid;
    }

    public void setNetConnectType(int type) {
        this.netConnectType = type;
    }

    public int getNetConnectType() {
        return netConnectType;
    }

    public void addUserRefuseConnect() {
        addRefuseListDevice(deviceUuid);
    }

    public boolean isUserRefuseConnect() {
        for (String uuid : refuseList) {
            if (TextUtils.equals(uuid, deviceUuid)) {
                return true;
            }
        }

        return false;
    }

    public void addRefuseListDevice(String uuid) {
        if (!TextUtils.isEmpty(uuid)) {
            refuseList.add(uuid);
        }
    }

    public void setUseNewProtocol(boolean useNewProtocol) {
        L.d(TAG, "setUseNewProtocol  useNewProtocol : " + useNewProtocol);
        boolean must = checkUuidMustNewProtocol(this.deviceUuid);
        if (must) {
            this.useNewProtocol = true;
        } else {
            this.useNewProtocol = useNewProtocol;
        }
    }

    public final boolean checkUuidMustNewProtocol(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            L.d(TAG, "checkUuidMustNewProtocol uuid is null");
            return false;
        } else {
            L.d(TAG, "startWith : "+uuid.startsWith("00006967"));
            return uuid.startsWith("00006967");
        }
    }

    public boolean needNewProtocol() {
        return this.useNewProtocol;
    }

    public final int TIME_OUT = 3;
    public int current_time = 0;
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    // Ticks once per second; after TIME_OUT ticks the timer is stopped and reset.
    public final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (current_time >= TIME_OUT) {
                stopTimer();
                current_time = 0;
                return;
            }
            if (timeCallBack != null) {
                timeCallBack.onTiming(current_time);
            }
            current_time++;
            timerHandler.postDelayed(this, 1000);
        }
    };

    public TimeCallBack timeCallBack;

    public interface TimeCallBack {
        void onTiming(int currentTime);
        void onTimeOut();
    }

    public void startTimer(TimeCallBack callBack) {
        if (checkUuidMustNewProtocol(this.deviceUuid)) {
            return;
        }

        this.timeCallBack = callBack;
        current_time = 0;
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    public void stopTimer() {
        L.d(TAG, "stopTimer  current_time = " + current_time);
        timerHandler.removeCallbacks(timerRunnable);
        // Stopping before the timeout selects the new protocol; a timeout keeps the old one.
        boolean isTimeOut = current_time >= TIME_OUT;
        setUseNewProtocol(!isTimeOut);
        if (isTimeOut) {
            BleDispatcher.get().verifyValid(BleDispatcher.get().getHudConnectedDevice());
            if (timeCallBack != null) {
                timeCallBack.onTimeOut();
            }
        }
    }

    public void clearDeviceCache() {
        L.d(TAG, "clearDeviceCache");
        deviceUuid = "";
        netConnectType = -3;
        useNewProtocol = false;
        current_time = 0;
    }
}
