package net.fennora.sytaren.ec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvato.miaokong.Start;
import com.mideto.group.GroupManager;
import com.mideto.group.GroupTestSupport;
import com.mideto.group.bean.http.LoginRequest;
import com.mideto.group.bean.http.LoginResponse;
import com.mideto.group.bean.http.LoginUser;
import com.mideto.group.server.GroupServer;

import net.fennora.custom.home.enums.WidgetSizeType;
import net.fennora.custom.home.utils.CustomHomeViewFactory;
import net.fennora.sytaren.baidumap.BMapDataController;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.mirror.custom.WidgetMapHud;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.presenter.NaviDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * What the start sets up besides the car link: home widgets (preInit); location, navigation data,
 * the Baidu data callbacks and the riding-group SDK pointed at the server of the set environment (init).
 */
@RunWith(RobolectricTestRunner.class)
public class StartJoinsTest {

    @Test
    public void startSetsUpWidgetsNavigationAndGroups() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start.freshStart(app);
        GroupServer server = new GroupServer("").start();
        DebugManager.get().setEnvironmentJson(DebugManager.get().getEnvironmentType(),
                "{\"type\":0,\"url_talkie_api\":\"" + server.baseUrl() + "\"}");
        Field environment = BuildConfigBridge.class.getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(BuildConfigBridge.getImpl(), null);
        LocationProviderProxy.instance = null;
        NaviDataManager.instance = null;
        EcManager manager = EcManager.getManager();
        manager.preInit(app, "test-key");
        try {
            assertTrue(CustomHomeViewFactory.INSTANCE.getWidgetKeyBySizeType(WidgetSizeType.S3_3).contains(WidgetMapHud.KEY_MAP_HUD));
            assertNull(LocationProviderProxy.get().gpsProvider);
            assertTrue(manager.init());
            assertNotNull(LocationProviderProxy.get().gpsProvider);
            assertNotNull(NaviDataManager.get().context);
            assertNotNull(BMapDataController.get().naviDataInterface);
            assertTrue(EcManager.getEcGroups().isInitGroup());
            GroupTestSupport.Result<LoginResponse> login = new GroupTestSupport.Result<>();
            GroupManager.INSTANCE.login(new LoginRequest(new LoginUser("alice", "Alice", ""), ""), login);
            assertNotNull("the group server of the environment answers", login.ok().getToken());
        } finally {
            Start.stopSdk();
            environment.set(BuildConfigBridge.getImpl(), null);
            GroupManager.INSTANCE.release();
            server.stop();
        }
    }
}
