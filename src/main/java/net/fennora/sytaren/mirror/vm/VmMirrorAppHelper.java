package net.fennora.sytaren.mirror.vm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.bridge.VMBridge;

/**
 * The twin space's installed apps as the car screens see them: the current list, and the
 * listeners of list changes (VmAppListStatusCallback) and of installs (VMBridge.AppInstallCallback).
 */
public class VmMirrorAppHelper {

    private static final VmMirrorAppHelper INSTANCE = new VmMirrorAppHelper();

    public final CopyOnWriteArrayList<VMBridge.InstallAppInfo> mVmAppList = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<VmAppListStatusCallback> mAppListCallbacks = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<VMBridge.AppInstallCallback> mInstallCallbacks = new CopyOnWriteArrayList<>();

    public static VmMirrorAppHelper getInstance() {
        return INSTANCE;
    }

    public void registerVmAppListStatusCallback(@Nullable VmAppListStatusCallback callback) {
        if (callback != null) {
            mAppListCallbacks.addIfAbsent(callback);
        }
    }

    public void unregisterVmAppListStatusCallback(@Nullable VmAppListStatusCallback callback) {
        mAppListCallbacks.remove(callback);
    }

    public void addAppInstallCallback(@Nullable VMBridge.AppInstallCallback callback) {
        if (callback != null) {
            mInstallCallbacks.addIfAbsent(callback);
        }
    }

    public void removeAppInstallCallback(@Nullable VMBridge.AppInstallCallback callback) {
        mInstallCallbacks.remove(callback);
    }

    @NonNull
    public List<VMBridge.InstallAppInfo> getVmAppList() {
        return new ArrayList<>(mVmAppList);
    }

    /** The default apps are still being imported for the first time: no app is in the list yet. */
    public boolean isFirstTimeImportDefaultApp() {
        return mVmAppList.isEmpty();
    }
}
