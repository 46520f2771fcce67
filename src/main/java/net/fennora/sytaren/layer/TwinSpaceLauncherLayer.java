package net.fennora.sytaren.layer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.mirror.MirrorVMCard;
import net.fennora.sytaren.mirror.vm.VmAppListStatusCallback;
import net.fennora.sytaren.mirror.vm.VmFlowManager;
import net.fennora.sytaren.mirror.vm.VmMirrorAppHelper;
import net.fennora.sytaren.utils.L;

/**
 * The twin space's launcher on the car: one entry per app installed in the twin space; an entry
 * opens the twin space's screen with that app. Without the twin space it says why.
 */
public class TwinSpaceLauncherLayer extends VmBaseLayer {

    private static final String TAG = "TwinSpaceLauncherLayer";

    private TextView stateText;
    private LinearLayout appsLayout;

    private final VmAppListStatusCallback appListCallback = new VmAppListStatusCallback() {
        @Override
        public void onReceiveChannel(List<VMBridge.InstallAppInfo> appList) {
            refresh();
        }

        @Override
        public void onVmPowerOn(List<VMBridge.InstallAppInfo> appList) {
            refresh();
        }

        @Override
        public void onInstallAppStatusChanged(List<VMBridge.InstallAppInfo> appList, VMBridge.InstallAppInfo changeApp, int installStatus) {
            refresh();
        }

        @Override
        public void onUnInstallAppStatusChanged(List<VMBridge.InstallAppInfo> appList, VMBridge.InstallAppInfo changeApp, int installStatus) {
            refresh();
        }
    };

    /** Opens the launcher; with reopen false it stays as it is when it is on top already. */
    public static void topClick(boolean reopen) {
        if (!reopen && LayerManager.get().getTop() instanceof TwinSpaceLauncherLayer) {
            L.d(TAG, "TwinSpaceLauncherLayer already at the top level");
            return;
        }
        LayerManager.get().replaceAll(new TwinSpaceLauncherLayer());
    }

    @Override
    public int getLayoutId() {
        return R.layout.vm_layer_twin_space_launcher;
    }

    @Override
    public void onViewCreate(@NonNull View view) {
        super.onViewCreate(view);
        stateText = view.findViewById(R.id.tv_vm_state);
        appsLayout = view.findViewById(R.id.ll_vm_apps);
        VmMirrorAppHelper.getInstance().registerVmAppListStatusCallback(appListCallback);
        showApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VmMirrorAppHelper.getInstance().unregisterVmAppListStatusCallback(appListCallback);
    }

    private void refresh() {
        if (appsLayout == null) {
            return;
        }
        appsLayout.post(this::showApps);
    }

    private void showApps() {
        appsLayout.removeAllViews();
        if (!VMBridge.getImpl().supportVM()) {
            stateText.setText(R.string.vm_state_unsupported);
            return;
        }
        if (!VmFlowManager.getInstance().isRomInstalled()) {
            stateText.setText(R.string.vm_state_not_installed);
            return;
        }
        List<VMBridge.InstallAppInfo> apps = VmMirrorAppHelper.getInstance().getVmAppList();
        stateText.setText(apps.isEmpty() ? R.string.vm_no_apps : R.string.vm_state_running);
        for (VMBridge.InstallAppInfo app : apps) {
            TextView item = new TextView(getContext());
            item.setText(app.appName);
            item.setOnClickListener(v -> {
                MirrorVMCard.setToClickApp(app.packageName);
                MirrorVMCard.topClick();
            });
            appsLayout.addView(item);
        }
    }
}
