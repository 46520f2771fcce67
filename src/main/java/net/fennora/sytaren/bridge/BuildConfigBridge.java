/*
 * Supplies build and environment settings through a lazily created singleton. Almost every query
 * is forwarded to an implementation object loaded by reflection, with a fixed default returned
 * when none could be loaded. Environment selection works separately: static state set by
 * setEnvironmentType or setConfig chooses which encoded string constant getEnvironment decodes
 * into a cached Environment. setConfig can also pin the mirror-mode answer, overriding the loaded
 * implementation. Apply the config before the first getEnvironment call, because the chosen
 * Environment is kept for the life of the singleton.
 */
package net.fennora.sytaren.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.debug.Environment;
import net.fennora.sytaren.common.debug.EnvironmentType;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.utils.Base64Encoder;

public class BuildConfigBridge implements BuildConfigBridgeInterface {

    /**
     * Volatile so that a thread reading a non-null reference outside the lock also sees a fully
     * constructed instance.
     */
    private static volatile BuildConfigBridgeInterface sInstance;

    /**
     * Uses double-checked locking. The outer check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each constructing one.
     */
    public static BuildConfigBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (BuildConfigBridge.class) {
                if (sInstance == null) {
                    sInstance = new BuildConfigBridge();
                }
            }
        }
        return sInstance;
    }

    private BuildConfigBridge() {
        // ----------------------------------- 以下属于端的实现配置  -----------------------------------------------------------------
        final String implClassName = String.format("", getClass().getName());
        // The implementation class name is built from this class's name. If loading, casting or
        // instantiating fails, the exception is swallowed and mImpl stays null, so every
        // forwarding method below returns its own default.
        try {
            mImpl = (BuildConfigBridgeInterface) Class.forName(implClassName).newInstance();
        } catch (Exception ignore) {
            // NOP
        }
    }

    private static final String ONLINE = "";
    private static final String SANDBOX = "";
    private static final String PRE_ONLINE = "";
    /**
     * Null means no config has been applied. Once setConfig sets it, supportTrueMirrorMode returns
     * it ahead of the loaded implementation.
     */
    @Nullable
    private static Boolean config_SupportTrueMirror = null;
    /**
     * Static and shared, so it can be set before the singleton exists. It is read only when
     * getEnvironment first builds the cached Environment.
     */
    @NonNull
    private static EnvironmentType environmentType = EnvironmentType.ONLINE;


    /**
     * Built once by getEnvironment and then reused; getBuildType reads it directly.
     */
    private @Nullable
    Environment environment;

    public static void setEnvironmentType(@NonNull EnvironmentType environmentType) {
        BuildConfigBridge.environmentType = environmentType;
    }

    /**
     * The test-channel flag maps true to SANDBOX and false to ONLINE, so this path never selects
     * PRE_ONLINE; only setEnvironmentType can.
     */
    public static void setConfig(@NonNull EcSdkManager.Config config) {
        setEnvironmentType(config.enableTestChannel ? EnvironmentType.SANDBOX : EnvironmentType.ONLINE);
        config_SupportTrueMirror = config.enableMirrorProjection;
    }

    @NonNull
    private static final String buildFlavor = "";

    private BuildConfigBridgeInterface mImpl;


    /**
     * Synchronized so that concurrent first calls create a single Environment. After creation,
     * changes to environmentType are ignored. For example, calling setEnvironmentType(SANDBOX)
     * after a first call that built ONLINE still returns the ONLINE environment.
     */
    @Override
    public synchronized Environment getEnvironment() {
        if (environment == null) {
            switch (environmentType) {
                case SANDBOX:
                    environment = new Environment(Base64Encoder.decode(SANDBOX));
                    break;
                case PRE_ONLINE:
                    environment = new Environment(Base64Encoder.decode(PRE_ONLINE));
                    break;
                case ONLINE:
                // Also catches any enum value not listed above, so environment is never left null
                // after this switch.
                default:
                    environment = new Environment(Base64Encoder.decode(ONLINE));
            }
        }
        return environment;
    }

    /**
     * Falls back to the class constant when no implementation was loaded.
     */
    @Override
    public String getBuildFlavor() {
        if (mImpl != null) {
            return mImpl.getBuildFlavor();
        }
        return buildFlavor;
    }

    @Override
    public String getHttpPassword() {
        if (mImpl != null) {
            return mImpl.getHttpPassword();
        }
        return "";
    }

    /**
     * Reads the cached field without calling getEnvironment. Before the first getEnvironment call
     * it therefore reports ONLINE, whatever environmentType holds.
     */
    @Override
    @Deprecated
    public String getBuildType() {
        if (environment != null) {
            return environment.getType().toString();
        }
        return EnvironmentType.ONLINE.toString();
    }

    @Override
    public String getBuildHash() {
        if (mImpl != null) {
            return mImpl.getBuildHash();
        }
        return "";
    }

    @Override
    public boolean support5_0EC() {
        if (mImpl != null) {
            return mImpl.support5_0EC();
        }
        return false;
    }

    @Override
    public boolean isStand() {
        if (mImpl != null) {
            return mImpl.isStand();
        }
        return false;
    }

    @Override
    public boolean isNeutral() {
        if (mImpl != null) {
            return mImpl.isNeutral();
        }
        return false;
    }

    @Override
    public boolean isFord() {
        if (mImpl != null) {
            return mImpl.isFord();
        }
        return false;
    }

    @Override
    public boolean isCPlus() {
        if (mImpl != null) {
            return mImpl.isCPlus();
        }
        return false;
    }

    @Override
    public boolean isVivo() {
        if (mImpl != null) {
            return mImpl.isVivo();
        }
        return false;
    }

    @Override
    public boolean isLHU() {
        if (mImpl != null) {
            return mImpl.isLHU();
        }
        return false;
    }

    @Override
    public boolean isEasyRide() {
        if (mImpl != null) {
            return mImpl.isEasyRide();
        }
        return false;
    }

    @Override
    public boolean isMotorGy() {
        if (mImpl != null) {
            return mImpl.isMotorGy();
        }
        return false;
    }

    @Override
    public boolean isMotoOrEasyRide() {
        if (mImpl != null) {
            return mImpl.isMotoOrEasyRide();
        }
        return false;
    }

    @Override
    public boolean isMotoTool() {
        if (mImpl != null) {
            return mImpl.isMotoTool();
        }
        return false;
    }

    @Override
    public boolean isSdk() {
        if (mImpl != null) {
            return mImpl.isSdk();
        }
        return false;
    }

    /**
     * Unlike most flags here, the fallback is true.
     */
    @Override
    public boolean isPipeSdk() {
        if (mImpl != null) {
            return mImpl.isPipeSdk();
        }
        return true;
    }

    /**
     * Without an implementation, the split-screen projection value is reported.
     */
    @Override
    public int getProjectionType() {
        if (mImpl != null) {
            return mImpl.getProjectionType();
        }
        return ProjectionType.SPLIT_SCREEN.value();
    }

    @Override
    public boolean getSdkSupportThirdApp() {
        if (mImpl != null) {
            return mImpl.getSdkSupportThirdApp();
        }
        return false;
    }

    /**
     * Returns -1 when no implementation was loaded.
     */
    @Override
    public int getSdkSpeechEngine() {
        if (mImpl != null) {
            return mImpl.getSdkSpeechEngine();
        }
        return -1;
    }

    @Override
    public boolean supportBlueToothVoice() {
        if (mImpl != null) {
            return mImpl.supportBlueToothVoice();
        }
        return false;
    }

    /**
     * The fallback ignores defaultValue and returns -1. getSdkSupportFunction below likewise
     * ignores its argument and returns 0.
     */
    @Override
    public int getSdkSupportConnect(int defaultValue) {
        if (mImpl != null) {
            return mImpl.getSdkSupportConnect(defaultValue);
        }
        return -1;
    }

    @Override
    public int getSdkSupportFunction(int defaultValue) {
        if (mImpl != null) {
            return mImpl.getSdkSupportFunction(defaultValue);
        }
        return 0;
    }

    @Override
    public boolean verifyFlavorByServer() {
        if (mImpl != null) {
            return mImpl.verifyFlavorByServer();
        }
        return false;
    }

    /**
     * Both arguments are passed through unchanged; without an implementation, every flavor check
     * fails.
     */
    @Override
    public boolean verifyFlavor(Integer verify, String channel) {
        if (mImpl != null) {
            return mImpl.verifyFlavor(verify, channel);
        }
        return false;
    }

    /**
     * Precedence is the setConfig value first, then the implementation, then false. A config with
     * mirror projection disabled therefore yields false even if the implementation would return
     * true.
     */
    @Override
    public boolean supportTrueMirrorMode() {
        if (config_SupportTrueMirror != null) {
            return config_SupportTrueMirror;
        }

        if (mImpl != null) {
            return mImpl.supportTrueMirrorMode();
        }

        return false;
    }

    @Override
    public boolean isSdkSupportStandardBluetoothEc() {
        if (mImpl != null) {
            return mImpl.isSdkSupportStandardBluetoothEc();
        }
        return false;
    }

    @Override
    public boolean isPxcFloatMirror() {
        if (mImpl != null) {
            return mImpl.isPxcFloatMirror();
        }
        return false;
    }

    @Override
    public boolean supportVerifyADB() {
        if (mImpl != null) {
            return mImpl.supportVerifyADB();
        }
        return false;
    }

    @Override
    public boolean supportVmSystemNaviBar() {
        if (mImpl != null) {
            return mImpl.supportVmSystemNaviBar();
        }
        return false;
    }

    @Override
    public boolean supportVmMainIcon() {
        if (mImpl != null) {
            return mImpl.supportVmMainIcon();
        }
        return false;
    }

    @Override
    public boolean supportVirtualLauncher() {
        if (mImpl != null) {
            return mImpl.supportVirtualLauncher();
        }
        return false;
    }

    @Override
    public boolean supportFrontMirror() {
        if (mImpl != null) {
            return mImpl.supportFrontMirror();
        }
        return false;
    }

    @Override
    public boolean isOnlySupportMirror() {
        if (mImpl != null) {
            return mImpl.isOnlySupportMirror();
        }
        return false;
    }

    /**
     * An empty string is returned when no implementation is present.
     */
    @Override
    public String getXProject() {
        if (mImpl != null) {
            return mImpl.getXProject();
        }
        return "";
    }

    /**
     * Defaults to true when no implementation is present, like isPipeSdk.
     */
    @Override
    public boolean supportCircleSlideSpeech() {
        if (mImpl != null) {
            return mImpl.supportCircleSlideSpeech();
        }
        return true;
    }

    @Override
    public boolean locationNeedAddress() {
        if (mImpl != null) {
            return mImpl.locationNeedAddress();
        }
        return false;
    }

    /**
     * Without an implementation the runnable is dropped and never runs. With one, when or whether
     * it runs is up to that implementation.
     */
    @Override
    public void runOnConnectDevicePermissionGrant(Runnable center) {
        if (mImpl != null) {
            mImpl.runOnConnectDevicePermissionGrant(center);
        }
    }

    /**
     * Follows the same rule: the runnable reaches the implementation only if one was loaded, and
     * is otherwise discarded.
     */
    @Override
    public void runOnP2PScanPermissionGrant(Runnable center) {
        if (mImpl != null) {
            mImpl.runOnP2PScanPermissionGrant(center);
        }
    }
}
