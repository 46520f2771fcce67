package net.fennora.sytaren.system.footmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.amap3d.database.FootMarkUiHelper;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.footmark.view.FootMarkView;
import net.fennora.sytaren.system.fragment.personal.PersonalCenterFragmentTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Foot marks: the user's trips from the server, listed with their total. */
@RunWith(RobolectricTestRunner.class)
public class UserFootMarkFragmentTest {

    /** Two trips on the server; the personal center's foot-mark entry; what the page lists. */
    public static String footMarks(BaseActivity activity) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            FootMarkUiHelper.resetAllField();
            // as a login leaves it once the server answered (LoginPresent): the page asks the server
            FootMarkUiHelper.isUseNativeFootMarkData = false;
            server.footMarks.add(new JSONObject().put("navi_code", "n1").put("start_name", "Home").put("end_name", "Hefei")
                    .put("start_time", 1_700_000_000L).put("end_time", 1_700_003_600L).put("mileage", 12.5f).put("points", "117.2,31.8"));
            server.footMarks.add(new JSONObject().put("navi_code", "n2").put("start_name", "Hefei").put("end_name", "Wuhu")
                    .put("start_time", 1_700_100_000L).put("end_time", 1_700_107_200L).put("mileage", 90f).put("points", "118.4,31.3"));
            UserFootMarkFragment page = (UserFootMarkFragment) PersonalCenterFragmentTest.openFromCenter(activity,
                    activity.getString(R.string.my_foot_mark));
            SettingsTestSupport.await(() -> page.mFootMarkView.mAdapter != null && page.mFootMarkView.mAdapter.getCount() == 2);
            return "server asked " + server.received.get("foot-mark").get(0).optString("actions") + "; trips listed: "
                    + (page.mFootMarkView.mAdapter == null ? 0 : page.mFootMarkView.mAdapter.getCount())
                    + ", trips counted: " + FootMarkUiHelper.totalNavigationCount;
        } finally {
            FootMarkUiHelper.resetAllField();
            server.stop();
        }
    }

    @Test
    public void tripsFromTheServerAreListed() throws Exception {
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        assertEquals("server asked show_list; trips listed: 2, trips counted: 2",
                footMarks(Robolectric.buildActivity(BaseActivity.class).setup().get()));
    }

    /** A listed trip the server no longer holds: its tap asks for the route, whose failure closes the loading dialog. */
    @Test
    public void failedRouteRequestClosesTheLoadingDialog() throws Exception {
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        AppHttpServer server = SettingsTestSupport.server();
        try {
            FootMarkUiHelper.resetAllField();
            FootMarkUiHelper.isUseNativeFootMarkData = false;
            server.footMarks.add(new JSONObject().put("navi_code", "n1").put("start_name", "Home").put("end_name", "Hefei")
                    .put("start_time", 1_700_000_000L).put("end_time", 1_700_003_600L).put("mileage", 12.5f));
            BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
            FootMarkView view = ((UserFootMarkFragment) PersonalCenterFragmentTest.openFromCenter(activity,
                    activity.getString(R.string.my_foot_mark))).mFootMarkView;
            SettingsTestSupport.await(() -> view.mAdapter != null && view.mAdapter.getCount() == 1);
            server.footMarks.clear();
            // getItem counts a leading row before the trips
            view.mListView.performItemClick(view.mAdapter.getView(0, null, view.mListView), 1, 1);
            assertNotNull(VirtualDialogFactory.top());
            assertTrue(SettingsTestSupport.await(() -> VirtualDialogFactory.top() == null));
            assertEquals(activity.getString(R.string.get_foot_mark_info_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            FootMarkUiHelper.resetAllField();
            server.stop();
        }
    }
}
