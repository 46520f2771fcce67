package net.fennora.sytaren.navi.driver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.navi.database.dao.UserHistoryDao;
import net.fennora.sytaren.navi.database.model.Destination;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.utils.SearchResultUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void favoriteIsAddedFoundAndRemoved() throws Exception {
        LocationInfo info = place();
        assertFalse(await(BaseSearchModel.getFavorite(context, SearchResultUtil.convert(info))).get().isFavorite());
        await(BaseSearchModel.addFavorite(context, info));
        SearchAddress found = await(BaseSearchModel.getFavorite(context, SearchResultUtil.convert(info))).get();
        assertTrue(found.isFavorite());
        assertEquals("南山区科技园", found.getName());
        assertEquals(1, (int) await(BaseSearchModel.removeFavorite(context, info)));
        assertFalse(await(BaseSearchModel.getFavorite(context, SearchResultUtil.convert(info))).get().isFavorite());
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

    @Test
    public void historyKeepsOneRowPerPlace() {
        SearchAddress a = new SearchAddress("机场", "宝安区", 22.63, 113.81);
        UserHistoryDao.get().addHistory(context, a);
        UserHistoryDao.get().addHistory(context, a);
        UserHistoryDao.get().addHistory(context, new SearchAddress("车站", "福田区", 22.53, 114.05));
        try (Cursor c = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT name FROM history ORDER BY time DESC", null)) {
            assertEquals(2, c.getCount());
        }
    }
}
