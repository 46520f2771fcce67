/*
 * Abstract base for GPS location sources: it serialises start and stop requests onto a private
 * handler thread and forwards fixes and satellite counts to one listener. requestStart and
 * requestStop check permission and GPS support, clear any pending messages and post START or STOP.
 * The handler then calls the subclass's start() or stop() on the "GpsLocation" thread, using the
 * started flag to skip repeats. Subclasses deliver fixes through handleLocation, which also marks
 * that a fix has arrived, and satellite counts through notifySatellites. destroy() drops pending
 * messages and quits the thread.
 */
package net.fennora.sytaren.navi.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.amap.api.location.AMapLocation;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

public abstract class GpsLocationProvider {
    @NonNull
    public AtomicBoolean locationReceived = new AtomicBoolean(false);
    protected static final int MIN_DISTANCE = 1; // 最小更新距离 1m
    @NonNull
    protected Context mContext;
    @NonNull
    public Handler handler;
    @NonNull
    public IGpsLocationListener listener;
    /**
     * Read and written only by the handler's START and STOP cases, so it reflects whether start()
     * has run without a matching stop().
     */
    @NonNull
    public AtomicBoolean started = new AtomicBoolean(false);

    public interface IGpsLocationListener {
        /**
         * 位置信息变化
         */
        void onLocationProvider(@NonNull AMapLocation location);

        void onLocationProvider(@NonNull Location location);

        /**
         * 位置信息更新失败(无需要定位的类型、无法获取位置定位权限)
         *
         * @param errorCode 错误码
         *                  -1001 没有位置权限
         *                  -1002 不支持GPS定位
         * @param errorMsg  错误消息
         */
        void onLocationError(int errorCode, String errorMsg);

        /**
         * GPS卫星数量变化
         */
        void onGpsSatellitesUpdate(int count);
    }

    public GpsLocationProvider(@NonNull Context context, @NonNull IGpsLocationListener listener) {
        mContext = context;
        this.listener = listener;

        // handler has not been assigned yet when this runs, so each instance creates its own
        // "GpsLocation" thread.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("GpsLocation");
            handlerThread.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
            handlerThread.start();
            // The handler holds the provider only weakly, so a pending message does not keep a
            // discarded provider alive.
            handler = new GpsLocationHandler(this, handlerThread.getLooper());
        }
    }


    /**
     * 位置变化
     */
    public void handleLocation(AMapLocation location) {
        // The flag is set before the listener runs, so a listener that calls getLastLocation2 from
        // the callback already sees true.
        locationReceived.set(true);
        listener.onLocationProvider(location);
    }

    /*
     * 仅返回经纬度存在的位置
     */
    @Nullable
    public abstract Location getLastLocation2();

    /**
     * GPS定位是否可用
     */
    public abstract boolean isGpsSupported();

    /**
     * 开始定位
     * 定位结果通过LocationListener回调
     */
    public abstract void start();

    /**
     * 停止定位
     */
    public abstract void stop();

    /**
     * 所有引用该类的地方都不再使用
     */
    @CallSuper
    public void destroy() {
        L.d(getTag(), "destroy");

        if (handler != null) {
            // Clearing all messages also cancels a delayed RESTART. Once the looper has quit,
            // messages sent by later requestStart or requestStop calls are dropped rather than
            // run.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
    }

    public abstract String getTag();

    public Looper getLooper() {
        return handler.getLooper();
    }

    /**
     * 检测定位权限
     *
     * @return true有定位权限
     */
    public boolean hasLocationPermission() {
        // Both fine and coarse location must be granted, and any exception from the check counts
        // as no permission.
        try {
            //精准定位权限
            return PermissionChecker.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PermissionChecker.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PermissionChecker.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开启定位
     */
    public void requestStart() {
        try {
            if (hasLocationPermission()) {
                if (isGpsSupported()) {
                    // Removing pending messages first means the latest request wins: a queued
                    // START followed by requestStop leaves only STOP to run, and any pending
                    // RESTART is cancelled too.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(LocationUpdate.START);
                } else {
                    listener.onLocationError(-1002, "无GPS定位类型");
                }
            } else {
                listener.onLocationError(-1001, "无定位权限");
            }
        } catch (Exception e) {
            L.e(getTag(), e);
            // Error -1003 carries the exception message for failures during the request itself,
            // alongside -1001 and -1002 above.
            listener.onLocationError(-1003, e.getMessage());
        }
    }

    /**
     * 停止定位
     */
    public void requestStop() {
        try {
            if (hasLocationPermission()) {
                if (isGpsSupported()) {
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(LocationUpdate.STOP);
                } else {
                    listener.onLocationError(-1002, "无GPS定位类型");
                }
            } else {
                listener.onLocationError(-1001, "无定位权限");
            }
        } catch (Exception e) {
            L.e(getTag(), e);
            listener.onLocationError(-1003, e.getMessage());
        }
    }

    public void notifySatellites(int number) {
        listener.onGpsSatellitesUpdate(number);
    }

    /**
     * Message codes understood by GpsLocationHandler.
     */
    class LocationUpdate {
        static final int START = 1;
        static final int STOP = 2;
        static final int RESTART = 3;
    }

    /**
     * 位置变化处理器
     */
    public static class GpsLocationHandler extends WeakReferenceHandler<GpsLocationProvider> {

        public GpsLocationHandler(GpsLocationProvider instance, Looper looper) {
            super(instance, looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // If the provider has been garbage-collected, the message is ignored.
            GpsLocationProvider gps = mWeakReferenceInstance.get();

            if (gps == null) {
                return;
            }

            switch (msg.what) {
                case LocationUpdate.START:
                    try {
                        // The started flag makes a repeated START a no-op. It is set before
                        // start(); if start() throws, the flag is cleared again and the error is
                        // reported, so a later START tries again.
                        if (!gps.started.get()) {
                            gps.started.set(true);
                            gps.start();
                            // Below Android P, locating is cycled every 61 s or so while started.
                            // START at 0 s queues RESTART at 60 s, RESTART sends STOP and a START
                            // for 61 s, and that START queues the next RESTART at 121 s.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                sendEmptyMessageDelayed(LocationUpdate.RESTART, 60 * 1000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        gps.started.set(false);
                        gps.listener.onLocationError(-1003, e.getMessage());
                    }
                    break;
                case LocationUpdate.STOP:
                    try {
                        // stop() runs only if START had taken effect. The flag is cleared first,
                        // so even if stop() throws, the next START will call start() again.
                        if (gps.started.get()) {
                            gps.started.set(false);
                            gps.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LocationUpdate.RESTART:
                    try {
                        // Both messages go through this same handler, so STOP runs first and START
                        // follows one second later.
                        sendEmptyMessage(LocationUpdate.STOP);
                        sendEmptyMessageDelayed(LocationUpdate.START, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
