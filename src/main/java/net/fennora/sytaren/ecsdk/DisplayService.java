package net.fennora.sytaren.ecsdk;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.mirror.vm.VmMirrorAppHelper;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PAGE_LIST_RESULT;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;

/**
 * The car home's app pages as the car lists them (its shortcuts): the twin space's apps in its grid
 * mode, else the phone apps added for the car, in their saved order. Sent when the car asks
 * (ECP_C2P_GET_PAGE_LIST) and whenever the app cards change (MirrorAppPositionHelper).
 */
public class DisplayService {

    private static final String TAG = "DisplayService";

    public static void sendPageList(@NonNull Context context) {
        List<ECP_P2C_PAGE_LIST_RESULT.Shortcut> shortcuts = new ArrayList<>();
        if (VMBridge.getImpl().supportVM() && Config.supportVmGongGePage()) {
            for (VMBridge.InstallAppInfo app : VmMirrorAppHelper.getInstance().getVmAppList()) {
                ECP_P2C_PAGE_LIST_RESULT.Shortcut shortcut = shortcut(app.packageName, app.appName, shortcuts.size());
                shortcut.setInstallState(app.vmInstallState);
                shortcut.setType(ECP_P2C_PAGE_LIST_RESULT.ECP_PAGE_TYPE_PARALLEL_WORLD_APP | app.type);
                shortcut.setPackageSize((int) (app.appSize / (1024 * 1024)));
                shortcuts.add(shortcut);
            }
        } else {
            for (AppInfo app : AppInfoManager.getInstance().getAllAppInfos()) {
                if (AppInfoManager.BLANK.equals(app.getPackage_name())) {
                    continue;
                }
                ECP_P2C_PAGE_LIST_RESULT.Shortcut shortcut = shortcut(app.getPackage_name(), app.getName(), app.getPosition());
                shortcut.setInstallState(ECP_P2C_PAGE_LIST_RESULT.ECP_PAGE_INSTALL_STATE_INSTALLED);
                shortcut.setType(ECP_P2C_PAGE_LIST_RESULT.ECP_PAGE_TYPE_MIRROR_THIRD_APP);
                shortcuts.add(shortcut);
            }
        }
        L.d(TAG, "sendPageList " + shortcuts);
        PXCService.getInstance(context).getPXCForCar().addSendCmdIfConnected(new ECP_P2C_PAGE_LIST_RESULT(context, shortcuts));
    }

    /** One app page: its ECP page number (one per package) and its place in the list. */
    private static ECP_P2C_PAGE_LIST_RESULT.Shortcut shortcut(String packageName, String name, int sequence) {
        ECP_P2C_PAGE_LIST_RESULT.Shortcut shortcut = new ECP_P2C_PAGE_LIST_RESULT.Shortcut();
        shortcut.setPage(VMBridge.InstallAppInfo.getEcpAppPage(packageName));
        shortcut.setSequence(sequence);
        shortcut.setName(name);
        return shortcut;
    }
}
