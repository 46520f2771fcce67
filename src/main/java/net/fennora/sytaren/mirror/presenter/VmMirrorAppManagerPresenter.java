package net.fennora.sytaren.mirror.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.mirror.vm.VmMirrorAppHelper;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PAGE_LIST_RESULT;

/**
 * The twin space's app manager (opened from its app-manager card): lists the twin space's apps with
 * their install state; a tap launches the app.
 */
public class VmMirrorAppManagerPresenter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (VMBridge.InstallAppInfo app : VmMirrorAppHelper.getInstance().getVmAppList()) {
            TextView item = new TextView(this);
            item.setText(app.appName + "  " + ECP_P2C_PAGE_LIST_RESULT.formatStatus(app.vmInstallState));
            item.setOnClickListener(v -> VMBridge.getImpl().launchApp(app.packageName));
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
