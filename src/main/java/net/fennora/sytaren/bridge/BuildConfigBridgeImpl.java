/*
 * Answers build and feature questions for code outside the common module by reading flavor flags
 * from Config, per-build feature switches from KeyConfig, stored preferences through SpUtil, and
 * the connected car's client info from PXCService. Most methods are single delegations;
 * getProjectionType and getSdkSpeechEngine pick between sources in a fixed order, isPxcFloatMirror
 * combines mirror mode, overlay permission and a cover flag, and runOnConnectDevicePermissionGrant
 * drives a chain of permission requests before running its callback.
 */
package net.fennora.sytaren.bridge;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.debug.Environment;
import net.fennora.sytaren.common.utils.PhoneListenerUtils;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.SettingsCompat;
import net.fennora.sytaren.utils.SpUtil;

/**
 * 这是common里面BuildConfig类的反射类，在跳转common之外进行调用
 */
public class BuildConfigBridgeImpl implements BuildConfigBridgeInterface{

    @Override
    public String getBuildFlavor() {
        return Config.getBuildFlavor();
    }

    @Override
    public String getBuildHash() {
        return Config.getBuildHash();
    }

    @Override
    public Environment getEnvironment() {
        return null;
    }

    @Override
    @Deprecated
    public String getBuildType() {
        return "";
    }

    /**
     * Order matters: a moto or easy-ride build gets VIRTUAL_MAP even when it is also an SDK build;
     * otherwise an SDK build uses its configured type, and any other build reads the saved
     * preference. With no saved value, the result is SPLIT_SCREEN.value().
     */
    @Override
    public int getProjectionType() {
        if (Config.isMotoOrEasyRide()) {
            return ProjectionType.VIRTUAL_MAP.value();
        }else if (Config.isSdk()){
            return KeyConfig.sdkConfig().getProjectType();
        }
        return SpUtil.getInt(MainApplication.getInstance(),"KEY_DEFAULT_PROJECTION_SCREEN_TYPE_62",ProjectionType.SPLIT_SCREEN.value());
    }

    @Override
    public String getXProject() {
        return KeyConfig.get().getXProject();
    }

    @Override
    public boolean isCPlus() {
        // Asks the car-side PXC connection for its client info, which may be null; the result is
        // true only when it exists and its flavor code equals 16.
        ECP_C2P_CLIENT_INFO info = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo();
        return info != null && info.getFlavor() == 16;
    }

    @Override
    public int getSdkSpeechEngine() {
        // The stored high-level speech setting overrides the KeyConfig engine; when it is off, the
        // configured engine is returned.
        if (SpUtil.getSpeechEngineHighLevel(MainApplication.getInstance())) {
            return ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_IFY_PRO;
        }
        return KeyConfig.get().getSpeechEngine();
    }

    @Override
    public int getSdkSupportConnect(int value) {
        return KeyConfig.get().supportConnect(value);
    }

    @Override
    public int getSdkSupportFunction(int value) {
        return KeyConfig.get().supportFunction(value);
    }

    @Override
    public boolean getSdkSupportThirdApp() {
        return KeyConfig.get().supportThirdApp();
    }

    @Override
    public boolean isEasyRide() {
        return Config.isEasyRide();
    }

    @Override
    public boolean isFord() {
        return Config.isFord();
    }

    @Override
    public boolean isLHU() {
        return Config.isLHU();
    }

    @Override
    public boolean isMotoOrEasyRide() {
        return Config.isMotoOrEasyRide();
    }

    @Override
    public boolean isMotoTool() {
        return Config.isMotorTool();
    }

    @Override
    public boolean isMotorGy() {
        return Config.isMotorGy();
    }

    @Override
    public boolean isNeutral() {
        return Config.isNeutral();
    }
    @Override
    public boolean isOnlySupportMirror() {
        return Config.isOnlySupportMirror();
    }

    @Override
    public boolean isStand() {
        return Config.isStand();
    }

    @Override
    public boolean isVivo() {
        return Config.isVivo();
    }

    @Override
    public boolean isSdk() {
        return Config.isSdk();
    }

    @Override
    public boolean isSdkSupportStandardBluetoothEc() {
        return KeyConfig.get().supportStandardBluetoothEc();
    }

    @Override
    public boolean supportBlueToothVoice() {
        return KeyConfig.get().supportBluetoothVoice();
    }

    @Override
    public boolean supportCircleSlideSpeech() {
        // False for moto, easy-ride and motor-Gy builds, true for all others.
        return !Config.isMotoOrEasyRide() && !Config.isMotorGy();
    }

    @Override
    public boolean verifyFlavorByServer() {
        return KeyConfig.get().verifyFlavorByDispatcher();
    }

    @Override
    public boolean verifyFlavor(Integer pid, String sn) {
        return KeyConfig.get().verifyFlavor(pid, sn);
    }

    @Override
    public boolean supportVmSystemNaviBar() {
        return Config.supportVmSystemNaviBar();
    }

    @Override
    public boolean supportVmMainIcon() {
        return Config.supportVmMainIcon();
    }

    @Override
    public boolean locationNeedAddress() {
        return Config.isMotoOrEasyRide();
    }

    @Override
    public boolean supportFrontMirror() {
        return Config.supportFrontMirror();
    }

    @Override
    public boolean supportTrueMirrorMode() {
        return KeyConfig.get().supportTrueMirrorMode();
    }

    /**
     * Runs runnable only after the group-12 permission check passes, first asking for any
     * still-missing notification or type-14 permission; those extra requests do not block the
     * runnable, which runs whatever their outcome.
     */
    @Override
    public void runOnConnectDevicePermissionGrant(Runnable runnable) {
        Context context = MainApplication.getInstance();
        String[] permissions =  PermissionCheck.getRequestPermissions(12);
        List<CheckingPermission> checkingPermissions = new ArrayList<>();
        CheckingPermission notifyPermission = null;
        // Notification permission is considered only when both the device and the app's target SDK
        // are Android 13 or newer; otherwise notifyPermission stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
            // check Notification
            notifyPermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, 18);
        }
        // Only permissions not already granted are collected, so an empty list means the runnable
        // can run straight away.
        if (notifyPermission != null && notifyPermission.checkPermission()!= CheckingPermission.PermissionState.STATE_GRANT){
            checkingPermissions.add(notifyPermission);
        }
        CheckingPermission readPhoneStatePermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(MainApplication.getInstance(), 14);
        if (readPhoneStatePermission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT){
            checkingPermissions.add(readPhoneStatePermission);
        }
        L.d("BuildConfigBridgeImpl", "runOnConnectDevicePermissionGrant: " + checkingPermissions.size());
        // When the group-12 check passes, only the collected extra permissions may still be
        // requested; otherwise group 12 is requested first.
        if (PermissionCheck.checkAnyPermissionsGrant(context, permissions)){
            // 已有权限
            if (runnable != null) {
                if (!checkingPermissions.isEmpty()) {
                    // The phone listener is started only in these callbacks and only if type 14
                    // ended up granted; the branch with nothing extra to request runs the runnable
                    // without starting it.
                    PermissionCheck.checkFennoRaPermissions(checkingPermissions, (isRequestOk) -> {
                        // 无论是否赋予权限都执行runnable
                        runnable.run();
                        if (PermissionCheck.checkPermissionGrant(context, 14)) {
                            PhoneListenerUtils.getInstance(context).startListen();
                        }
                    });
                } else {
                    // 无需申请其他权限
                    runnable.run();
                }
            }
        }else{
            // 无权限申请权限
            CheckingPermission finalNotifyPermission = notifyPermission;
            // The notify permission is copied to a final local because it was assigned twice and a
            // lambda may capture only effectively final variables. If group 12 is refused or
            // runnable is null, the runnable never runs; only the notification permission, when it
            // was looked up, is still requested, and its result is just logged.
            PermissionCheck.startCheckPermission(12, (isRequestOk) -> {
                if (isRequestOk && runnable != null) {
                    if (!checkingPermissions.isEmpty()) {
                        PermissionCheck.checkFennoRaPermissions(checkingPermissions, (isRequestOkFinal) -> {
                            // 无论是否赋予权限都执行runnable
                        runnable.run();
                        if (PermissionCheck.checkPermissionGrant(context, 14)) {
                            PhoneListenerUtils.getInstance(context).startListen();
                        }
                     });
                    } else {
                        // 无需申请其他权限
                        runnable.run();
                    }
                }else if(finalNotifyPermission != null){
                    PermissionCheck.checkFennoRaPermissions(finalNotifyPermission, (isRequestOkFinal) -> {
                        L.d("BuildConfigBridgeImpl", "runOnConnectDevicePermissionGrant() ->>> isRequestOk:" + isRequestOk);
                    });
                }
            });
        }
    }

    @Override
    public boolean isPipeSdk() {
        // Fixed to false in this implementation, whatever the build.
        return false;
    }

    @Override
    public boolean isPxcFloatMirror() {
        // When float mirroring is off the answer is false without looking at mirror mode, overlay
        // permission or the cover.
        if (OpenMirrorAppBridge.getImpl().isFloatMirror()){
            if (MediaProjectService.getInstance().isTrueMirror()){
                // 本身真镜像不需要判断是否悬浮
                return true;
            }
            // 非真镜像模式需要判断是否在给定的分屏界面是否悬浮
            boolean isFloatPermission = SettingsCompat.hasSystemAlertWindowPermission(MainApplication.getInstance());
            if (!isFloatPermission) return false;
            // true表示不是面具状态
            // false表示是面具状态（针对车机分屏界面）
            return !BluetoothAutoLinkHelper.getInstance().isShowFloatBluetoothCover();
        }
        return false;
    }

    @Override
    public boolean support5_0EC() {
        // Tied to the stand flavor flag, the same check isStand uses.
        return Config.isStand();
    }

    @Override
    public boolean supportVerifyADB() {
        return Config.supportVerifyADB();
    }

    @Override
    public boolean supportVirtualLauncher() {
        return Config.supportVirtualLauncher();
    }
}
