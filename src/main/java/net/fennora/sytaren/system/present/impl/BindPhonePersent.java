package net.fennora.sytaren.system.present.impl;

import android.content.Context;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.SmsRequest;
import net.fennora.sytaren.common.httpapi.response.SmsResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.imodel.impl.LoginFragmentModel;
import net.fennora.sytaren.system.present.BasePresent;
import net.fennora.sytaren.system.utils.JsonPostHttp;
import net.fennora.sytaren.system.utils.RegexValidateUtils;
import net.fennora.sytaren.system.view.sub_inter.IBindPhoneView;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the account: an SMS code for the number (60 s until the next one),
 * then the number and code to the app server, which keeps the number on success.
 */
public class BindPhonePersent implements BasePresent {
    public static final String TAG = "BindPhonePersent";
    public static final int COUNT_DOWN_SECONDS = 60;

    private final Context context;
    private final IBindPhoneView view;
    private final LoginFragmentModel model;
    private Disposable countDown;

    public BindPhonePersent(Context context, IBindPhoneView view) {
        this.context = context;
        this.view = view;
        this.model = new LoginFragmentModel(context);
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        stopCountDown();
    }

    private void stopCountDown() {
        if (countDown != null) {
            countDown.dispose();
            countDown = null;
        }
    }

    public void clickGetIdentifyCode() {
        String phone = view.getPhoneNum();
        if (!RegexValidateUtils.checkCellphone(phone)) {
            CToast.show(R.string.tpl_verify_valid_number);
            return;
        }
        view.setBtnGetNotClick();
        model.getCountDown().take(COUNT_DOWN_SECONDS + 1).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                countDown = d;
            }

            @Override
            public void onNext(Long tick) {
                long left = COUNT_DOWN_SECONDS - tick;
                if (left < 1) {
                    view.setBtnGetCanClick();
                } else {
                    view.setCountDown(left + "s");
                }
            }

            @Override
            public void onError(Throwable e) {
                view.setBtnGetCanClick();
            }

            @Override
            public void onComplete() {
            }
        });
        model.getSmsResponse(new SmsRequest(phone)).subscribe(new Observer<SmsResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(SmsResponse smsResponse) {
            }

            @Override
            public void onError(Throwable e) {
                stopCountDown();
                view.setBtnGetCanClick();
                CToast.show(R.string.verify_code_get_error);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void clickNext() {
        String phone = view.getPhoneNum();
        String code = view.getVertifyCode();
        if (!RegexValidateUtils.checkCellphone(phone)) {
            CToast.show(R.string.tpl_verify_valid_number);
            return;
        }
        if (code.length() < 6) {
            CToast.show(R.string.tpl_verify_valid_code);
            return;
        }
        JsonPostHttp<Object> http = new JsonPostHttp<>("bind-phone", null);
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("code", code);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        http.setBody(body);
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String json) {
                SpUtil.put(context, "PHONE", phone);
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    stopCountDown();
                    view.onClickTopLeftButton();
                });
            }

            @Override
            public void onFailure(Throwable error, String json) {
                CBThreadPoolExecutor.runOnMainThread(() -> CToast.show(R.string.error_info));
            }
        });
        http.post();
    }
}
