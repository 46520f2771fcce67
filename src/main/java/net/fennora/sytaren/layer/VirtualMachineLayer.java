package net.fennora.sytaren.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.ec.twinspace.TwinSpaceAppHistoryUtil;
import net.fennora.sytaren.mirror.MirrorVMCard;
import net.fennora.sytaren.mirror.vm.VmFlowManager;
import net.fennora.sytaren.mirror.vm.VmMirrorAppHelper;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.vm.VmManagerHelper;

/**
 * The twin space's own screen on the car (MirrorVMCard opens it). The twin space draws into it while
 * it runs; the page shows its state until then, and launches the app it was opened with.
 */
public class VirtualMachineLayer extends VmBaseLayer {

    private static final String TAG = "VirtualMachineLayer";

    private TextView stateText;

    private final VMBridge.VmMessageCallback messageCallback = new VMBridge.VmMessageCallback() {
        @Override
        public String TAG() {
            return TAG;
        }

        @Override
        public void onStartVmProgress(@Nullable VMBridge.StartVmStep step, int progress) {
            showState(R.string.vm_state_starting);
        }

        @Override
        public void onStartVmError(@Nullable VMBridge.StartVmStep step, int error, @Nullable String message) {
            showState(R.string.vm_state_start_failed);
        }

        @Override
        public void onVmPowerOn(@Nullable List<VMBridge.InstallAppInfo> appList) {
            showState(R.string.vm_state_running);
        }

        @Override
        public void onVmPowerOff(@Nullable List<VMBridge.InstallAppInfo> appList) {
            showState(R.string.vm_state_off);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.vm_layer_virtual_machine;
    }

    @Override
    public void onViewCreate(@NonNull View view) {
        super.onViewCreate(view);
        stateText = view.findViewById(R.id.tv_vm_state);
        VmFlowManager.getInstance().addMessageCallback(messageCallback);
        stateText.setText(currentState());
        Bundle arguments = getArguments();
        String clickApp = arguments == null ? null : arguments.getString(MirrorVMCard.KEY_CLICK_APP);
        L.d(TAG, "onViewCreate: selectPos=" + (arguments == null ? -1 : arguments.getInt(MirrorVMCard.KEY_SELECT_POS, -1))
                + ", clickApp=" + clickApp);
        // The app asked for opens at once when the twin space is up, and heads the recent apps.
        if (clickApp != null && VmFlowManager.getInstance().isBootCompleted()) {
            VmManagerHelper.getInstance().launchApp(clickApp);
            for (VMBridge.InstallAppInfo app : VmMirrorAppHelper.getInstance().getVmAppList()) {
                if (clickApp.equals(app.packageName)) {
                    TwinSpaceAppHistoryUtil.addRecentOpenedHistory(getContext(), app);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VmFlowManager.getInstance().removeMessageCallback(messageCallback);
    }

    private static int currentState() {
        VmFlowManager flow = VmFlowManager.getInstance();
        if (!VMBridge.getImpl().supportVM()) {
            return R.string.vm_state_unsupported;
        } else if (!flow.isRomInstalled()) {
            return R.string.vm_state_not_installed;
        } else if (flow.isBootCompleted()) {
            return R.string.vm_state_running;
        } else if (VMBridge.getImpl().isLaunching()) {
            return R.string.vm_state_starting;
        }
        return R.string.vm_state_off;
    }

    private void showState(int text) {
        if (stateText != null) {
            stateText.post(() -> stateText.setText(text));
        }
    }
}
