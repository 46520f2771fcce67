package net.fennora.sytaren.navi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.NewMapView;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.driver.bean.DriverData;
import net.fennora.sytaren.navi.model.LocationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Picking a point on the phone map as the home: a point without an address is refused. */
@RunWith(RobolectricTestRunner.class)
public class ClickSelectDriverTest {

    @After
    public void tearDown() {
        // young.db stays open across the test classes: the home set here goes again
        YoungSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("common_destination", "order_id = ?", new String[] {String.valueOf(UserDestinationsDao.TYPE_HOME)});
    }

    @Test
    public void aPickedPointWithAnAddressBecomesTheHome() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewMapView map = new NewMapView(activity);
        activity.setContentView(map);
        DriverData page = new DriverData();
        page.setOrderId(UserDestinationsDao.TYPE_HOME);
        map.replaceDriver(NewMapView.TYPE_CLICK_SELECT, page);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ClickSelectDriver driver = (ClickSelectDriver) map.getDriver();
        TextView action = driver.driverView.findViewById(R.id.tv_action);
        assertEquals(activity.getString(R.string.set_home), action.getText().toString());

        // no position fix: the address says so, and picking it is refused
        action.performClick();
        assertEquals("请重试", ShadowToast.getTextOfLatestToast());

        // the map's centre resolved to a place
        LocationInfo place = new LocationInfo(31.2304, 121.4737);
        place.address = "人民广场";
        driver.onAddressResolved(place);
        action.performClick();
        for (int i = 0; i < 100 && map.getDriver() != null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Destination home = UserDestinationsDao.get().queryItem(activity, UserDestinationsDao.TYPE_HOME);
        assertEquals("人民广场", home.name);
        assertNull("saved: the map leaves the picking mode", map.getDriver());
        assertTrue(driver.driverView.getParent() == null);
    }
}
