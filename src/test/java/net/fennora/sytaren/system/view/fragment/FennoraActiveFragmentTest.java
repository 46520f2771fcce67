package net.fennora.sytaren.system.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Activation: phone, SMS code and memo activate; the page shows the phone, the memo and the time left. */
@RunWith(RobolectricTestRunner.class)
public class FennoraActiveFragmentTest {

    /** The activation page over the activity (as the about page's hidden gesture adds it), filled and sent. */
    public static FennoraActiveFragment activate(BaseActivity activity) throws Exception {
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
            SettingsTestSupport.await(() -> page.tv_success_time.getText().length() > 0);
            return page;
        } finally {
            server.stop();
        }
    }

    /** What the activation page shows once done. */
    public static String shown(FennoraActiveFragment page) {
        return "success shown: " + (page.ll_active_success.getVisibility() == View.VISIBLE) + "; phone "
                + page.tv_success_phone.getText() + ", memo \"" + page.tv_success_memo.getText() + "\", time left "
                + page.tv_success_time.getText();
    }

    @Test
    public void activationShowsPhoneMemoAndTimeLeft() throws Exception {
        String seen = shown(activate(Robolectric.buildActivity(BaseActivity.class).setup().get()));
        // the server's activation lasts 30 days from now
        assertTrue(seen, seen.startsWith("success shown: true; phone 13800000000, memo \"fleet car 7\", time left 29天23小时"));
    }
}
