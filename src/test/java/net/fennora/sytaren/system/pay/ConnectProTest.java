package net.fennora.sytaren.system.pay;

import static org.junit.Assert.assertEquals;

import android.view.View;

import net.fennora.standin.appserver.AppHttpServer;
import net.fennora.sytaren.common.R;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.inter.ProActionListener;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.pay.fragment.H5PersonalPayFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Pro check: the server says unpaid and untried, so the trial dialog shows; the trial apply is refused, paying stays unpaid. */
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

    /** The pro check the car-connect presenter makes through the activity's listener; the dialog's trial apply; then a purchase. */
    public static String checkPro(BaseActivity activity) throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        boolean wasFree = BasePro.isFreeChannel;
        try {
            // a car on a free channel (the stand flavour's ConnectPro.onEasyConnect reads it from the car; this sdk build never does)
            BasePro.isFreeChannel = true;
            Result result = new Result();
            ProActionListener.CheckProEntity entity = new ProActionListener.CheckProEntity(result);
            entity.setChannel("7");
            entity.setmHuid("X1");
            activity.getProActionListener().checkPro(activity, entity);
            SettingsTestSupport.await(() -> result.shown != null);
            ConnectPro pro = CustomChargeManger.getInstance().getConnectPro();
            String seen = "server asked " + server.received.get("custom-made-2c-setting").size() + "x; dialog "
                    + (pro.view.dialog == null ? "none" : pro.view.dialog.getClass().getSimpleName()
                    + (pro.view.dialog.isShowing() ? " shown" : " hidden")) + " (type " + result.shown + "); watermark "
                    + CustomChargeManger.getInstance().showWaterPrint();
            // the dialog's enter applies for the trial
            SettingsTestSupport.tap(((View) pro.view.dialog).findViewById(R.id_2.tv_enter));
            SettingsTestSupport.await(() -> result.notSupported != null);
            // reason 0: applying for the trial failed
            seen += "; trial apply (" + server.received.get("custom-made-2c-apply").size() + "x at the server) refused: "
                    + Integer.valueOf(0).equals(result.notSupported) + ", usable: " + result.supported + ", trial " + pro.isTrial + ", days " + pro.getDays()
                    + ", pro use granted: " + pro.supportUse(0, true) + "; watermark kept: " + CustomChargeManger.getInstance().showWaterPrint();
            boolean[] paid = {true};
            CustomChargeManger.getInstance().pay(activity, "goods", 1, success -> paid[0] = success);
            return seen + "; purchase answered paid: " + paid[0] + ", paid: " + pro.isPayed();
        } finally {
            BasePro.isFreeChannel = wasFree;
            CustomChargeManger.getInstance().showWaterPrint();
            server.stop();
        }
    }

    @Test
    public void trialApplyIsRefusedAndTheWatermarkStays() throws Exception {
        assertEquals("server asked 1x; dialog TrialFreeCoverDialog shown (type " + BasePro.TYPE_NOT_TRIAL + "); watermark true;"
                + " trial apply (1x at the server) refused: true, usable: false, trial false, days -1, pro use granted: false;"
                + " watermark kept: true; purchase answered paid: false, paid: false",
                checkPro(Robolectric.buildActivity(BaseActivity.class).setup().get()));
    }

    @Test
    public void aPayEndedBeforeThePageAsksIsStillTold() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        H5PersonalPayFragment page = new H5PersonalPayFragment();
        activity.addFragment(page, null);
        ShadowLooper.idleMainLooper();
        PhoneObject phone = page.phoneObject;
        // no WeChat on the phone: the pay fails at once, before the page's script asks for its status
        phone.setStartPay(PhoneObject.PAY_TYPE_WX, "T1");
        FutureTask<String> status = new FutureTask<>(() -> phone.getData(PhoneObject.KEY_GET_PAY_STATE, ""));
        new Thread(status).start();
        try {
            assertEquals("0", status.get(3, TimeUnit.SECONDS));
        } finally {
            phone.onDestroy();
        }
    }

    @Test
    public void anApplyAnswerWithoutDaysGrantsNoTrial() throws Exception {
        AppHttpServer server = SettingsTestSupport.server();
        try {
            server.register("custom-made-2c-apply", (c, h) -> new JSONObject());
            Boolean[] granted = {null};
            CustomChargeManger.getInstance().customMade2CApply((success, isTrial) -> granted[0] = success, "connectPro");
            SettingsTestSupport.await(() -> granted[0] != null);
            ConnectPro pro = CustomChargeManger.getInstance().getConnectPro();
            assertEquals("granted false, trial false, days -1", "granted " + granted[0] + ", trial " + pro.isTrial + ", days " + pro.getDays());
        } finally {
            server.stop();
        }
    }
}
