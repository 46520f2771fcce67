package net.fennora.sytaren.bridge;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.utils.L;

import java.util.List;

/**
 * Forwards to the build's VMBridgeImpl (the twin-space engine), loaded by name. A build without
 * the twin space has none: it is then unsupported, never running, plays no music, and its log
 * lines go to the program's log. Also holds the twin space's data types and callbacks.
 */
public class VMBridge implements VMBridgeInterface {

    private static final String TAG = "VMBridge";
    private static volatile VMBridge sInstance;
    private VMBridgeInterface mImpl;

    public static VMBridge getImpl() {
        if (sInstance == null) {
            synchronized (VMBridge.class) {
                if (sInstance == null) {
                    sInstance = new VMBridge();
                }
            }
        }
        return sInstance;
    }

    private VMBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (VMBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e(TAG, "not support " + implName);
        }
    }

    /** An app installed in (or offered for) the twin space. */
    public static class InstallAppInfo {
        public String appName;
        public String packageName;
        public int versionCode;
        public String versionName;
        public int source;
        public String iconPath;
        public String appDownloadPath;
        public String officialWeb;
        public int type;
        public long appSize;
        public int sortIndex;
        /** The install state the twin space reports for the app; 0 before it reports any. */
        public int vmInstallState;

        public InstallAppInfo(String appName, String packageName, int versionCode, String versionName, int source,
                              String iconPath, String appDownloadPath, String officialWeb, int type, long appSize, int sortIndex) {
            this.appName = appName;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.source = source;
            this.iconPath = iconPath;
            this.appDownloadPath = appDownloadPath;
            this.officialWeb = officialWeb;
            this.type = type;
            this.appSize = appSize;
            this.sortIndex = sortIndex;
        }

        @NonNull
        @Override
        public String toString() {
            return "InstallAppInfo{" + packageName + ", state=" + vmInstallState + "}";
        }

        /** ECP pages of the twin space's music apps, one per package in the order they first play; this app's own players use 11-14. */
        private static final java.util.List<String> sEcpPagePackages = new java.util.ArrayList<>();
        private static final int FIRST_VM_PAGE = 100;

        public static synchronized int getEcpAppPage(String packageName) {
            int index = sEcpPagePackages.indexOf(packageName);
            if (index < 0) {
                sEcpPagePackages.add(packageName);
                index = sEcpPagePackages.size() - 1;
            }
            return FIRST_VM_PAGE + index;
        }

        /** The package of a twin-space page; null for this app's own pages. */
        @Nullable
        public static synchronized String getPackageName(int page) {
            int index = page - FIRST_VM_PAGE;
            return index >= 0 && index < sEcpPagePackages.size() ? sEcpPagePackages.get(index) : null;
        }
    }

    /** An app the twin space limits (by package). */
    public static class VmAppLimitInfo {
        public final String appName;
        public final String packageName;

        public VmAppLimitInfo(String appName, String packageName) {
            this.appName = appName;
            this.packageName = packageName;
        }
    }

    /** The music playing in the twin space. */
    public static class VmMusicInfo {
        public String sources;
        public String title;
        public String singer;
        public String coverPath;
    }

    /** A twin-space system image offered for download, as the engine describes it. */
    public static class VmRomInfoBean {
    }

    public enum StartVmStep {
        Install,
        Launch
    }

    public interface VmMusicInfoStatusCallback {
        void onPlay(@NonNull VmMusicInfo musicInfo);

        void onPause(@NonNull VmMusicInfo musicInfo);

        void onAudioFocusAbandon(String packageName);
    }

    public interface VmSwitchStatusCallback {
        void refreshSupportVmSwitch();
    }

    public interface CurrentMusicSourceCallback {
        String getCurrentMusicSource();

        void send_ECP_P2C_MUSIC_INFO(String packageName, String title, String album, String artist, long duration, boolean isPlaying);

        void send_ECP_P2C_NOTIFY_MUSIC_INFO_COVER(Bitmap bitmap);
    }

    public interface ResolutionCallback {
        void onGetResolution(@NonNull String packageName, String ratio, String dpi);

        void onSetResolution(@NonNull String packageName, String ratio, String dpi);
    }

    public interface VmRomDownloadListener {
        void onProgress(@Nullable VmRomInfoBean romInfoBean, int soFarBytes, int totalBytes);

        void paused(@Nullable VmRomInfoBean romInfoBean, int soFarBytes, int totalBytes);

        void completed(@Nullable VmRomInfoBean romInfoBean);

        void error(@Nullable VmRomInfoBean romInfoBean, int error);
    }

    /** What the twin space reports; a listener overrides what it follows. */
    public interface VmMessageCallback {
        String TAG();

        default void onStartVmProgress(@Nullable StartVmStep step, int progress) {
        }

        default void onStartVmError(@Nullable StartVmStep step, int error, @Nullable String message) {
        }

        default void onVmPowerOn(@Nullable List<InstallAppInfo> appList) {
        }

        default void onVmPowerOff(@Nullable List<InstallAppInfo> appList) {
        }

        default void onReceiveChannel(@Nullable List<InstallAppInfo> appList) {
        }

        default void onInstallAppStatusChanged(List<InstallAppInfo> installedAppInfos, InstallAppInfo newInstalledAppInfo, int errorCode) {
        }

        default void onUnInstallAppStatusChanged(List<InstallAppInfo> installedAppInfos, InstallAppInfo newInstalledAppInfo, int errorCode) {
        }

        /** Twin-space apps were deleted. */
        default void onDeleteComplete() {
        }
    }

    /** Follows installs in the twin space. */
    public abstract static class AppInstallCallback {
        public abstract String TAG();

        public void onInstallAppState(String packageName, int progress) {
            L.d(TAG(), "onInstallAppState " + packageName + " " + progress);
        }

        /** progress 2: the app is gone. */
        public void onUnInstallAppState(String packageName, int progress) {
            L.d(TAG(), "onUnInstallAppState " + packageName + " " + progress);
        }
    }

    @Override
    public boolean supportVM() {
        return mImpl != null && mImpl.supportVM();
    }

    @Override
    public boolean enableVm() {
        return mImpl != null && mImpl.enableVm();
    }

    @Override
    public boolean isRunning() {
        return mImpl != null && mImpl.isRunning();
    }

    @Override
    public boolean isLaunching() {
        return mImpl != null && mImpl.isLaunching();
    }

    @Override
    public boolean isAllowUseVmPhoneOnly() {
        return mImpl != null && mImpl.isAllowUseVmPhoneOnly();
    }

    @Override
    public void controlMusic(String action) {
        if (mImpl != null) {
            mImpl.controlMusic(action);
        }
    }

    @Override
    public boolean isVmMusicPlaying() {
        return mImpl != null && mImpl.isVmMusicPlaying();
    }

    @Override
    public void refreshMusicInfo() {
        if (mImpl != null) {
            mImpl.refreshMusicInfo();
        }
    }

    @Override
    public void registerMusicInfoStatusCallback(VmMusicInfoStatusCallback callback) {
        if (mImpl != null) {
            mImpl.registerMusicInfoStatusCallback(callback);
        }
    }

    @Override
    public void unregisterMusicInfoStatusCallback(VmMusicInfoStatusCallback callback) {
        if (mImpl != null) {
            mImpl.unregisterMusicInfoStatusCallback(callback);
        }
    }

    @Override
    public void registerVmSwitchStatusCallback(VmSwitchStatusCallback callback) {
        if (mImpl != null) {
            mImpl.registerVmSwitchStatusCallback(callback);
        }
    }

    @Override
    public void unregisterVmSwitchStatusCallback(VmSwitchStatusCallback callback) {
        if (mImpl != null) {
            mImpl.unregisterVmSwitchStatusCallback(callback);
        }
    }

    @Override
    public void setCurrentMusicSourceWithCallback(CurrentMusicSourceCallback callback) {
        if (mImpl != null) {
            mImpl.setCurrentMusicSourceWithCallback(callback);
        }
    }

    @Override
    public void setVmMute(boolean mute, String from) {
        if (mImpl != null) {
            mImpl.setVmMute(mute, from);
        }
    }

    @Override
    public void setResolution(String packageName, String ratio, String dpi) {
        if (mImpl != null) {
            mImpl.setResolution(packageName, ratio, dpi);
        }
    }

    @Override
    public void setResolutionCallback(ResolutionCallback callback) {
        if (mImpl != null) {
            mImpl.setResolutionCallback(callback);
        }
    }

    @Override
    public void writeLog(String message, boolean flush) {
        if (mImpl != null) {
            mImpl.writeLog(message, flush);
        } else {
            L.e(TAG, message, flush);
        }
    }

    @Override
    public void checkDeviceLevel(String from) {
        if (mImpl != null) {
            mImpl.checkDeviceLevel(from);
        }
    }

    @Override
    public String getInstalledAppPath(String appName) {
        return mImpl != null ? mImpl.getInstalledAppPath(appName) : "";
    }

    @Override
    public int getInstalledRomVersionCode() {
        return mImpl != null ? mImpl.getInstalledRomVersionCode() : 0;
    }

    /** Limits the twin space to these apps (null clears the list); false when nothing took it. */
    @Override
    public boolean setVmLimitWhiteList(@Nullable List<VmAppLimitInfo> list) {
        return mImpl != null && mImpl.setVmLimitWhiteList(list);
    }

    /** Keeps these apps out of the twin space (null clears the list); false when nothing took it. */
    @Override
    public boolean setVmLimitBlackList(@Nullable List<VmAppLimitInfo> list) {
        return mImpl != null && mImpl.setVmLimitBlackList(list);
    }

    @Override
    public void syncMusicInfo2Car() {
        if (mImpl != null) {
            mImpl.syncMusicInfo2Car();
        }
    }

    @Override
    public boolean startVm(int width, int height, int dpi) {
        return mImpl != null && mImpl.startVm(width, height, dpi);
    }

    @Override
    public void shutdownVm(String from) {
        if (mImpl != null) {
            mImpl.shutdownVm(from);
        }
    }

    @Override
    public boolean isRomInstalling() {
        return mImpl != null && mImpl.isRomInstalling();
    }

    @Override
    public void launchApp(String packageName) {
        if (mImpl != null) {
            mImpl.launchApp(packageName);
        }
    }
}
