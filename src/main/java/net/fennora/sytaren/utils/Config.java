package net.fennora.sytaren.utils;

import android.content.Context;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.carmanlib.BuildConfig;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.Environment;
import net.fennora.sytaren.common.debug.EnvironmentType;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * What this build is: its flavor (this program is the SDK build hosted by another app, so only
 * the SDK checks hold), and the per-build switches read from it.
 */
public class Config {

    public static final String FLAVOR_SDK = "sdk";
    private static final String FLAVOR = FLAVOR_SDK;

    private static final Config INSTANCE = new Config();

    public static Config get() {
        return INSTANCE;
    }

    public static String getBuildFlavor() {
        return FLAVOR;
    }

    public static String getBuildHash() {
        return BuildConfig.GIT_HASH;
    }

    public static boolean isSdk() {
        return FLAVOR_SDK.equals(FLAVOR);
    }

    public static boolean isStand() {
        return "stand".equals(FLAVOR);
    }

    public static boolean isNeutral() {
        return "neutral".equals(FLAVOR);
    }

    public static boolean isFord() {
        return "ford".equals(FLAVOR);
    }

    public static boolean isVivo() {
        return "vivo".equals(FLAVOR);
    }

    public static boolean isLHU() {
        return "lhu".equals(FLAVOR);
    }

    public static boolean isMoto() {
        return "moto".equals(FLAVOR);
    }

    public static boolean isEasyRide() {
        return "easyride".equals(FLAVOR);
    }

    public static boolean isMotoOrEasyRide() {
        return isMoto() || isEasyRide();
    }

    public static boolean isMotorGy() {
        return "motorgy".equals(FLAVOR);
    }

    public static boolean isMotorTool() {
        return "motortool".equals(FLAVOR);
    }

    /** The CF package is a customer build of the standard app. */
    public static boolean isCFPackage() {
        return "cf".equals(FLAVOR);
    }

    public static boolean isOnlySupportMirror() {
        return isMotorTool();
    }

    public static boolean supportFrontMirror() {
        return isStand();
    }

    public static boolean supportVerifyADB() {
        return isStand();
    }

    public static boolean supportVirtualLauncher() {
        return isStand();
    }

    public static boolean supportVmSystemNaviBar() {
        return isStand();
    }

    public static boolean supportVmMainIcon() {
        return isStand();
    }

    public static boolean supportVmGongGePage() {
        return isStand();
    }

    public static boolean supportCustomNaviBar() {
        return isStand() || isSdk();
    }

    /** Status bar text is dark over the light theme. */
    public boolean isStatusColorDark() {
        return !ThemeManager.get().getPhoneTheme().isDark();
    }

    /** A string whose %s stands for this app's name. */
    public String getAppNameStr(int resId) {
        Context context = MainApplication.getInstance();
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return context.getString(resId, appName);
    }

    /** The server environment of this run (online, pre-online or sandbox). */
    public Environment getEnvironment() {
        return BuildConfigBridge.getImpl().getEnvironment();
    }

    public boolean isSandbox() {
        return getEnvironment().getType() == EnvironmentType.SANDBOX;
    }

    public boolean isOnline() {
        return getEnvironment().getType() == EnvironmentType.ONLINE;
    }
}
