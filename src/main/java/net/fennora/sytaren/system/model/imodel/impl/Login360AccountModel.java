/*
 * Handles a third-party account login. It reads a cached access token from private
 * SharedPreferences and, given a token, fetches the account's id, name and avatar over HTTP on a
 * background thread. From those it builds a LoginRequest with login type QIHU and hands it to the
 * login view on the UI thread. The HTTP client is created by a Runnable the constructor posts to
 * the UI thread, so the field is set only once that Runnable has run.
 */
package net.fennora.sytaren.system.model.imodel.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.httpapi.request.LoginRequest;
import net.fennora.sytaren.system.view.sub_inter.ILoginView;
import net.fennora.sytaren.utils.L;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class Login360AccountModel {
    public static final String TAG = "Login360AccountModel";
    public Activity mActivity;
    public ILoginView mLoginView;
    public OkHttpClient mHttpClient;

    public Login360AccountModel(Activity baseActivity, ILoginView loginView) {
        mActivity = baseActivity;
        mLoginView = loginView;
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHttpClient = new OkHttpClient();
            }
        });
    }

    public void startLogin() {
    }

    public @Nullable String loadAccessToken() {
        // The token is usable only while the stored expiry, in epoch milliseconds, is not before
        // now. A missing expiry defaults to 0, so an absent entry always yields null.
        SharedPreferences sp = mActivity.getSharedPreferences("account_360", Context.MODE_PRIVATE);
        long expireTime = sp.getLong("expire_360", 0L);
        long now = System.currentTimeMillis();
        if (expireTime < now) {
            return null;
        }
        return sp.getString("access_token_360", null);
    }


    public void on360AccessToken(@Nullable String accessToken) {
        // The token itself is masked in the log; a null token is logged as null and no lookup
        // starts.
        L.i(TAG, String.format("on360AccessToken :%s", accessToken != null ? "***" : null));
        if (accessToken != null) {
            getUserIdAsync(accessToken);
        }
    }


    public void getUserIdAsync(final String access_token) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String url = String.format("https://openapi.360.cn/user/me.json?access_token=%s", access_token);
                Request request = new Request.Builder().url(url).build();
                try {
                    Response response = mHttpClient.newCall(request).execute();
                    String json = null;
                    ResponseBody body = response.body();
                    if (body != null) {
                        json = body.string();
                    }
                    L.i(TAG, "getUserIdAsync "+json);
                    // Any failure here lands in the catch block, which only logs, so the view
                    // receives no request. This includes an empty body that leaves json null and a
                    // missing "id" key.
                    JSONObject jsonObject = new JSONObject(json);
                    String id = jsonObject.getString("id");
                    String nickname = jsonObject.optString("name");
                    String avatar = jsonObject.optString("avatar");
                    // optString gives an empty string for a missing name or avatar, but an empty
                    // id stops the flow before any request is built.
                    if (id == null || id.isEmpty()) {
                        return;
                    }
                    final LoginRequest thirdRequest = new LoginRequest();
                    thirdRequest.setLogin_type("QIHU");
                    thirdRequest.setThird_id(id);
                    thirdRequest.setThird_nick_name(nickname);
                    thirdRequest.setThird_avatar(avatar);
                    // The view is touched only from the UI thread, so the request is posted back
                    // there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI 线程中执行登录逻辑。
                            L.i(TAG, "send login request");
                            mLoginView.setmLoginRequest(thirdRequest);
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, "getUserIdAsync exception "+e.getMessage());
                }
            }
        });
    }


}
