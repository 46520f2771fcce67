/*
 * Base class for location providers that run every start, stop and timeout step on a Handler bound
 * to a HandlerThread that each instance creates for itself. Callers post work with startOnce and
 * requestStop. GpsLocationHandler runs that work on the provider's thread, calling the subclass's
 * startLocating and stopLocating behind the shared started flag, and it reports a timeout error.
 * handleAMapLocation turns an AMap result into either a success callback with a type description
 * or an error callback with a code and description. shutdown clears the queue and quits the
 * looper, so messages posted later are not handled.
 */
package net.fennora.sytaren.navi.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.utils.GeneralUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.WeakReferenceHandler;

/**
 * 定位模块抽象类，包括高德 GPS 与 系统级 GPS
 */
abstract class LbsLocationProvider {

    public static final String TAG = "LbsLocationProvider";

    /**
     * Message codes read by GpsLocationHandler: START and STOP pass through the started guard,
     * START_ONCE calls startLocating without it, and TIME_OUT reports error -1006.
     */
    protected static final int MESSAGE_GPS_START = 1;

    protected static final int MESSAGE_GPS_STOP = 2;

    protected static final int MESSAGE_GPS_TIME_OUT = 3;

    protected static final int MESSAGE_GPS_START_ONCE = 4;

    @NonNull
    public ILbsLocationListener listener;

    /**
     * Set to true only in the START branch on the handler thread. It is cleared by STOP, or when
     * startLocating throws, so repeated START or STOP messages do nothing.
     */
    @NonNull
    public AtomicBoolean started = new AtomicBoolean(false);

    @NonNull
    protected Context mContext;

    /**
     * Bound to the looper of this instance's HandlerThread, so startLocating, stopLocating and the
     * timeout callback run there and not on the caller's thread.
     */
    @NonNull
    public Handler handler;

    public LbsLocationProvider(@NonNull Context context, @NonNull ILbsLocationListener listener) {
        this.mContext = context;
        this.listener = listener;
        if (handler == null) {
            // The uncaught-exception handler shared from CBThreadPoolExecutor receives any crash
            // on this thread.
            HandlerThread thread = new HandlerThread("LbsLocation");
            thread.setUncaughtExceptionHandler(CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
            // The thread must be started before getLooper, because a HandlerThread that is not
            // running has no looper to hand out.
            thread.start();
            handler = new GpsLocationHandler(this, thread.getLooper());
        }
    }

    /**
     * LBS位置监听
     */
    public interface ILbsLocationListener {

        void onLocationProvider(@NonNull Location location);

        /**
         * locType gets the description built by handleAMapLocation, which is empty for a location
         * type the switch does not list.
         */
        void onLocationProvider(@NonNull AMapLocation location, String locType);

        /**
         * code is the AMap error code, or -1005 for rejected coordinates, or -1006 for a timeout.
         */
        void onLocationError(int code, String desc);

    }

    /**
     * 启动定位，10秒后超时
     */
    public void startOnce() {
        L.d(TAG, "startLbsOnce() ");
        // Dropping all pending messages removes an earlier timeout and any queued STOP. Example:
        // calling startOnce at 0 s and again at 5 s leaves one timeout, due at 15 s.
        handler.removeCallbacksAndMessages(null);
        // When the provider is already started, START does nothing, so a repeated startOnce only
        // restarts the timer.
        handler.sendEmptyMessage(MESSAGE_GPS_START);
        // A valid AMap fix cancels the timeout. Otherwise it reports -1006 unless a later
        // startOnce, requestStop or shutdown clears the queue first.
        handler.sendEmptyMessageDelayed(MESSAGE_GPS_TIME_OUT, 10 * 1000);
    }

    /**
     * 关闭定位线程
     */
    @CallSuper
    public void shutdown() {
        //  清空数据，停止线程
        handler.removeCallbacksAndMessages(null);
        // Quitting the looper ends the thread. Messages sent afterwards are not delivered, so the
        // provider cannot be restarted after this.
        handler.getLooper().quit();
    }

    /**
     * 启动定位
     */
    public abstract void startLocating();

    /**
     * 停止定位
     */
    public abstract void stopLocating();

    /**
     * 获取当前位置定位信息
     */
    @Nullable
    public abstract Location getLocation();

    /**
     * 终止定位
     */
    public void requestStop() {
        // Clearing the queue first also removes the pending timeout, so a stopped provider does
        // not later report -1006.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MESSAGE_GPS_STOP);
    }


    /**
     * Always returns true, and a null location has no effect. Only a successful result that passes
     * the coordinate check cancels the timeout. Rejected coordinates and error results leave the
     * timeout pending, so the caller may get both an error and a later -1006.
     */
    public boolean handleAMapLocation(AMapLocation location) {
        if (location != null) {
            int code = location.getErrorCode();
            String desc = "";
            if (code == AMapLocation.LOCATION_SUCCESS) {
                // When this check fails, the result is reported as error -1005 in place of a
                // location.
                if (GeneralUtil.isCoordinateValid(location.getLatitude(), location.getLongitude())) {
                    switch (location.getLocationType()) {
                        case AMapLocation.LOCATION_TYPE_GPS:
                            desc = "LOCATION_TYPE_GPS 卫星定位结果 通过设备卫星定位模块返回的定位结果";
                            break;

                        case AMapLocation.LOCATION_TYPE_SAME_REQ:
                            desc = "LOCATION_TYPE_SAME_REQ 前次定位结果 网络定位请求低于1秒、或两次定位之间设备位置变化非常小时返回，" +
                                    "设备位移通过传感器感知";
                            break;

                        case AMapLocation.LOCATION_TYPE_FIX_CACHE:
                            desc = "LOCATION_TYPE_FIX_CACHE 缓存定位结果 返回一段时间前设备在相同的环境中缓存下来的网络定位结果，" +
                                    "节省无必要的设备定位消耗";
                            break;

                        case AMapLocation.LOCATION_TYPE_WIFI:
                            desc = "LOCATION_TYPE_WIFI Wifi定位结果 属于网络定位，定位精度相对基站定位会更好";
                            break;

                        case AMapLocation.LOCATION_TYPE_CELL:
                            desc = "LOCATION_TYPE_CELL 基站定位结果 属于网络定位";
                            break;

                        case AMapLocation.LOCATION_TYPE_AMAP:
                            desc = "LOCATION_TYPE_AMAP 高德定位结果";
                            break;

                        case AMapLocation.LOCATION_TYPE_OFFLINE:
                            desc = "LOCATION_TYPE_OFFLINE 离线定位结果";
                            break;

                        case AMapLocation.LOCATION_TYPE_LAST_LOCATION_CACHE:
                            desc = "LOCATION_TYPE_LAST_LOCATION_CACHE 最后位置缓存";
                            break;

                        default:
                            break;
                    }
                    // The timeout is removed before the callback, so a listener that calls
                    // startOnce again sets up a new timeout that survives.
                    handler.removeMessages(MESSAGE_GPS_TIME_OUT);
                    listener.onLocationProvider(location, desc);
                } else {
                    listener.onLocationError(-1005, "经纬度非法");
                    return true;
                }
            } else {
                // A code not listed here leaves desc empty.
                switch (code) {
                    case AMapLocation.ERROR_CODE_INVALID_PARAMETER:
                        desc = "一些重要参数为空,如context, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_WIFI_INFO:
                        desc = "定位失败，由于设备仅扫描到单个wifi，不能精准的计算出位置信息。";
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_LOCATION_PARAMETER:
                        desc = "获取到的请求参数为空，可能获取过程中出现异常, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_CONNECTION:
                        desc = "网络连接异常, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_PARSER:
                        desc = "解析XML出错, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_LOCATION:
                        desc = "定位结果错误, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_AUTH:
                        desc = "KEY错误, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_UNKNOWN:
                        desc = "其他错误, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_INIT:
                        desc = "初始化异常, " + location.getLocationDetail();
                        break;
                    case AMapLocation.ERROR_CODE_SERVICE_FAIL:
                        desc = "定位服务启动失败，请检查是否配置service并且manifest中service标签是否配置在application标签内";
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_CELL:
                        desc = "错误的基站信息，请检查是否安装SIM卡";
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION:
                        desc = "缺少定位权限,请检查是否配置定位权限,并在安全软件和设置中给应用打开定位权限";
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP:
                        desc = "网络定位失败，请检查设备是否插入sim卡、开启移动网络或开启了wifi模块";
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES:
                        desc = "卫星定位失败，可用卫星数不足";
                        break;
                    case AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION:
                        desc = "定位位置可能被模拟";
                        break;
                    case AMapLocation.ERROR_CODE_AIRPLANEMODE_WIFIOFF:
                        desc = "定位失败，飞行模式下关闭了WIFI开关，请关闭飞行模式或者打开WIFI开关";
                        break;
                    case AMapLocation.ERROR_CODE_NOCGI_WIFIOFF:
                        desc = "定位失败，没有检查到SIM卡，并且关闭了WIFI开关，请打开WIFI开关或者插入SIM卡";
                        break;

                }
                L.v(getTag(), "onError() location: " + location);
                // Codes with no description are only logged and never reach the listener.
                if (desc.length() > 0) {
                    listener.onLocationError(code, desc);
                }
            }
        }
        return true;
    }

    /**
     * Used as the log tag by handleAMapLocation and handleTimeout.
     */
    public abstract String getTag();

    /**
     * Called on the handler thread when the TIME_OUT message arrives. It forwards -1006 to the
     * listener whether or not locating is still running.
     */
    public static void handleTimeout(LbsLocationProvider provider) {
        L.d(provider.getTag(), "onLbsLocationTimeout");
        provider.listener.onLocationError(-1006, "time out");
    }

    /**
     * Holds the provider only weakly. After the provider has been collected, its messages are
     * dropped without effect.
     */
    public static class GpsLocationHandler extends WeakReferenceHandler<LbsLocationProvider> {

        public GpsLocationHandler(LbsLocationProvider reference, Looper looper) {
            super(reference, looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Returns null once the provider has been collected, and then the message is ignored.
            final LbsLocationProvider provider = mWeakReferenceInstance.get();
            if (provider != null) {
                // 处理 不同定位状态，子类不需要处理
                L.d(TAG, "handleMessage what=" + (
                        msg.what == MESSAGE_GPS_START ? "MESSAGE_GPS_START" : (msg.what == MESSAGE_GPS_STOP ? "MESSAGE_GPS_STOP" : (
                                msg.what == MESSAGE_GPS_TIME_OUT ? "MESSAGE_GPS_TIME_OUT" : (msg.what == MESSAGE_GPS_START_ONCE ? "MESSAGE_GPS_START_ONCE" : "MESSAGE_GPS_UNKNOWN")))));
                switch (msg.what) {
                    case MESSAGE_GPS_START:
                        try {
                            // The flag is set before startLocating; if it throws, the flag is
                            // cleared again, so a later START tries again. The check and set run
                            // only on this handler thread, so START and STOP messages cannot
                            // interleave.
                            if (!provider.started.get()) {
                                provider.started.set(true);
                                provider.startLocating();
                            }
                        } catch (Exception e) {
                            L.e(TAG, e);
                            provider.started.set(false);
                        }
                        break;

                    case MESSAGE_GPS_START_ONCE:
                        // Skips the started check and leaves the flag unchanged, so startLocating
                        // can run while a START session is already active.
                        provider.startLocating();
                        break;

                    case MESSAGE_GPS_STOP:
                        try {
                            // The flag is cleared before stopLocating runs. If stopLocating
                            // throws, the provider still counts as stopped and a later START will
                            // call startLocating again.
                            if (provider.started.get()) {
                                provider.started.set(false);
                                provider.stopLocating();
                            }
                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                        break;

                    case MESSAGE_GPS_TIME_OUT:
                        try {
                            // Catching here keeps an exception thrown by the listener from ending
                            // the handler thread.
                            handleTimeout(provider);
                        } catch (Exception e) {
                            L.e(TAG, e);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

}
