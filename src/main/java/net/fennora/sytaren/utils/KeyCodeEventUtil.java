/*
 * Works out once per connection whether the head unit accepts touch over BLE HID, using nullable
 * Boolean flags where null means not yet known. Connection callbacks fill in bleHidStatus and
 * projectionConnected. Once both are set and supportHidTouch is still null,
 * checkRequestHidSupportEvent checks the transport and capability conditions and schedules
 * mWaitKeyCodeRunnable on the main looper, which sends a screen event to the car each second. A
 * KEYCODE_DPAD_UP reaching onKeyDown stops the probing, marks support true and saves the unit's
 * HUID, so onReceiveClientInfo can mark support straight away on later connections.
 */
package net.fennora.sytaren.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_SCREEN_EVENT;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state is static and every handler call goes through the main-looper handler, so the flags
 * are shared by the whole process.
 */
public class KeyCodeEventUtil {
    @Nullable
    public static Boolean supportHidTouch;
    @Nullable
    public static Boolean projectionConnected;
    @Nullable
    public static Boolean bleHidStatus;
    /**
     * Probe counter. checkRequestHidSupportEvent resets it to 1 and the runnable increments it
     * after each send.
     */
    public static int retryCount;
    @NonNull
    public final static Handler mWaitKeyCodeHandler = new Handler(Looper.getMainLooper());
    @NonNull
    public final static Runnable mWaitKeyCodeRunnable = new Runnable() {
        @Override
        public void run() {
            L.d("KeyCodeEventUtil", "mWaitKeyCodeRunnable run() retryCount:" + retryCount);
            Application context = MainApplication.getInstance();
            PXCBasePair pxcForCar = PXCService.getInstance(context).getPXCForCar();
            ECP_P2C_SCREEN_EVENT ecp_p2C_screen_event = new ECP_P2C_SCREEN_EVENT(context);
            ecp_p2C_screen_event.addScreenEvent(
                    new ECP_P2C_SCREEN_EVENT.AppScreenEvent((short) 4, 0, 0, 0, 1062));
            pxcForCar.addSendCmdIfConnected(ecp_p2C_screen_event);
            // Setting supportHidTouch to false also makes later checkRequestHidSupportEvent calls
            // return early until a PXC disconnect resets it to null.
            if (++retryCount >= 5) {
                supportHidTouch = false;
            } else {
                mWaitKeyCodeHandler.postDelayed(this, 1000L);
            }
        }
    };

    @Nullable
    public static Boolean supportHidTouch() {
        return supportHidTouch;
    }

    /**
     * A status of 1 is the only path that sets bleHidStatus. The shown code never clears it.
     */
    public static void onReceiveNotifyBleHidStatus(int status) {
        L.d("KeyCodeEventUtil", "onReceiveNotifyBleHidStatus() status:" + status);
        if (status == 2) {
            // disable
            supportHidTouch = false;
        } else if (status == 1) {
            bleHidStatus = true;
            checkRequestHidSupportEvent();
        }
    }

    public static void onReceiveClientInfo(@NonNull ECP_C2P_CLIENT_INFO client_info) {
        List<String> supportBleHidDevices = getSupportBleHidDevices();
        L.d("KeyCodeEventUtil", "onReceiveClientInfo() supportBleHidDevices:" + supportBleHidDevices);
        // A head unit whose HUID was saved by an earlier successful probe is marked supported
        // without probing again.
        if (supportBleHidDevices.contains(client_info.getHUID())) {
            supportHidTouch = true;
        }
    }

    public static void onProjectionConnectStatusChange(boolean connect) {
        L.d("KeyCodeEventUtil", "onProjectionConnectStatusChange() connected:" + connect);
        if (connect) {
            projectionConnected = true;
            checkRequestHidSupportEvent();
        } else {
            // The flag goes back to null rather than false, so the next connect can start a new
            // probe.
            projectionConnected = null;
        }
    }

    public static void onPxcConnectStatusChanged(boolean pxcConnected) {
        L.d("KeyCodeEventUtil", "onPxcConnectStatusChanged() connected:" + pxcConnected);
        if (!pxcConnected) {
            // Clearing to null on disconnect lets the next connection decide support afresh.
            supportHidTouch = null;
        }
    }

    public static void onApp2Background() {
        L.d("KeyCodeEventUtil", "onApp2Background()");
        // Only cancels pending probes. supportHidTouch stays null, so a later BLE status or
        // projection connect can restart them.
        mWaitKeyCodeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a new mutable list from the JSON array string in shared preferences. A malformed
     * string is logged and gives an empty list, because the JSONArray constructor throws before
     * anything is added.
     */
    @NonNull
    public static List<String> getSupportBleHidDevices() {
        List<String> supportBleHidDevices = new ArrayList<>();
        String supportDevices = SpUtil.getString(MainApplication.getInstance(), "KEY_SUPPORT_BLE_HID_TOUCH", null);
        if (supportDevices.length() > 0) {
            try {
                JSONArray deviceArray = new JSONArray(supportDevices);
                for (int i = 0; i < deviceArray.length(); i++) {
                    supportBleHidDevices.add(deviceArray.optString(i));
                }
            } catch (JSONException e) {
                L.e("KeyCodeEventUtil", e);
            }
        }
        return supportBleHidDevices;
    }

    /**
     * Read-modify-write of the stored list. Each HUID appears at most once, and an unchanged list
     * is not rewritten.
     */
    public static void setSupportBleHidDevices(String huid) {
        List<String> supportBleHidDevices = getSupportBleHidDevices();
        if (!supportBleHidDevices.contains(huid)) {
            supportBleHidDevices.add(huid);
        } else {
            // 已经记录，直接返回
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (String d : supportBleHidDevices) {
                jsonArray.put(d);
            }
            SpUtil.put(MainApplication.getInstance(), "KEY_SUPPORT_BLE_HID_TOUCH", jsonArray.toString());
        } catch (Exception e) {
            L.e("KeyCodeEventUtil", e);
        }
    }

    public static void checkRequestHidSupportEvent() {
        L.d("KeyCodeEventUtil", "supportHidTouch() supportHidTouch:" + supportHidTouch + ", bleHidStatus:" + bleHidStatus + ", projectionConnected:" + projectionConnected);
        // Probing runs only while support is still unknown, which keeps a decided result from
        // being probed over.
        if (supportHidTouch != null) return;
        // These null checks must come before the unboxing of bleHidStatus and projectionConnected
        // further down, which would throw on null.
        if (bleHidStatus == null || projectionConnected == null) return;
        // Clears any earlier schedule so that two calls never leave two probe chains running.
        mWaitKeyCodeHandler.removeCallbacksAndMessages(null);
        PXCForCar pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        boolean wifiTransportType = PXCForCar.isWifiTransportType();
        boolean blueToothA2DPConnectedOrHeadsetConnected = BluetoothUtil.isBlueToothA2DPConnectedOrHeadsetConnected();
        boolean supportBleHid = pxcForCar.supportBleHid();
        boolean supportDownloadScreenEvt = pxcForCar.supportDownloadScreenEvt();
        boolean appStarted = ActivityStackManager.getInstance().isAppStarted();
        L.d("KeyCodeEventUtil", "requestHidSupportEvent()"
                + " wifiTransportType:" + wifiTransportType
                + ",blueToothA2DPConnectedOrHeadsetConnected:" + blueToothA2DPConnectedOrHeadsetConnected
                + ",supportBleHid:" + supportBleHid
                + ", supportDownloadScreenEvt:" + supportDownloadScreenEvt
                + ", bleHidStatus:" + bleHidStatus
                + ", projectionConnected:" + projectionConnected
                + ", appStarted:" + appStarted);
        // Every condition must hold; any false one skips probing and leaves supportHidTouch null.
        if (!wifiTransportType || !blueToothA2DPConnectedOrHeadsetConnected
                || !supportBleHid || !supportDownloadScreenEvt
                || !bleHidStatus || !projectionConnected || !appStarted) return;
        retryCount = 1;
        mWaitKeyCodeHandler.postDelayed(mWaitKeyCodeRunnable, 1000L);
    }

    public static void onKeyDown(int keyCode, KeyEvent event) {
        L.d("KeyCodeEventUtil", "onKeyDown() ->>keyCode:" + keyCode + ", event:" + event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Receiving this key is taken as the car's answer, so the retries stop and support is
            // recorded and persisted.
            mWaitKeyCodeHandler.removeCallbacksAndMessages(null);
            supportHidTouch = true;
            ECP_C2P_CLIENT_INFO clientInfo = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
            if (clientInfo != null) {
                setSupportBleHidDevices(clientInfo.getHUID());
            }
        }
    }
}
