package net.fennora.sytaren.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galvato.miaokong.start.ProjectionJobs;

import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_GET_PAGE_LIST;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_PAGE_LIST_RESULT;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.thirdapp.entity.AppInfo;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.carlink.HeadUnit;

/**
 * The car's app pages: the car asks for the page list and gets the apps added for it, in their
 * order; an added app uninstalled leaves the car home's app cards and the car gets the new list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {

    public static List<String> names(HeadUnit.Frame frame) throws Exception {
        JSONArray list = new JSONObject(frame.text()).getJSONArray("list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("name"));
        }
        return names;
    }

    @Test
    public void theCarGetsTheAddedAppsAsPagesAndAnUninstallUpdatesThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppInfoManager apps = AppInfoManager.getInstance();
        apps.onDeleteAction(0, apps.getAllAppInfos(), null);
        apps.onInsertAction(0, new AppInfo("com.a.maps", "Maps"), null);
        apps.onInsertAction(1, new AppInfo("com.b.radio", "Radio"), null);
        PXCService pxc = PXCService.getInstance(app);
        HeadUnit headUnit = CarScreenTest.linkCar(pxc);
        try {
            headUnit.send(ECP_C2P_GET_PAGE_LIST.CMD, new byte[0]);
            HeadUnit.Frame pages = headUnit.await(ECP_P2C_PAGE_LIST_RESULT.CMD, 5000);
            assertNotNull(pages);
            assertEquals(List.of("Maps", "Radio"), names(pages));

            // the car screen's palace grid keeps the app cards (MirrorAppPositionHelper)
            CarScreenTest.connectCar();
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b.radio")));
            // the push waits 100 ms for more changes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            pages = headUnit.await(ECP_P2C_PAGE_LIST_RESULT.CMD, 5000);
            assertNotNull("the uninstall pushes the page list", pages);
            assertEquals(List.of("Maps"), names(pages));
        } finally {
            apps.onDeleteAction(0, apps.getAllAppInfos(), null);
            ProjectionJobs.carLeaves();
            MediaProjectService.getInstance().setMediaProjectListener(null);
            CarScreenTest.unlink(pxc, headUnit);
        }
    }
}
