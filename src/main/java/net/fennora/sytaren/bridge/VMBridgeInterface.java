package net.fennora.sytaren.bridge;

/**
 * What the common code asks of the twin space (a second Android run inside the app, whose apps
 * can be mirrored to the car): its state, its music, its apps' resolution and its log.
 */
public interface VMBridgeInterface {

    /** The twin space is part of this build and the phone can run it. */
    boolean supportVM();

    /** The user has the twin space switched on. */
    boolean enableVm();

    boolean isRunning();

    boolean isLaunching();

    /** The twin space may be used on the phone only, not shown on the car. */
    boolean isAllowUseVmPhoneOnly();

    /** "play", "pause", "next" or "previous" for the music playing in the twin space. */
    void controlMusic(String action);

    boolean isVmMusicPlaying();

    /** Asks the twin space to report its music again. */
    void refreshMusicInfo();

    void registerMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback);

    void unregisterMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback);

    void registerVmSwitchStatusCallback(VMBridge.VmSwitchStatusCallback callback);

    void unregisterVmSwitchStatusCallback(VMBridge.VmSwitchStatusCallback callback);

    /** How the twin space learns the current music source and sends its music info to the car. */
    void setCurrentMusicSourceWithCallback(VMBridge.CurrentMusicSourceCallback callback);

    void setVmMute(boolean mute, String from);

    /** Sets a twin-space app's display by ratio or by dpi (one of them empty). */
    void setResolution(String packageName, String ratio, String dpi);

    void setResolutionCallback(VMBridge.ResolutionCallback callback);

    void writeLog(String message, boolean flush);

    /** Rates the phone's hardware for the twin space (stored for the config upload). */
    void checkDeviceLevel(String from);

    /** The installed twin-space app's file, empty when it is not installed. */
    String getInstalledAppPath(String appName);

    int getInstalledRomVersionCode();

    boolean setVmLimitWhiteList(java.util.List<VMBridge.VmAppLimitInfo> list);

    boolean setVmLimitBlackList(java.util.List<VMBridge.VmAppLimitInfo> list);

    /** Has the twin space send the music it plays to the car. */
    void syncMusicInfo2Car();

    /** Boots the twin space with a display of this size and density; false when it cannot start. */
    boolean startVm(int width, int height, int dpi);

    /** Powers the twin space off. */
    void shutdownVm(String from);

    /** The twin space's ROM is being installed. */
    boolean isRomInstalling();

    /** Opens the installed app on the twin space's screen. */
    void launchApp(String packageName);
}
