package net.fennora.sytaren.system.fragment.personal;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bind phone: a signed-in user with no phone binds one by SMS code; the server keeps it and the details show it. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneFragmentTest {

    /**
     * Signed in with no phone stored: the personal center over the activity (nothing in the program opens it), its
     * header to the details, the phone row; a number, its code from the server, next. What the server and details keep.
     */
    public static String bindPhone(BaseActivity activity, AppHttpServer server) throws Exception {
        SpUtil.remove(activity, "PHONE");
        PersonalCenterFragment center = new PersonalCenterFragment();
        activity.addFragment(center, null);
        SettingsTestSupport.await(() -> center.getView() != null);
        SettingsTestSupport.tap(center.getView().findViewById(R.id.rl_name));
        SettingsTestSupport.await(() -> ActivityBridge.getImpl().getTopFragment() instanceof PersonalDetailsFragment
                && ActivityBridge.getImpl().getTopFragment().getView() != null);
        SettingsTestSupport.tap(ActivityBridge.getImpl().getTopFragment().getView().findViewById(R.id.rl_phone));
        SettingsTestSupport.await(() -> ActivityBridge.getImpl().getTopFragment() instanceof BindPhoneFragment
                && ActivityBridge.getImpl().getTopFragment().getView() != null);
        if (!(ActivityBridge.getImpl().getTopFragment() instanceof BindPhoneFragment)) {
            return "bind phone not offered";
        }
        String number = "13700000001";
        BindPhoneFragment bind = (BindPhoneFragment) ActivityBridge.getImpl().getTopFragment();
        ((EditText) bind.getView().findViewById(R.id.et_phonenumber)).setText(number);
        SettingsTestSupport.tap(bind.getView().findViewById(R.id.btn_identifying_code));
        boolean sent = SettingsTestSupport.await(() -> server.smsCodes.containsKey(number));
        ((EditText) bind.getView().findViewById(R.id.et_identifying_code)).setText(server.smsCodes.get(number));
        SettingsTestSupport.tap(bind.getView().findViewById(R.id.btn_next));
        SettingsTestSupport.await(() -> ActivityBridge.getImpl().getTopFragment() instanceof PersonalDetailsFragment
                && ActivityBridge.getImpl().getTopFragment().getView() != null);
        JSONObject user = server.users.get(Accounts.getToken(MainApplication.getInstance()));
        String shown = String.valueOf(((TextView) ActivityBridge.getImpl().getTopFragment().getView().findViewById(R.id.tv_phone)).getText());
        activity.popAllFragment();
        return "code sent: " + sent + "; the server's user has phone " + (user == null ? null : user.optString("phone"))
                + "; the details show " + shown;
    }

    @Test
    public void smsCodeBindsThePhone() throws Exception {
        ActivityStackManager.getInstance().onCreate(RuntimeEnvironment.getApplication());
        AppHttpServer server = SettingsTestSupport.server();
        try {
            server.users.put("token-7", new JSONObject().put("user_id", "u7").put("nick_name", "rider"));
            Accounts.setToken(MainApplication.getInstance(), "token-7");
            assertEquals("code sent: true; the server's user has phone 13700000001; the details show 13700000001",
                    bindPhone(Robolectric.buildActivity(BaseActivity.class).setup().get(), server));
        } finally {
            Accounts.setToken(MainApplication.getInstance(), "");
            server.stop();
        }
    }
}
