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

/** Activation by phone, SMS code and memo; the page then shows the time left until it expires. */
@RunWith(RobolectricTestRunner.class)
public class FennoraActiveFragmentTest {

    @Test
    public void activationShowsPhoneMemoAndTimeLeft() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FennoraActiveFragment page = new FennoraActiveFragment();
        activity.addFragment(page, null);
        assertTrue(SettingsTestSupport.await(() -> page.getView() != null));

        String phone = "13800000000";
        page.mEtPhone.setText(phone);
        assertTrue(page.clickBtnGet(false));
        assertTrue(SettingsTestSupport.await(() -> server.smsCodes.containsKey(phone)));
        page.mEtVerificationCode.setText(server.smsCodes.get(phone));
        page.mEtMemo.setText("fleet car 7");
        page.clickBtnLogin();

        assertTrue(SettingsTestSupport.await(() -> page.tv_success_time.getText().length() > 0));
        assertEquals(View.VISIBLE, page.ll_active_success.getVisibility());
        assertEquals(phone, page.tv_success_phone.getText().toString());
        assertEquals("fleet car 7", page.tv_success_memo.getText().toString());
        // the server's activation lasts 30 days from now
        assertTrue(page.tv_success_time.getText().toString().startsWith("29天23小时"));
        server.stop();
    }
}
