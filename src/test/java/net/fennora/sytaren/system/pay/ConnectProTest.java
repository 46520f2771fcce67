package net.fennora.sytaren.system.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.inter.ProActionListener;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.pay.view.TrialFreeCoverDialog;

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

    @Test
    public void unpaidCarGetsTheTrialOfferAndPaymentStaysUnpaid() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Result result = new Result();
        ProActionListener.CheckProEntity entity = new ProActionListener.CheckProEntity(result);
        entity.setChannel("7");
        entity.setmHuid("X1");
        CustomChargeManger.getInstance().checkPro(activity, entity);

        assertTrue(SettingsTestSupport.await(() -> result.shown != null));
        assertEquals(BasePro.TYPE_NOT_TRIAL, (int) result.shown);
        ConnectPro pro = CustomChargeManger.getInstance().getConnectPro();
        assertFalse(pro.isPayed());
        assertTrue(pro.view.dialog instanceof TrialFreeCoverDialog);
        assertTrue(pro.view.dialog.isShowing());
        assertEquals(1, server.received.get("custom-made-2c-setting").size());

        boolean[] paid = {true};
        CustomChargeManger.getInstance().pay(activity, "goods", 1, success -> paid[0] = success);
        assertFalse(paid[0]);
        // buying later with no trial days ends the check as not usable
        pro.onPurchaseLater();
        assertEquals(1, (int) result.notSupported);
        server.stop();
    }
}
