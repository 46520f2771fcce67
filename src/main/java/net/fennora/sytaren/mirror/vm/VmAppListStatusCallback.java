package net.fennora.sytaren.mirror.vm;

import java.util.List;

import net.fennora.sytaren.bridge.VMBridge;

/**
 * Told by VmMirrorAppHelper when the twin space's installed app list changes: the list of a new
 * channel, power on/off, and each app installed or removed. Listeners override what they need.
 */
public abstract class VmAppListStatusCallback {

    public void onReceiveChannel(List<VMBridge.InstallAppInfo> appList) {
    }

    public void onVmPowerOn(List<VMBridge.InstallAppInfo> appList) {
    }

    public void onVmPowerOff(List<VMBridge.InstallAppInfo> appList) {
    }

    public void onInstallAppStatusChanged(List<VMBridge.InstallAppInfo> appList, VMBridge.InstallAppInfo changeApp, int installStatus) {
    }

    public void onUnInstallAppStatusChanged(List<VMBridge.InstallAppInfo> appList, VMBridge.InstallAppInfo changeApp, int installStatus) {
    }
}
