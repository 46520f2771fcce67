/*
 * Process-wide singleton that fans device events out to registered listeners and sends time,
 * weather, altitude and location data through BleBridge. needCompatible() picks the path: for a
 * device with one fixed UUID, time and weather go out as a three-send burst 2 seconds apart on
 * main-looper handlers, guarded by counters and flags. For any other device they go out once per
 * request. Self-reposting runnables repeat weather, time and altitude sends at fixed delays.
 * release() resets the counters and flags, stops the three repeaters and empties the oil history
 * cache.
 */
package net.fennora.sytaren.ble.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.bean.ConsumeOilHistoryInfo;
import net.fennora.sytaren.ble.listener.OnBleToAppCallBack;
import net.fennora.sytaren.ble.model.Packet;
import net.fennora.sytaren.ble.model.PacketAppMessageRequest;
import net.fennora.sytaren.ble.model.PacketSyncTimeResponse;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.TimeUtils;

public class BleDataController {
    public static final String TAG = "BleDataController";

    /**
     * volatile is needed for double-checked locking, so another thread never sees a partly
     * constructed instance.
     */
    public static volatile BleDataController instance;

    /**
     * A plain ArrayList: adding or removing a listener from inside a callback during dispatch
     * throws ConcurrentModificationException.
     */
    public final List<OnBleToAppCallBack> listeners = new ArrayList<>();
    public VANCapability capabilities = new VANCapability();
    public boolean needCloseNotify = false;
    public int weatherRecvTime = 0;


    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two racing threads from each building one.
     */
    public static BleDataController get() {
        if (instance == null) {
            synchronized (BleDataController.class) {
                if (instance == null) {
                    instance = new BleDataController();
                }
            }
        }
        return instance;
    }

    public BleDataController() {
        // Selects little-endian byte order through Packet's static setter whenever a controller is
        // built.
        Packet.setBigEndian(false);

    }

    public void addListener(OnBleToAppCallBack listener) {
        listeners.add(listener);
    }

    public void removeListener(OnBleToAppCallBack listener) {
        listeners.remove(listener);
    }

    public void onReceiveVanReportSupportMode() {
        if (listeners != null) {
            // Listeners are called in registration order.
            for (OnBleToAppCallBack listener : listeners) {
                listener.onReceiveVanReportSupportMode();
            }
        } else {
            L.e(TAG, "listeners = null");
        }
    }

    public void verifyResult(boolean verifyResult, String msg) {
        if (listeners != null) {
            for (OnBleToAppCallBack listener : listeners) {
                listener.verifyResult(verifyResult, msg);
            }
        } else {
            L.e(TAG, "listeners = null");
        }
    }

    public void onBleHandShakeResponse(String jsonInfo) {
        if (listeners != null) {
            for (OnBleToAppCallBack listener : listeners) {
                listener.onBleHandsInfo(jsonInfo);
            }
        } else {
            L.e(TAG, "listeners = null");
        }
    }

    public void sendVanReportSupportMode(byte[] mode) {
        BleBridge.getImpl().sendVanReportSupportMode(mode);
    }

    public void commandSyncTime() {
        // For a compatible device, requests are ignored once the burst has finished, and
        // sendSyncTimeFirst also returns early while the burst is running. Other devices get one
        // immediate send per request.
        if (needCompatible()) {
            if (syncTimeBeenSent) {
                return;
            }
            sendSyncTimeFirst();
        } else {
            sendSyncTime();
        }
    }

    public void commandWeather() {
        if (needCompatible()) {
            // Trace: the first request moves 0 to 1, the second moves 1 to 2 and switches notify
            // off, and later requests skip this block. resetNotifyState puts it back to 0.
            if (weatherRecvTime <= 1) {
                weatherRecvTime += 1;
                if (weatherRecvTime == 2) {
                    closeNotify();
                }
            }
            if (weatherBeenSent) {
                return;
            }
            // Both calls guard themselves, so repeated requests neither restart the burst nor
            // queue a second 4-hour chain.
            sendWeatherFirst();
            startWeatherTimeMission();
        } else {
            sendWeatherLive();
        }
    }


    public void commandLocation() {
        sendLocation();
    }

    public void commandAltitude() {
        // Altitude is only sent on request for devices that fail the compatibility check.
        if (!needCompatible()) {
            sendAltitude(false);
        }
    }

    public void commandCompass() {
        sendCompass();
    }

    public void commandPhoneRing() {
        capabilities.phoneCall = true;
    }

    public void commandAppMessage(Packet packet) {
        // Throws ClassCastException if the packet is not a PacketAppMessageRequest.
        PacketAppMessageRequest request = (PacketAppMessageRequest) packet;
        capabilities.appCodes = request.getAppCodes();
    }

    public void commandTheme() {

    }

    public void commandKeyboard() {
        capabilities.keyboard = true;
    }

    public void commandVan(HashMap<Byte, Integer> vans) {
        // Every listener receives the same map instance.
        for (OnBleToAppCallBack listener : listeners) {
            listener.onChanged(vans);
        }
    }

    public void commandConsumeOilHistory(String data) {
        // Parses a JSON array into the history list, then merges it into the cache below.
        List<ConsumeOilHistoryInfo> historyInfos = GsonUtils.parseArray(data, ConsumeOilHistoryInfo.class);
        saveConsumeOilHistory(historyInfos);
    }

    public void commandConsumeOilHistory(List<ConsumeOilHistoryInfo> list) {
        saveConsumeOilHistory(list);
    }

    public final void closeNotify() {
        L.d(TAG, "closeNotify()");
        BleDispatcher.get().switchNotify(false);

    }


    public void sendCompass() {

    }

    //天气定时

    public Handler weatherHandler;
    public boolean weatherTiming = false;
    /**
     * 1000 * 60 * 60 * 4 = 14,400,000 ms, which is 4 hours.
     */
    public int weatherSenddelay = 1000 * 60 * 60 * 4;
    /**
     * Reposts itself after each send, so it repeats until stopWeatherTimeMission removes it.
     */
    public Runnable weatherRunnable = new Runnable() {
        @Override
        public void run() {
            sendWeatherLive();
            weatherHandler.postDelayed(weatherRunnable, weatherSenddelay);
        }
    };

    public final void startWeatherTimeMission() {
        // The flag keeps a second call from starting a parallel chain. The handler is created
        // lazily on the main looper, so the runnable runs on the main thread.
        if (weatherTiming) return;
        if (weatherHandler == null) {
            weatherHandler = new Handler(Looper.getMainLooper());
        }
        weatherTiming = true;
        weatherHandler.postDelayed(weatherRunnable, weatherSenddelay);
    }

    public final void stopWeatherTimeMission() {
        if (weatherHandler != null && weatherRunnable != null) {
            // Clearing the flag lets a later start post the chain again.
            weatherTiming = false;
            weatherHandler.removeCallbacks(weatherRunnable);
        }

    }

    public boolean syncTimeBeenSent = false;
    public boolean altitudeBeenSent = false;
    public boolean weatherBeenSent = false;

    public int weatherSendTimes = 0;
    /**
     * Burst trace: a send at t=0 makes the count 1, at 2 s it becomes 2, and at 4 s it becomes 3,
     * which marks weather as sent and stops reposting.
     */
    public Runnable sendWeatherFistRunnable = new Runnable() {
        @Override
        public void run() {
            sendWeatherLive();
            weatherSendTimes++;
            L.d(TAG, "weatherSendTimes == " + weatherSendTimes);
            if (weatherSendTimes >= 3) {
                weatherBeenSent = true;
                sendWeatherFistHandler.removeCallbacks(this);
            } else {
                sendWeatherFistHandler.postDelayed(this, 2000);
            }

        }
    };
    public Handler sendWeatherFistHandler;

    public final void sendWeatherFirst() {
        // A nonzero count means the burst has already begun; only release() sets it back to 0.
        if (weatherSendTimes > 0) return;
        if (sendWeatherFistHandler == null) {
            sendWeatherFistHandler = new Handler(Looper.getMainLooper());
        }
        sendWeatherFistHandler.post(sendWeatherFistRunnable);
    }


    public void sendWeatherLive() {
        BleBridge.getImpl().sendWeatherLive();
    }

    public void sendLocation() {
        BleBridge.getImpl().sendLocation();
    }

    //时间同步定时任务
    public boolean syncTiming = false;
    public Handler syncHandler;
    /**
     * 1000 * 60 * 3 + 3300 = 183,300 ms, which is 3 minutes 3.3 seconds.
     */
    public int syncDelay = 1000 * 60 * 3 + 3300;
    public Runnable syncTimeRunnable = new Runnable() {
        @Override
        public void run() {
            sendSyncTime();
            syncHandler.postDelayed(syncTimeRunnable, syncDelay);
        }
    };

    public final void startSyncTimeMission() {
        // The same guard pattern as the weather repeater: one chain at a time, run on the main
        // thread.
        if (syncTiming) return;
        if (syncHandler == null) {
            syncHandler = new Handler(Looper.getMainLooper());
        }
        syncTiming = true;
        syncHandler.postDelayed(syncTimeRunnable, syncDelay);
    }

    public final void stopSyncTimeMission() {

        if (syncHandler != null && syncTimeRunnable != null) {
            syncTiming = false;
            syncHandler.removeCallbacks(syncTimeRunnable);
        }

    }

    public int syncTims = 0;
    /**
     * The same three-send, 2-second burst as weather; after the third send it sets
     * syncTimeBeenSent, which makes commandSyncTime ignore later requests.
     */
    public Runnable syncTimeFistRunnable = new Runnable() {
        @Override
        public void run() {
            sendSyncTime();
            syncTims++;
            L.d(TAG, "syncTims == " + syncTims);
            if (syncTims >= 3) {
                syncTimeBeenSent = true;
                syncTimeFistHandler.removeCallbacks(this);
            } else {
                syncTimeFistHandler.postDelayed(this, 2000);
            }

        }
    };
    public Handler syncTimeFistHandler;

    public final void sendSyncTimeFirst() {
        if (syncTims > 0) return;
        if (syncTimeFistHandler == null) {
            syncTimeFistHandler = new Handler(Looper.getMainLooper());
        }
        syncTimeFistHandler.post(syncTimeFistRunnable);
    }

    public final void sendSyncTime() {
        L.d(TAG, "sendSyncTime() ");
        TimeZone timeZone = TimeZone.getDefault();
        // Adds the default zone's raw offset to UTC millis, so the packet carries local wall-clock
        // time; for example, UTC+8 adds 28,800,000 ms. The raw offset ignores daylight saving.
        BleBridge.getImpl().sendSyncTime(new PacketSyncTimeResponse(System.currentTimeMillis() + timeZone.getRawOffset()).getData());
    }

    public final void sendAltitude(boolean isFist) {
        BleBridge.getImpl().sendAltitude(isFist);
    }

    /**
     * Accumulates across calls until clearConsumeOilHistoryCache or release empties it.
     */
    public final List<ConsumeOilHistoryInfo> saveList = new ArrayList<>();

    synchronized public void clearConsumeOilHistoryCache() {
        saveList.clear();
    }

    /**
     * Appends the new batch, then forwards the whole accumulated list only when its last entry's
     * date is today. Batches ending on an earlier day wait in the cache, and each later forward
     * resends every earlier entry. Null input just rechecks the cache.
     */
    public void saveConsumeOilHistory(List<ConsumeOilHistoryInfo> historyInfos) {
        Gson gson = new Gson();
        if (historyInfos != null) {
            saveList.addAll(historyInfos);
        }
        if (saveList.size() > 0) {
            if (TimeUtils.isToday(saveList.get(saveList.size() - 1).getDate())) {
                L.d(TAG, "saveList  == " + new Gson().toJson(saveList));
                String json = gson.toJson(saveList);
                BleBridge.getImpl().saveConsumeOilHistory(json);
            }
        }

    }

    //海拔定时

    public Handler althandler;
    /**
     * 1000 * 60 * 10 = 600,000 ms, which is 10 minutes.
     */
    public int delay = 1000 * 60 * 10;
    public Runnable altTimeRunnable = new Runnable() {
        @Override
        public void run() {
            sendAltitude(false);
            althandler.postDelayed(altTimeRunnable, delay);
        }
    };
    public boolean startTiming = false;
    public int currentAltitude;


    public void startTimingMission() {
        // Guard against starting a second altitude chain; stopAltTimingMission clears it.
        if (startTiming) return;
        if (althandler == null) {
            althandler = new Handler(Looper.getMainLooper());
        }
        startTiming = true;
        althandler.postDelayed(altTimeRunnable, delay);
    }

    public void stopAltTimingMission() {
        if (althandler != null && altTimeRunnable != null) {
            startTiming = false;
            althandler.removeCallbacks(altTimeRunnable);
        }

    }

    public int altSendTimes = 0;
    /**
     * An altitude burst of three sends 2 seconds apart, each passing true; after the third send it
     * sets altitudeBeenSent.
     */
    public Runnable sendAltFistRunnable = new Runnable() {
        @Override
        public void run() {
            sendAltitude(true);
            altSendTimes++;

            L.d(TAG, "sentAltTimes == " + altSendTimes);
            if (altSendTimes >= 3) {
                altitudeBeenSent = true;
                sendAltFistHandler.removeCallbacks(this);
            } else {
                sendAltFistHandler.postDelayed(this, 2000);
            }
        }
    };
    public Handler sendAltFistHandler;

    public final void sendAltFirst() {
        // The burst starts once until release() resets the count.
        if (altSendTimes > 0) return;
        if (sendAltFistHandler == null) {
            sendAltFistHandler = new Handler(Looper.getMainLooper());
        }
        sendAltFistHandler.post(sendAltFistRunnable);
    }

    /**
     * Resetting the counters and flags lets bursts run again on the next connection. Listeners and
     * capabilities are kept.
     */
    public void release() {
        altitudeBeenSent = false;
        syncTimeBeenSent = false;
        weatherBeenSent = false;
        weatherSendTimes = 0;
        syncTims = 0;
        altSendTimes = 0;
        stopSyncTimeMission();
        stopWeatherTimeMission();
        stopAltTimingMission();
        resetNotifyState();
        clearConsumeOilHistoryCache();

    }

    public void resetNotifyState() {
        weatherRecvTime = 0;
    }

    public final boolean needCompatible() {
        IDevice device = BleDispatcher.get().getHudConnectedDevice();
        L.d(TAG, "needCompatible  device == " + device);
        String uuid = null;
        // With no device or no uuid, uuid stays null and TextUtils.equals returns false, so such
        // devices take the non-compatible path.
        if (device != null && device.uuid != null) {
            uuid = device.uuid.toString();
        }

        // String comparison is case-sensitive, so the same UUID in upper case would not match.
        return TextUtils.equals(uuid, "0000ffd1-0000-1000-8000-00805f9b34fb");
    }

    public static class VANCapability {
        public boolean phoneCall = false;
        public int[] appCodes;
        public boolean keyboard = false;

        /**
         * Private, but the enclosing controller can still construct it; the command methods fill
         * the fields.
         */
        private VANCapability() {}
    }
}
