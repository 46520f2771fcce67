/*
 * Callbacks and queries that the projection code makes on its host; MediaProjectService keeps one
 * as mOutListener. Many methods have defaults that do nothing or return false, 0, null, an empty
 * string or 1, so a host overrides only what it needs. The BLE display code calls
 * onAttachedDisplayToWindow and onDetachedDisplayFromWindow, each followed by
 * onProjectionTypeChanged, always on the main thread.
 */
package net.fennora.sytaren.common.base;

import android.accessibilityservice.AccessibilityService;
import android.media.MediaCodecInfo;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.Map;

public interface IMediaProjectionListener {
    boolean isSplitScreenType();

    @Deprecated
    default String getForegroundPackageName() {
        return "";
    }

    boolean isStandardType();

    boolean isVirtualMapType();

    default void onQueryMCUWeather(){

    }

    @Nullable
    default Map<String, Object> getEncodeParams(@NonNull MediaCodecInfo encodeInfo) {
        return null;
    }

    boolean isOnForeground();

    void switchForegroundIfOnBackground();

    /**
     * BleImageAvailableListener passes VIRTUAL_MAP with viewType 0 after creating its display, and
     * STANDARD with 0 after releasing it.
     */
    void onProjectionTypeChanged(@NonNull ProjectionType type, int viewType);

    /***
     * 显示屏Attach到Window上面时候触发
     * @param displayType
     */
    void onAttachedDisplayToWindow(@NonNull Display display, int displayId, int displayType);

    /***
     * 显示屏从Window分离时候触发
     * @param displayId
     */
    void onDetachedDisplayFromWindow(int displayId);

    void onProjectionConnectStatusChange(boolean isConnected);

    @Nullable
    View getDisplayRootView(int displayId);

    void onCarOrientationChanged(int orientation);

    @Nullable
    Display onCreateSystemDisplay(int displayId, int width, int height, int density, @NonNull Surface surface);

    void onReleaseSystemDisplay(int displayId);

    void dispatchTouchEventFromCar(MotionEvent paramMotionEvent, int displayId);

    @Nullable
    default AccessibilityService getAccessibilityService() {
        return null;
    }

    default void lightScreen(){

    }

    default void lightScreenAndDarkLater(){

    }

    void onCarBackPressed(int displayId);

    /**
     * Takes the same id that the attach and detach callbacks report.
     */
    boolean isDisplayAttached(int displayId);

    default void onQueryMCUGps(){ }

    default void onSystemProjectionStop(){

    }

    default void onSystemProjectionNoData(){

    }

    default void onReceiveConfigCaptureByEC5_0(){

    }

    default void clearSplitScreenLayerStack(int displayType){

    }

    void showAuthDialog(String title, String content);

    /**
     * 屏幕镜像过程中，收到镜像视频首帧
     */
    default void onProjectionDataStartTransfer() {}
    /**
     * 屏幕镜像过程中，收到停止镜像视频指令
     */
    default void onProjectionDataStopTransfer(ProjectionStopReason reason) {}

    default boolean isKeyboardShowed() {
        return false;
    }

    default boolean isAccessibilityEnable() {
        return false;
    }

    default String getEncodeName() {
        return null;
    }

    default int getEncodeFps() {
        return 0;
    }

    default boolean isSendMirrorModeSplit() {
        return false;
    }

    default boolean isSendCurrentMirrorStateBySelf() {
        return false;
    }


    default void onFindSocketAddress(InetAddress selfAddress, InetAddress selfToRemote) {

    }

    /**
     * 获取overlay传输的类型
     *
     * @param overlayType [FennoRaOverlayType]
     */
    default void onProjectionOverlayStartTransfer(int overlayType) {

    }

    /**
     * 获取系统镜像权限
     * */
    default void requestMediaProjection(OnRequestMediaProjectionCallback callback){

    }

    default boolean isBleControlEnable() {
        return false;
    }

    /**
     * The default ratio of 1 ignores the given width and height.
     */
    default float getOutRvScaleRatio(int mWith, int mHeight) {
        return 1;
    }

    default void onSetTrueMirror(boolean isTrueMirror) {

    }
}
