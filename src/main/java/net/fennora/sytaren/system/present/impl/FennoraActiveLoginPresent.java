package net.fennora.sytaren.system.present.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.system.present.BasePresent;
import net.fennora.sytaren.system.utils.JsonPostHttp;
import net.fennora.sytaren.system.utils.RegexValidateUtils;
import net.fennora.sytaren.system.view.sub_inter.ILoginView;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation of the app by phone, SMS code and memo at the app server, and the activation's
 * state (phone, memo, expiry) that the server keeps. The SMS code and its countdown are the
 * login's (LoginPresent).
 */
public class FennoraActiveLoginPresent implements BasePresent {
    public static final String TAG = "FennoraActiveLoginPresent";
    public static final String KEY_PHONE = "fennora_active_phone_num";

    public interface OnFennoraActiveListener {
        void success(JSONObject jsonObject);

        void failure(int code);
    }

    private final ILoginView view;
    private final Context context;
    private final LoginPresent loginPresent;

    public FennoraActiveLoginPresent(ILoginView view, Context context) {
        this.view = view;
        this.context = context;
        this.loginPresent = new LoginPresent(view, context);
    }

    @Override
    public void resume() {
        loginPresent.resume();
    }

    @Override
    public void pause() {
        loginPresent.pause();
    }

    @Override
    public void destroy() {
        loginPresent.destroy();
    }

    public void setPhoneNum() {
        view.setPhoneNum(SpUtil.getString(context, KEY_PHONE, ""));
    }

    public boolean isMatcher(String phone) {
        return RegexValidateUtils.checkCellphone(phone);
    }

    /** Asks for an SMS code for the phone the page shows. */
    public void getRegularExpression() {
        loginPresent.getRegularExpression(false);
    }

    private static JsonPostHttp<Object> post(String api, JSONObject body, OnFennoraActiveListener listener) {
        JsonPostHttp<Object> http = new JsonPostHttp<>(api, null);
        http.setBody(body);
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object result, String context) {
                try {
                    JSONObject json = new JSONObject(context);
                    CBThreadPoolExecutor.runOnMainThread(() -> listener.success(json));
                } catch (JSONException e) {
                    onFailure(e, context);
                }
            }

            @Override
            public void onFailure(Throwable error, String body) {
                int code = error instanceof HttpApiBase.JsonHttpResponseException
                        ? ((HttpApiBase.JsonHttpResponseException) error).getCode() : -1;
                L.e(TAG, api + " failed: " + body);
                CBThreadPoolExecutor.runOnMainThread(() -> listener.failure(code));
            }
        });
        return http;
    }

    public void clickBtnLogin(String code, String memo) {
        String phone = view.getPhoneNum();
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("code", code);
            body.put("memo", memo);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        view.showProgress();
        post("fennora-active", body, new OnFennoraActiveListener() {
            @Override
            public void success(JSONObject jsonObject) {
                view.hideProgress();
                SpUtil.put(context, KEY_PHONE, phone);
                view.saveLoginResponse(true);
            }

            @Override
            public void failure(int code) {
                view.hideProgress();
                CToast.show(context.getString(net.fennora.sytaren.system.R.string.fennora_active_failed, code));
                view.saveLoginResponse(false);
            }
        }).post();
    }

    /** The activation of the stored phone as the server has it: use_phone_num, remark, expired_date. */
    public void getActiveStatus(@NonNull OnFennoraActiveListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", SpUtil.getString(context, KEY_PHONE, ""));
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        post("fennora-active-status", body, listener).post();
    }
}
