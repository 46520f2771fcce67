package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Login by phone number and SMS code: a wrong number asks for no code; the right code logs in. */
@RunWith(RobolectricTestRunner.class)
public class MirrorLoginPhoneNumberLayerTest {

    @Test
    public void smsCodeLogsIn() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayerManagerImpl phone = SettingsTestSupport.phoneStack(activity);
        phone.startForResult(new MirrorLoginPhoneNumberLayer(), 114);
        ShadowLooper.idleMainLooper();
        MirrorLoginPhoneNumberLayer login = (MirrorLoginPhoneNumberLayer) phone.getTop();

        login.mEtPhone.setText("0551");
        assertFalse(login.clickBtnGet(false));
        assertNull(server.received.get("send-sms-password"));

        String number = "13912345678";
        login.mEtPhone.setText(number);
        assertTrue(login.clickBtnGet(false));
        assertTrue(SettingsTestSupport.await(() -> server.smsCodes.containsKey(number)));
        login.mEtCode.setText(server.smsCodes.get(number));
        login.clickBtnLogin();
        assertTrue(SettingsTestSupport.await(() -> !TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance()))));
        assertEquals(1, server.users.size());
        server.stop();
    }
}
