package net.fennora.sytaren.mirror.vm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.ec.twinspace.TwinSpaceAppHistoryUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car home's twin-space block lists the last opened twin-space apps that can still open. */
@RunWith(RobolectricTestRunner.class)
public class TwinBlockTest {

    private static VMBridge.InstallAppInfo app(String packageName, int installState) {
        VMBridge.InstallAppInfo info = new VMBridge.InstallAppInfo(packageName, packageName, 1, "1", 0, "", "", "", 0, 0, 0);
        info.vmInstallState = installState;
        return info;
    }

    @After
    public void tearDown() {
        VmMirrorAppHelper.getInstance().mVmAppList.clear();
    }

    @Test
    public void atPowerOnTheBlockShowsUpToThreeOpenableRecentAppsAndMore() {
        Context context = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.e", "com.d", "com.c", "com.b", "com.a", "com.gone"}) {
            TwinSpaceAppHistoryUtil.addRecentOpenedHistory(context, app(pkg, pkg.equals("com.b") ? 1 : 2));
        }
        // com.gone left the twin space; com.b was still installing when opened
        for (String pkg : new String[]{"com.a", "com.b", "com.c", "com.d", "com.e"}) {
            VmMirrorAppHelper.getInstance().mVmAppList.add(app(pkg, 2));
        }
        MirrorTwinBlockDefault block = new MirrorTwinBlockDefault(context);
        block.getMVmAppListStatusCallback().onVmPowerOn(null);

        assertEquals(View.VISIBLE, block.findViewById(R.id.layout_app_state).getVisibility());
        RecyclerView recent = block.findViewById(R.id.rv_recent);
        assertEquals("com.a, com.c, com.d and the more tile", 4, recent.getAdapter().getItemCount());

        // com.a leaves the twin space: com.c, com.d and com.e are listed
        VmMirrorAppHelper.getInstance().mVmAppList.removeIf(a -> a.packageName.equals("com.a"));
        block.getMVmAppListStatusCallback().onUnInstallAppStatusChanged(null, app("com.a", 2), 2);
        assertEquals(4, recent.getAdapter().getItemCount());

        // an empty twin space shows the prompt instead
        VmMirrorAppHelper.getInstance().mVmAppList.clear();
        block.getMVmAppListStatusCallback().onVmPowerOff(null);
        assertEquals(View.GONE, block.findViewById(R.id.layout_app_state).getVisibility());
        block.onDestroy();
    }
}
