package net.fennora.sytaren.navi.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import net.fennora.sytaren.navi.presenter.inter.callback.NavigationTtsCallback;
import net.fennora.sytaren.navi.utils.AMapMotoLicenseUtil;
import net.fennora.sytaren.navi.utils.NaviRingPlayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation engine: without a connected moto the licence binding is refused and the reason
 * told; the SDK's prompt sounds reach the navigation's voice as PCM, and not while it is muted.
 */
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

    @Test
    public void promptSoundsReachTheVoiceUnlessMuted() {
        NaviDataManager manager = NaviDataManager.get();
        manager.init(RuntimeEnvironment.getApplication(), 0);
        List<NaviRingPlayUtil.RingData> rings = new ArrayList<>();
        manager.setNavigationTtsCallback(new NavigationTtsCallback() {
            @Override
            public void onPlayTts(int type, String text) {
            }

            @Override
            public void onBroadcastMute() {
            }

            @Override
            public void onNavigationStop() {
            }

            @Override
            public void onPlayRing(NaviRingPlayUtil.RingData ringData) {
                rings.add(ringData);
            }
        });
        // the navi SDK's reroute sound
        manager.naviListener.onPlayRing(1);
        assertEquals(1, rings.size());
        assertEquals(16000, rings.get(0).sample);
        assertTrue(rings.get(0).data.length > 0);

        int mode = manager.naviSetting.broadcastMode();
        manager.naviSetting.a(NavigationSetting.BROADCAST_MUTE, () -> { });
        manager.naviListener.onPlayRing(100);
        assertEquals(1, rings.size());
        manager.naviSetting.a(mode, () -> { });
        manager.setNavigationTtsCallback(null);
    }
}
