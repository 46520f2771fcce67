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
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account page: a confirmed logout tells the server and ends the login. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagermentLayerTest {

    /** From my settings, signed in: the user row opens the account page; logout, confirmed with "exit". */
    public static String logout(Activity activity) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            SettingsTestSupport.tap(activity, R.id.user_area);
            String page = LayerManager.get().getPhoneImpl().getTop().getClass().getSimpleName();
            // the phone hides this row (the car's account page shows it); its tap is the car's
            page += " (logout row shown on the phone: " + activity.findViewById(R.id.item_login_out).isShown() + ")";
            SettingsTestSupport.tap(activity, R.id.item_login_out);
            boolean confirmed = SettingsTestSupport.tapText(activity, activity.getString(R.string.exit));
            SettingsTestSupport.await(() -> server.received.containsKey("logout")
                    && TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance())));
            return page + " opened; exit confirmed: " + confirmed + "; server got logout: "
                    + server.received.containsKey("logout") + "; token left: "
                    + !TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance()));
        } finally {
            SettingsTestSupport.backToMySettings();
            server.stop();
        }
    }

    /** From my settings, signed in: the account page shows the nickname; destroy the account, confirmed. */
    public static String destroyAccount(Activity activity, AppHttpServer server) throws Exception {
        try {
            int users = server.users.size();
            SettingsTestSupport.tap(activity, R.id.user_area);
            String nick = String.valueOf(((AccountManagermentLayer) LayerManager.get().getPhoneImpl().getTop()).tvNickName.getText());
            SettingsTestSupport.tap(activity, R.id.item_destroy_account);
            boolean confirmed = SettingsTestSupport.tapText(activity,
                    activity.getString(R.string.system_personal_details_destroy_account_confirm));
            // the page steps back itself once the server answered
            SettingsTestSupport.await(() -> !(LayerManager.get().getPhoneImpl().getTop() instanceof AccountManagermentLayer));
            return "nickname \"" + nick + "\"; destroy confirmed: " + confirmed + "; users on the server: " + users
                    + " -> " + server.users.size() + "; token left: " + !TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance()))
                    + "; phone stack left: " + LayerManager.get().getPhoneImpl().getAllLayer();
        } finally {
            SettingsTestSupport.backToMySettings();
            server.stop();
        }
    }

    @Test
    public void destroyedAccountIsGoneFromTheServer() throws Exception {
        Activity activity = SettingsTestSupport.mySettings();
        AppHttpServer server = SettingsTestSupport.server();
        MirrorLoginPhoneNumberLayerTest.loginBySms(activity, server);
        SpUtil.put(activity, "nick_name", "rider");
        String seen = destroyAccount(activity, server);
        assertEquals(seen, "nickname \"rider\"; destroy confirmed: true; users on the server: 1 -> 0; token left: false",
                seen.substring(0, seen.indexOf("; phone stack")));
    }

    @Test
    public void confirmedLogoutEndsTheLogin() throws Exception {
        Activity activity = SettingsTestSupport.mySettings();
        Accounts.setToken(MainApplication.getInstance(), "token-1");
        assertEquals("AccountManagermentLayer (logout row shown on the phone: false) opened; exit confirmed: true; server got logout: true; token left: false",
                logout(activity));
    }
}
