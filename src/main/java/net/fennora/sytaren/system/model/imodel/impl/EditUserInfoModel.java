package net.fennora.sytaren.system.model.imodel.impl;

import android.content.Context;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.response.EditUserInfoResponse;
import net.fennora.sytaren.system.utils.JsonPostHttp;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes one field of the user's profile at the app server ("nick_name", "avatar"...). A changed
 * text field is kept under its name too, where the pages read it.
 */
public class EditUserInfoModel {
    private final Context context;

    public EditUserInfoModel(Context context) {
        this.context = context;
    }

    public Observable<EditUserInfoResponse> getEditUserInfoResponse(String field, String value) {
        return Observable.<EditUserInfoResponse>create(emitter -> {
            JsonPostHttp<EditUserInfoResponse> http = new JsonPostHttp<>("edit-user-info", EditUserInfoResponse.class);
            JSONObject body = new JSONObject();
            try {
                body.put(field, value);
            } catch (JSONException e) {
                emitter.tryOnError(e);
                return;
            }
            http.setBody(body);
            http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<EditUserInfoResponse>() {
                @Override
                public void onSuccess(EditUserInfoResponse response, String json) {
                    if (!"avatar".equals(field)) {
                        SpUtil.put(context, field, value);
                    }
                    if (response != null) {
                        emitter.onNext(response);
                    }
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Throwable error, String json) {
                    emitter.tryOnError(error);
                }
            });
            http.post();
        }).observeOn(AndroidSchedulers.mainThread());
    }
}
