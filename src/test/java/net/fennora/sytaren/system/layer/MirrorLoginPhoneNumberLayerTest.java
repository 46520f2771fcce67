package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.TextUtils;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login by SMS code: a short number asks for no code; a code from the server logs in. */
@RunWith(RobolectricTestRunner.class)
public class MirrorLoginPhoneNumberLayerTest {

    /** From my settings, signed out: the user row opens the login, which asks the server for a code and logs in. */
    public static String loginBySms(Activity activity, AppHttpServer server) throws Exception {
        SettingsTestSupport.tap(activity, R.id.user_area);
        MirrorLoginPhoneNumberLayer login = (MirrorLoginPhoneNumberLayer) LayerManager.get().getPhoneImpl().getTop();
        login.mEtPhone.setText("0551");
        boolean shortAsked = login.clickBtnGet(false) || server.received.containsKey("send-sms-password");

        String number = "13912345678";
        login.mEtPhone.setText(number);
        login.clickBtnGet(false);
        boolean sent = SettingsTestSupport.await(() -> server.smsCodes.containsKey(number));
        login.mEtCode.setText(server.smsCodes.get(number));
        login.clickBtnLogin();
        SettingsTestSupport.await(() -> !TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance())));
        SettingsTestSupport.await(() -> LayerManager.get().getPhoneImpl().getTop() != login);
        return "short number asks a code: " + shortAsked + "; code sent to " + number + ": " + sent + "; logged in: "
                + !TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance()))
                + "; users on the server: " + server.users.size() + "; back on "
                + LayerManager.get().getPhoneImpl().getTop().getClass().getSimpleName();
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        assertEquals("short number asks a code: false; code sent to 13912345678: true; logged in: true;"
                + " users on the server: 1; back on MySettingLayer", loginBySms(SettingsTestSupport.mySettings(), server));
        server.stop();
    }
}
