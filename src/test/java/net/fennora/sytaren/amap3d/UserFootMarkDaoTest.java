package net.fennora.sytaren.amap3d;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import net.fennora.sytaren.amap3d.database.YoungSQLiteOpenHelper;
import net.fennora.sytaren.amap3d.database.dao.UserFootMarkDao;
import net.fennora.sytaren.amap3d.database.model.FootMarkModel;
import net.fennora.sytaren.amap3d.database.model.FootMarkResult;
import net.fennora.sytaren.amap3d.util.UserFootMarkUtil;
import net.fennora.sytaren.common.httpapi.response.FootMarkResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Foot marks from the server into young.db, the re-upload list, and the decoded track. */
@RunWith(RobolectricTestRunner.class)
public class UserFootMarkDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverHistoryIsStoredAndReuploadsAreMarked() {
        FootMarkResponse response = new Gson().fromJson("{\"navi_history\":["
                + "{\"navi_code\":\"a1\",\"start_name\":\"家\",\"end_name\":\"公司\",\"start_time\":1000,\"end_time\":601000,\"mileage\":5000,\"points\":\"wx4g0ec1,wx4g0ec9\"},"
                + "{\"navi_code\":\"b2\",\"start_name\":\"公司\",\"end_name\":\"家\",\"start_time\":900000,\"end_time\":1500000,\"mileage\":4000}],"
                + "\"reupload\":[\"b2\"]}", FootMarkResponse.class);
        UserFootMarkDao.get().addFromService(context, response.getNavi_history());
        UserFootMarkDao.get().addFromService(context, response.getNavi_history());
        UserFootMarkDao.get().disposeFootMarkResponse(context, response.getReupload());

        FootMarkResult result = UserFootMarkDao.get().queryAllFromFootMark(context);
        assertEquals(2, UserFootMarkDao.get().queryNativeCount(context));
        assertEquals("b2", result.getNativeData().get(0).getNavigation_code());
        assertEquals(9000f, result.getDistance(), 0.01f);
        try (Cursor c = YoungSQLiteOpenHelper.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT navigation_code FROM foot_mark WHERE sync_service = 0", null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("b2", c.getString(0));
        }

        FootMarkModel withTrack = UserFootMarkUtil.getFootMarkModelTypeData(response.getNavi_history()).get(0);
        assertEquals(39.92, withTrack.getRealStartPoint().latitude, 0.05);
        assertEquals(116.39, withTrack.getRealEndPoint().longitude, 0.05);
        assertEquals("10", withTrack.getFormatUseMinute());
    }
}
