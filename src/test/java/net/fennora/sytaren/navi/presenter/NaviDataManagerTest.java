package net.fennora.sytaren.navi.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import net.fennora.sytaren.navi.utils.AMapMotoLicenseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The navigation engine's moto licence: without a connected moto the binding is refused and the reason told. */
@RunWith(RobolectricTestRunner.class)
public class NaviDataManagerTest {

    @Test
    public void motoBindingWithoutACarIsRefusedWithTheReason() {
        Application app = RuntimeEnvironment.getApplication();
        NaviDataManager manager = NaviDataManager.get();
        manager.init(app, 0);
        List<String> told = new ArrayList<>();
        manager.setupBinding(new AMapMotoLicenseUtil.OnBindingCallBack() {
            @Override
            public void onBinding() {
                told.add("binding");
            }

            @Override
            public void onFailure(int code, String message) {
                told.add(code + " " + message);
            }

            @Override
            public void onSuccess() {
                told.add("ok");
            }
        });
        assertEquals(List.of(AMapMotoLicenseUtil.ERROR_CODE_MOTO_NEED_CONNECT + " " + app.getString(net.fennora.sytaren.navi.R.string.ec_moto_connect_first)), told);
    }
}
