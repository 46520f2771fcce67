package net.fennora.sytaren.bridge;

import net.fennora.sytaren.common.debug.Environment;

/**
 * The build's settings as the common code reads them: BuildConfigBridge answers, from the build's
 * own BuildConfigBridgeImpl where one is loaded.
 */
public interface BuildConfigBridgeInterface {

    Environment getEnvironment();

    String getBuildFlavor();

    /** A build with no HTTP password gives an empty one. */
    default String getHttpPassword() {
        return "";
    }

    String getBuildType();

    String getBuildHash();

    boolean support5_0EC();

    boolean isStand();

    boolean isNeutral();

    boolean isFord();

    boolean isCPlus();

    boolean isVivo();

    boolean isLHU();

    boolean isEasyRide();

    boolean isMotorGy();

    boolean isMotoOrEasyRide();

    boolean isMotoTool();

    boolean isSdk();

    boolean isPipeSdk();

    int getProjectionType();

    boolean getSdkSupportThirdApp();

    int getSdkSpeechEngine();

    boolean supportBlueToothVoice();

    int getSdkSupportConnect(int defaultValue);

    int getSdkSupportFunction(int defaultValue);

    boolean verifyFlavorByServer();

    boolean verifyFlavor(Integer verify, String channel);

    boolean supportTrueMirrorMode();

    boolean isSdkSupportStandardBluetoothEc();

    boolean isPxcFloatMirror();

    boolean supportVerifyADB();

    boolean supportVmSystemNaviBar();

    boolean supportVmMainIcon();

    boolean supportVirtualLauncher();

    boolean supportFrontMirror();

    boolean isOnlySupportMirror();

    String getXProject();

    boolean supportCircleSlideSpeech();

    boolean locationNeedAddress();

    void runOnConnectDevicePermissionGrant(Runnable center);

    /** A build that asks no permission before a Wi-Fi Direct scan runs it at once. */
    default void runOnP2PScanPermissionGrant(Runnable center) {
        if (center != null) {
            center.run();
        }
    }
}
