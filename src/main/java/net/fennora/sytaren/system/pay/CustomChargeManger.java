package net.fennora.sytaren.system.pay;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.response.CustomMade2CSetting;
import net.fennora.sytaren.common.inter.ProActionListener;
import net.fennora.sytaren.system.utils.JsonPostHttp;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pro (paid connection) state of the connected car, from the app server: whether the pro
 * switch is shown, whether it is paid, the trial and its days left. It decides the projection's
 * watermark. Payment itself goes through a store that is not part of this app: it answers unpaid.
 * It is the pages' ProActionListener: a pro check runs through the connected car's ConnectPro.
 */
public class CustomChargeManger implements ProActionListener {
    public static final String TAG = "CustomChargeManger";

    public interface OnApplyListener {
        void onApplyListener(boolean success, boolean isTrial);
    }

    public interface OnSettingListener {
        void onSetting(boolean isShow);
    }

    public interface OnTrialListener {
        void onTrial(int day);
    }

    /** Days left of the trial, as the server answers them. */
    public static class TrialDays {
        public int days = BasePro.DATE_INVALIDE;
    }

    private static final CustomChargeManger INSTANCE = new CustomChargeManger();
    @Nullable
    private ConnectPro connectPro;

    public static CustomChargeManger getInstance() {
        return INSTANCE;
    }

    @Override
    public void checkPro(Activity activity, CheckProEntity entity) {
        getConnectPro().checkConnectProState(activity, entity);
    }

    public synchronized ConnectPro getConnectPro() {
        if (connectPro == null) {
            connectPro = new ConnectPro();
        }
        return connectPro;
    }

    /**
     * The watermark shows while the car is on a free channel with the pro switch shown, and the
     * pro is neither paid nor in trial days. The projection is told each time.
     */
    public boolean showWaterPrint() {
        ConnectPro pro = getConnectPro();
        boolean show = ConnectPro.isFreeChannel() && pro.isSwitchShow && !pro.isPayed() && pro.getDays() <= 0;
        MediaProjectService service = MediaProjectService.getInstance();
        if (service != null) {
            service.setShowWaterPrint(show);
        }
        return show;
    }

    private static JSONObject body(String channel) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("hardware_id", BasePro.getSaveUUid());
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        return json;
    }

    /** Reads the car's pro settings; the listener hears whether the pro switch is shown. */
    public void customMade2CSetting(String channel, OnSettingListener listener) {
        JsonPostHttp<CustomMade2CSetting> http = new JsonPostHttp<>("custom-made-2c-setting", CustomMade2CSetting.class);
        http.setBody(body(channel));
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<CustomMade2CSetting>() {
            @Override
            public void onSuccess(CustomMade2CSetting setting, String body) {
                boolean isShow = setting != null && getConnectPro().saveConnectPro(setting.getCustomer_settings());
                CBThreadPoolExecutor.runOnMainThread(() -> listener.onSetting(isShow));
            }

            @Override
            public void onFailure(Throwable error, String body) {
                L.e(TAG, "customMade2CSetting failed: " + body);
                boolean isShow = SpUtil.getBoolean(MainApplication.getInstance(), "connect_pro_switch_key", false);
                getConnectPro().isSwitchShow = isShow;
                CBThreadPoolExecutor.runOnMainThread(() -> listener.onSetting(isShow));
            }
        });
        http.post();
    }

    /** Reads the trial days left; DATE_INVALIDE when the trial is over or unknown. */
    public void customMade2CTrial(OnTrialListener listener) {
        JsonPostHttp<TrialDays> http = new JsonPostHttp<>("custom-made-2c-trial", TrialDays.class);
        http.setBody(body(""));
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<TrialDays>() {
            @Override
            public void onSuccess(TrialDays trial, String body) {
                int days = trial == null ? BasePro.DATE_INVALIDE : trial.days;
                getConnectPro().days = days;
                showWaterPrint();
                CBThreadPoolExecutor.runOnMainThread(() -> listener.onTrial(days));
            }

            @Override
            public void onFailure(Throwable error, String body) {
                getConnectPro().days = BasePro.DATE_INVALIDE;
                CBThreadPoolExecutor.runOnMainThread(() -> listener.onTrial(BasePro.DATE_INVALIDE));
            }
        });
        http.post();
    }

    /**
     * Applies for the trial; the listener hears whether it was granted. Only the days the server
     * grants count: an answer without days grants nothing.
     */
    public void customMade2CApply(OnApplyListener listener, String source) {
        JsonPostHttp<TrialDays> http = new JsonPostHttp<>("custom-made-2c-apply", TrialDays.class);
        JSONObject json = body("");
        try {
            json.put("source", source);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        http.setBody(json);
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<TrialDays>() {
            @Override
            public void onSuccess(TrialDays trial, String body) {
                int days = trial == null ? BasePro.DATE_INVALIDE : trial.days;
                boolean granted = days > 0;
                if (granted) {
                    ConnectPro pro = getConnectPro();
                    pro.isTrial = true;
                    pro.days = days;
                    showWaterPrint();
                } else {
                    L.e(TAG, "customMade2CApply granted no days: " + body);
                }
                CBThreadPoolExecutor.runOnMainThread(() -> listener.onApplyListener(granted, granted));
            }

            @Override
            public void onFailure(Throwable error, String body) {
                L.e(TAG, "customMade2CApply failed: " + body);
                CBThreadPoolExecutor.runOnMainThread(() -> listener.onApplyListener(false, false));
            }
        });
        http.post();
    }

    /**
     * Payment stand-in: the store (WeChat Pay, Alipay...) is not part of this app, so every
     * payment ends unpaid.
     */
    public void pay(Context context, @Nullable String goodsId, int payType, @Nullable PayHttpAction.CheckResultListener listener) {
        L.w(TAG, "pay goods " + goodsId + " type " + payType + ": no payment service, unpaid");
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /** Forgets the state of the last car's pro, so the next check asks again. */
    public void reset() {
        getConnectPro().isCheckPro = false;
    }

    public void clearPXCState(boolean isAp) {
        getConnectPro().clearPXCState(isAp);
        showWaterPrint();
    }
}
