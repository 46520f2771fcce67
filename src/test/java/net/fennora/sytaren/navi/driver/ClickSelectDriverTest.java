package net.fennora.sytaren.navi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.navi.NewMapView;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.driver.bean.ClickSelectDriverData;
import net.fennora.sytaren.navi.driver.bean.DriverData;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking a point on the phone map as the home: a point without an address is refused; a plain pick as a favourite;
 * a failed favourite lookup or home save.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickSelectDriverTest {

    @After
    public void tearDown() {
        // young.db stays open across the test classes: the home set here goes again
        YoungSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("common_destination", "order_id = ?", new String[] {String.valueOf(UserDestinationsDao.TYPE_HOME)});
        YoungSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("favorite", null, null);
    }

    @Test
    public void aPickedPointWithAnAddressBecomesTheHome() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("\"设为家\" without an address: 请重试; the location button: \"上海市黄浦区人民大道200号\", "
                + "home is 上海市人民政府, picking mode left true",
                NaviJobs.clickSelect(activity));
    }

    @Test
    public void aPickedPointThatIsNoFavouriteIsOfferedAsOneAndTheTapAddsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("\"上海市黄浦区人民大道200号\" offers \"收藏\", tapped: \"取消收藏\", a favourite true",
                NaviJobs.clickSelectFavorite(activity));
    }

    @Test
    public void aFailedFavouriteLookupStillShowsThePlaceAndAFailedHomeSaveOffersToSetIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase db = YoungSQLiteOpenHelper.getInstance(activity).getWritableDatabase();
        NaviJobs.openAmap(activity);
        NewMapView map = new NewMapView(activity);
        try {
            NaviJobs.ensureFix(activity);
            VirtualDialogFactory.setHost(activity.findViewById(android.R.id.content));
            // young.db's favourites and saved places cannot be read
            db.execSQL("ALTER TABLE favorite RENAME TO favorite_off");
            db.execSQL("ALTER TABLE common_destination RENAME TO common_destination_off");
            map.replaceDriver(NewMapView.TYPE_CLICK_SELECT, new DriverData());
            ClickSelectDriver driver = (ClickSelectDriver) map.getDriver();
            TextView address = driver.driverView.findViewById(R.id.tv_address);
            driver.poiClickListener.onPOIClick(new Poi("人民广场", new LatLng(31.2304, 121.4737), ""));
            NaviJobs.idleUntil(null, null, () -> "人民广场".contentEquals(address.getText()));
            assertEquals("人民广场 收藏", address.getText() + " "
                    + ((TextView) driver.driverView.findViewById(R.id.tv_favorite)).getText());
            // the page opened at a named point looks its favourite up too
            DriverData at = new DriverData();
            at.setClickSelectDriverData(new ClickSelectDriverData(new LatLng(31.2304, 121.4737), "外滩", null));
            map.replaceDriver(NewMapView.TYPE_CLICK_SELECT, at);
            ClickSelectDriver opened = (ClickSelectDriver) map.getDriver();
            opened.restoreSelection(at); // as the attached map's post runs it
            TextView openedAt = opened.driverView.findViewById(R.id.tv_address);
            NaviJobs.idleUntil(null, null, () -> "外滩".contentEquals(openedAt.getText()));
            assertEquals("外滩 收藏", openedAt.getText() + " "
                    + ((TextView) opened.driverView.findViewById(R.id.tv_favorite)).getText());

            DriverData home = new DriverData();
            home.setOrderId(UserDestinationsDao.TYPE_HOME);
            map.replaceDriver(NewMapView.TYPE_CLICK_SELECT, home);
            ClickSelectDriver homeDriver = (ClickSelectDriver) map.getDriver();
            TextView homeAddress = homeDriver.driverView.findViewById(R.id.tv_address);
            homeDriver.driverView.findViewById(R.id.iv_location).performClick();
            NaviJobs.idleUntil(null, null, () -> homeAddress.length() > 0);
            homeDriver.driverView.findViewById(R.id.tv_action).performClick();
            NaviJobs.idleUntil(null, null, () -> VirtualDialogFactory.top() != null);
            assertEquals(activity.getString(R.string.go_set_home), ((TextView) VirtualDialogFactory.top()
                    .findViewById(net.fennora.sytaren.common.R.id.tv_content)).getText().toString());
            assertNotEquals(activity.getString(R.string.set_address_success), ShadowToast.getTextOfLatestToast());
        } finally {
            db.execSQL("ALTER TABLE favorite_off RENAME TO favorite");
            db.execSQL("ALTER TABLE common_destination_off RENAME TO common_destination");
            VirtualDialogFactory.dismissAll();
            VirtualDialogFactory.setHost(null);
            map.onDestroy();
            NaviJobs.closeAmap();
        }
    }
}
