package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.View;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.DialogContainer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

/** Logout from the account page: confirmed in its dialog, the server ends the login and the token goes. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagermentLayerTest {

    @Test
    public void confirmedLogoutEndsTheLogin() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayerManagerImpl phone = SettingsTestSupport.phoneStack(activity);
        DialogContainer dialogs = new DialogContainer(activity);
        activity.addContentView(dialogs, new android.view.ViewGroup.LayoutParams(-1, -1));
        DialogFactory.setPhoneDialogLayer(dialogs);
        Accounts.setToken(MainApplication.getInstance(), "token-1");
        phone.add(new AccountManagermentLayer());
        ShadowLooper.idleMainLooper();

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.item_login_out).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> exit = new ArrayList<>();
        dialogs.findViewsWithText(exit, activity.getString(R.string.exit), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, exit.size());
        exit.get(0).performClick();
        assertTrue(SettingsTestSupport.await(() -> server.received.containsKey("logout")
                && TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance()))));
        DialogFactory.setPhoneDialogLayer(null);
        server.stop();
    }
}
