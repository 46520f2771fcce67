package net.fennora.sytaren.system.pay;

import static org.junit.Assert.assertEquals;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.inter.ProActionListener;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pro check: the server says unpaid and untried, so the trial dialog shows; paying stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ConnectProTest {

    static class Result implements ProActionListener.OnCheckResultListener {
        Integer shown, notSupported;
        boolean supported;

        public void onShowDialog(int powerType) { shown = powerType; }
        public void onNotSupportUse(int powerType) { notSupported = powerType; }
        public void onSupportUse() { supported = true; }
        public void onDismiss() { }
    }

    /** The pro check the car-connect presenter makes through the activity's listener; then a purchase. */
    public static String checkPro(BaseActivity activity) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            Result result = new Result();
            ProActionListener.CheckProEntity entity = new ProActionListener.CheckProEntity(result);
            entity.setChannel("7");
            entity.setmHuid("X1");
            activity.getProActionListener().checkPro(activity, entity);
            SettingsTestSupport.await(() -> result.shown != null);
            ConnectPro pro = CustomChargeManger.getInstance().getConnectPro();
            String seen = "server asked " + server.received.get("custom-made-2c-setting").size() + "x; dialog "
                    + (pro.view.dialog == null ? "none" : pro.view.dialog.getClass().getSimpleName()
                    + (pro.view.dialog.isShowing() ? " shown" : " hidden")) + " (type " + result.shown + "); paid: " + pro.isPayed();
            boolean[] paid = {true};
            CustomChargeManger.getInstance().pay(activity, "goods", 1, success -> paid[0] = success);
            // buying later with no trial days ends the check as not usable
            pro.onPurchaseLater();
            pro.dismissDialog();
            return seen + "; purchase answered paid: " + paid[0] + "; buy later: not usable " + result.notSupported;
        } finally {
            server.stop();
        }
    }

    @Test
    public void unpaidCarGetsTheTrialOfferAndPaymentStaysUnpaid() throws Exception {
        assertEquals("server asked 1x; dialog TrialFreeCoverDialog shown (type " + BasePro.TYPE_NOT_TRIAL + "); paid: false;"
                + " purchase answered paid: false; buy later: not usable 1",
                checkPro(Robolectric.buildActivity(BaseActivity.class).setup().get()));
    }
}
