// Stand-in for the twin-space engine (a second Android system run inside the app, whose apps the car
// shows), the build flavour that VMBridge loads by name. The engine is a whole host program and is not
// rebuilt: this one keeps what the program sets on it (its display once booted, the app lists it is
// limited to, the app on its screen, each app's ratio and dpi, mute) and answers from that. It boots
// only while the user has the twin space switched on (the connect settings' stored switch, or the
// debug page's "ignore the switch"); its ROM is installed; no app of it plays music.
package net.fennora.sytaren.bridge;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMBridgeImpl implements VMBridgeInterface {

    private static final String TAG = "VMBridgeImpl";
    /** The version of the ROM installed with this engine. */
    private static final int ROM_VERSION = 1;
    private static volatile VMBridgeImpl sEngine;

    private final Map<String, String[]> resolutions = new HashMap<>();
    @Nullable
    private VMBridge.ResolutionCallback resolutionCallback;
    private List<String> whiteList = new ArrayList<>();
    private List<String> blackList = new ArrayList<>();
    @Nullable
    private String display;
    @Nullable
    private String foregroundApp;
    private boolean muted;

    public VMBridgeImpl() {
        sEngine = this;
    }

    /** The engine of this run (VMBridge made it), or null before VMBridge is first asked. */
    @Nullable
    public static VMBridgeImpl get() {
        return sEngine;
    }

    /** "WIDTHxHEIGHT@DPI" of the display it booted with; null while it is off. */
    @Nullable
    public synchronized String getDisplay() {
        return display;
    }

    public synchronized List<String> getWhiteList() {
        return new ArrayList<>(whiteList);
    }

    public synchronized List<String> getBlackList() {
        return new ArrayList<>(blackList);
    }

    /** The app on its screen; null while none is. */
    @Nullable
    public synchronized String getForegroundApp() {
        return foregroundApp;
    }

    @Override
    public boolean supportVM() {
        return true;
    }

    @Override
    public boolean enableVm() {
        return DebugManager.get().ignoreTwinspaceSwitch()
                || SpUtil.isDefaultLaunchVirtualMachine(MainApplication.getInstance());
    }

    @Override
    public synchronized boolean isRunning() {
        return display != null;
    }

    @Override
    public boolean isLaunching() {
        // it boots at once
        return false;
    }

    @Override
    public boolean isAllowUseVmPhoneOnly() {
        return false;
    }

    @Override
    public void controlMusic(String action) {
        L.d(TAG, "controlMusic " + action + ": nothing plays");
    }

    @Override
    public boolean isVmMusicPlaying() {
        return false;
    }

    @Override
    public void refreshMusicInfo() {
    }

    // No app of it plays music, and its switch is the program's own setting: nothing is told to these.
    @Override
    public void registerMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback) {
    }

    @Override
    public void unregisterMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback) {
    }

    @Override
    public void registerVmSwitchStatusCallback(VMBridge.VmSwitchStatusCallback callback) {
    }

    @Override
    public void unregisterVmSwitchStatusCallback(VMBridge.VmSwitchStatusCallback callback) {
    }

    @Override
    public void setCurrentMusicSourceWithCallback(VMBridge.CurrentMusicSourceCallback callback) {
    }

    @Override
    public synchronized void setVmMute(boolean mute, String from) {
        muted = mute;
        L.d(TAG, "setVmMute " + mute + " from " + from);
    }

    /** Applies the ratio or the dpi (the other one empty) to the app and reports what it now has. */
    @Override
    public void setResolution(String packageName, String ratio, String dpi) {
        String[] applied;
        synchronized (this) {
            applied = resolutions.containsKey(packageName) ? resolutions.get(packageName) : new String[]{"0:0", "1"};
            if (ratio != null && !ratio.isEmpty()) {
                applied[0] = ratio;
            }
            if (dpi != null && !dpi.isEmpty()) {
                applied[1] = dpi;
            }
            resolutions.put(packageName, applied);
        }
        if (resolutionCallback != null) {
            resolutionCallback.onSetResolution(packageName, applied[0], applied[1]);
        }
    }

    @Override
    public void setResolutionCallback(VMBridge.ResolutionCallback callback) {
        resolutionCallback = callback;
    }

    @Override
    public void writeLog(String message, boolean flush) {
        L.e(TAG, message, flush);
    }

    @Override
    public void checkDeviceLevel(String from) {
        L.d(TAG, "checkDeviceLevel from " + from);
    }

    /** No app is installed in it from here. */
    @Override
    public String getInstalledAppPath(String appName) {
        return "";
    }

    @Override
    public int getInstalledRomVersionCode() {
        return ROM_VERSION;
    }

    @Override
    public synchronized boolean setVmLimitWhiteList(@Nullable List<VMBridge.VmAppLimitInfo> list) {
        whiteList = packages(list);
        return true;
    }

    @Override
    public synchronized boolean setVmLimitBlackList(@Nullable List<VMBridge.VmAppLimitInfo> list) {
        blackList = packages(list);
        return true;
    }

    private static List<String> packages(@Nullable List<VMBridge.VmAppLimitInfo> list) {
        List<String> packages = new ArrayList<>();
        if (list != null) {
            for (VMBridge.VmAppLimitInfo info : list) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    @Override
    public void syncMusicInfo2Car() {
    }

    @Override
    public synchronized boolean startVm(int width, int height, int dpi) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        display = width + "x" + height + "@" + dpi;
        L.d(TAG, "booted " + display + (muted ? ", muted" : ""));
        return true;
    }

    @Override
    public synchronized void shutdownVm(String from) {
        L.d(TAG, "shutdown from " + from);
        display = null;
        foregroundApp = null;
    }

    @Override
    public boolean isRomInstalling() {
        return false;
    }

    /** Opens the app on its screen while it runs, unless its lists keep the app out. */
    @Override
    public synchronized void launchApp(String packageName) {
        if (display == null || blackList.contains(packageName)
                || (!whiteList.isEmpty() && !whiteList.contains(packageName))) {
            L.e(TAG, "launchApp " + packageName + " refused, running " + (display != null));
            return;
        }
        foregroundApp = packageName;
    }
}
