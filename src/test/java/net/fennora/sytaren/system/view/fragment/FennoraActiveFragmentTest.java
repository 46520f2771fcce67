package net.fennora.sytaren.system.view.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.present.impl.FennoraActiveLoginPresent;
import net.fennora.sytaren.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Activation: phone, SMS code and memo are sent; the server refuses, and the page shows the refusal and keeps its form. */
@RunWith(RobolectricTestRunner.class)
public class FennoraActiveFragmentTest {

    /** The activation page over the activity (as the about page's hidden gesture adds it), filled and sent; what it shows then. */
    public static String activate(BaseActivity activity) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            FennoraActiveFragment page = new FennoraActiveFragment();
            activity.addFragment(page, null);
            SettingsTestSupport.await(() -> page.getView() != null);
            String phone = "13800000000";
            page.mEtPhone.setText(phone);
            page.clickBtnGet(false);
            SettingsTestSupport.await(() -> server.smsCodes.containsKey(phone));
            page.mEtVerificationCode.setText(server.smsCodes.get(phone));
            page.mEtMemo.setText("fleet car 7");
            page.clickBtnLogin();
            String refused = activity.getString(R.string.fennora_active_failed, AppHttpServer.REFUSED);
            SettingsTestSupport.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
            String stored = SpUtil.getString(activity, FennoraActiveLoginPresent.KEY_PHONE, "");
            return "the page says \"" + ShadowToast.getTextOfLatestToast() + "\"; activated: "
                    + (page.ll_active_success.getVisibility() == View.VISIBLE || !stored.isEmpty()) + " (form shown: "
                    + (page.sv_main_login.getVisibility() == View.VISIBLE) + ", activated phone stored: \"" + stored + "\")";
        } finally {
            server.stop();
        }
    }

    @Test
    public void activationIsRefusedAndThePageKeepsItsForm() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals("the page says \"" + activity.getString(R.string.fennora_active_failed, AppHttpServer.REFUSED)
                + "\"; activated: false (form shown: true, activated phone stored: \"\")", activate(activity));
    }
}
