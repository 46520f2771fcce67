package net.fennora.sytaren.navi.driver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvato.miaokong.start.NaviJobs;
import android.os.Looper;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.model.LocationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;

/** young.db: favorites, home/company and history as the map pages keep them. */
@RunWith(RobolectricTestRunner.class)
public class BaseSearchModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T> T await(Observable<T> o) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        o.subscribe(value::set);
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    private LocationInfo place() {
        LocationInfo info = new LocationInfo(22.5431, 113.9298);
        info.address = "南山区科技园";
        info.district = "南山区";
        return info;
    }

    @Test
    public void historyKeepsOneRowPerPlaceAndAFavoriteIsAddedFoundAndRemoved() throws Exception {
        assertEquals("history grew by 1 row(s) for the same place twice; favourite added: true, after removal: false",
                NaviJobs.youngDb(Robolectric.buildActivity(Activity.class).get()));
    }

    @Test
    public void anUpdateFromVersionNineGivesFavoritesAndDestinationsTheirNewColumns() {
        SQLiteDatabase old = context.openOrCreateDatabase("young9.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE favorite(_id integer primary key autoincrement, id integer, uuid text, user_id text, time long, type integer, sync_service integer DEFAULT 0, ad_code text, edit_status integer, district text, poi_id text, point_latitude text, point_longitude text, name text)");
        old.execSQL("CREATE TABLE common_destination(_id integer primary key autoincrement, uuid text, user_id text, time long, order_id integer, dest_name text, dest_address text, sync_service integer DEFAULT 0, key_points text, strategy integer DEFAULT -1, latitude text, longitude text)");
        old.setVersion(9);
        old.close();
        SQLiteDatabase db = new YoungSQLiteOpenHelper(context, "young9.db", null, 12).getWritableDatabase();
        db.execSQL("INSERT INTO favorite(name, new_name, is_sticky, sticky_time) VALUES ('家', '我家', 1, 0)");
        db.execSQL("INSERT INTO common_destination(dest_name, service_id) VALUES ('公司', 's1')");
        db.close();
    }

    @Test
    public void homeReplacesTheOldOneAndCompanyStaysApart() throws Exception {
        assertNull(UserDestinationsDao.get().queryItem(context, UserDestinationsDao.TYPE_HOME));
        await(BaseSearchModel.setHomeDestination(context, new SearchAddress("旧家", "", 22.1, 113.1)));
        await(BaseSearchModel.setHomeDestination(context, place()));
        await(BaseSearchModel.setCompanyDestination(context, new SearchAddress("公司", "", 22.6, 114.0)));
        Destination home = UserDestinationsDao.get().queryItem(context, UserDestinationsDao.TYPE_HOME);
        assertEquals("南山区科技园", home.name);
        assertEquals(113.9298, home.getLocation().getLongitude(), 1e-9);
        assertEquals("公司", UserDestinationsDao.get().queryItem(context, UserDestinationsDao.TYPE_COMPANY).name);
    }
}
