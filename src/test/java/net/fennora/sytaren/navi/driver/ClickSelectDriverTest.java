package net.fennora.sytaren.navi.driver;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;

import com.galvato.miaokong.start.NaviJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a point on the phone map as the home: a point without an address is refused; a plain pick as a favourite. */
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
}
