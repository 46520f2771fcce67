/*
 * Drives the login screen's network and persistence work as RxJava Observables. It sends an SMS
 * code, logs in with an account or SDK request, turns a social platform's result map into a
 * LoginRequest, and saves a successful login response into local account storage. Each network or
 * save operation runs on a new thread per subscription and delivers on the Android main thread.
 * The two login calls share the mIsRequesting flag and an optional ICounterListener, which is told
 * to resume when either login fails. getCountDown supplies a once-per-second tick.
 */
package net.fennora.sytaren.system.model.imodel.impl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.amap3d.database.FootMarkUiHelper;
import net.fennora.sytaren.bridge.HttpSyncBridge;
import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.Login;
import net.fennora.sytaren.common.httpapi.api.LoginOnSdk;
import net.fennora.sytaren.common.httpapi.api.SendSmsPassrod;
import net.fennora.sytaren.common.httpapi.model.UserDestinationsEntity;
import net.fennora.sytaren.common.httpapi.model.UserSettingsEntity;
import net.fennora.sytaren.common.httpapi.request.LoginRequest;
import net.fennora.sytaren.common.httpapi.request.LoginResponseUser;
import net.fennora.sytaren.common.httpapi.request.LoginTalkRequest;
import net.fennora.sytaren.common.httpapi.request.SmsRequest;
import net.fennora.sytaren.common.httpapi.response.LoginResponse;
import net.fennora.sytaren.common.httpapi.response.LoginResponseOnSdk;
import net.fennora.sytaren.common.httpapi.response.SmsResponse;
import net.fennora.sytaren.common.httpapi.response.UserFavoritesEntity;
import net.fennora.sytaren.common.httpapi.response.UserInfoEntity;
import net.fennora.sytaren.common.httpapi.response.UserRemindEntity;
import net.fennora.sytaren.system.model.imodel.ILoginFragmentModel;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class LoginFragmentModel implements ILoginFragmentModel {
    /**
     * Used only to look up the stored token, which decides whether a login call does anything.
     */
    public final Context baseActivity;
    /**
     * True from just before a login request is posted until its response arrives. On success it is
     * cleared only if the subscriber is still active.
     */
    public boolean mIsRequesting;
    public static final String TAG = "LoginFragmentModel";
    /**
     * Optional; when null, login failures notify no counter.
     */
    public ICounterListener mICounterListener;

    public LoginFragmentModel(Context baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setICounterListener(ICounterListener iCounterListener) {
        mICounterListener = iCounterListener;
    }

    @Override
    public Observable<SmsResponse> getSmsResponse(final SmsRequest request) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableEmitter<SmsResponse> subscriber)->{
            HttpApiBase<SmsRequest, SmsResponse> post = new SendSmsPassrod();
            post.setBody(request);
            post.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<SmsResponse>() {

                @Override
                public void onSuccess(SmsResponse data, String json) {
                    // A result arriving after disposal is dropped.
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext(data);
                        subscriber.onComplete();
                    }
                }

                @Override
                public void onFailure(Throwable e, String json) {
                    L.d(TAG, "onFailure : " + json);
                    subscriber.onError(e);
                }

            });
            post.post();
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LoginResponseOnSdk> getLoginResponseOnSdk(LoginTalkRequest request) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableEmitter<LoginResponseOnSdk> subscriber)->{
            // If a token is already stored, the emitter returns without emitting, erroring or
            // completing. Subscribers then receive no signal at all, and no request is sent.
            if (!TextUtils.isEmpty(Accounts.getToken(baseActivity))) {
                return;
            }
            L.p(TAG, "getLoginResponse");
            HttpApiBase<LoginTalkRequest, LoginResponseOnSdk> post = new LoginOnSdk();
            L.d(TAG, "login send request:" + request.toString());
            mIsRequesting = true;
            post.setBody(request);
            post.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<LoginResponseOnSdk>() {

                @Override
                public void onSuccess(LoginResponseOnSdk data, String json) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext(data);
                        subscriber.onComplete();
                        mIsRequesting = false;
                    }
                }

                @Override
                public void onFailure(Throwable e, String json) {
                    // On failure the listener's counter is resumed and the flag is cleared
                    // regardless of disposal.
                    subscriber.onError(e);
                    if (mICounterListener != null) {
                        mICounterListener.resumeCounter();
                    }
                    mIsRequesting = false;
                }

            });
            post.post();
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LoginRequest> onComplete(@NonNull SharePlatform platform, int i, @Nullable Map<String, String> map) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableEmitter<LoginRequest> subscriber)->{
            if (!subscriber.isDisposed()) {
                // Each LoginRequest field is taken from a fixed map key: uid, unionid, name,
                // gender and iconurl. Absent keys give null fields.
                if (map != null) {
                    LoginRequest request = new LoginRequest();
                    request.setLogin_type(platform.typeName());
                    request.setThird_id(map.get("uid"));
                    request.setUnion_id(map.get("unionid"));
                    request.setThird_nick_name(map.get("name"));
                    request.setThird_gender(map.get("gender"));
                    request.setThird_avatar(map.get("iconurl"));
                    subscriber.onNext(request);
                    subscriber.onComplete();
                } else {
                    // A null map becomes an error rather than an empty request.
                    subscriber.onError(new IllegalStateException("platform returned no data map"));
                }


            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LoginResponse> getLoginResponse(@NonNull LoginRequest request) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableEmitter<LoginResponse> subscriber)->{
            // Same rule as the SDK login: with a token already stored, nothing is emitted or sent.
            if (!TextUtils.isEmpty(Accounts.getToken(baseActivity))) {
                return;
            }
            L.p(TAG, "getLoginResponse");
            HttpApiBase<LoginRequest, LoginResponse> post = new Login();
            // Data saved while logged out is attached so the server receives it with the login.
            // Each list is set only when it is non-null and non-empty, so an empty list leaves the
            // request field untouched.
            List<UserSettingsEntity> settings = HttpSyncBridge.getImpl().getNoLoginWaitSyncUserSettings();
            if (settings != null && !settings.isEmpty()) {
                request.setUser_settings(settings);
            }
            List<UserDestinationsEntity> destinations = HttpSyncBridge.getImpl().getNoLoginWaitSyncUserDestinations();
            if (destinations != null && !destinations.isEmpty()) {
                request.setUser_destinations(destinations);
            }
            List<UserRemindEntity> reminds = HttpSyncBridge.getImpl().getNoLoginWaitSyncUserRemind();
            if (reminds != null && !reminds.isEmpty()) {
                request.setUser_remind(reminds);
            }
            List<UserFavoritesEntity> favorites = HttpSyncBridge.getImpl().getNoLoginWaitSyncUserFavorites();
            if (favorites != null && !favorites.isEmpty()) {
                request.setUser_favorites(favorites);
            }
            L.d(TAG, "login send request:" + request.toString());
            mIsRequesting = true;
            post.setBody(request);
            post.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<LoginResponse>() {

                @Override
                public void onSuccess(LoginResponse data, String json) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onNext(data);
                        subscriber.onComplete();
                        mIsRequesting = false;
                    }
                }

                @Override
                public void onFailure(Throwable e, String json) {
                    subscriber.onError(e);
                    if (mICounterListener != null) {
                        mICounterListener.resumeCounter();
                    }
                    mIsRequesting = false;
                }

            });
            post.post();
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean isRequesting() {
        return mIsRequesting;
    }

    @Override
    public Observable<Long> getCountDown() {
        // Emits 0, 1, 2 and so on, one per second, starting one second after subscription. It
        // never completes, so the caller must dispose it or limit it with take.
        return  Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<Boolean> saveLoginResponse(@NonNull LoginResponse response) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableEmitter<Boolean> subscriber)->{
            // If already disposed, it emits false and then completes; RxJava drops both because
            // the subscriber is gone.
            if (subscriber.isDisposed()) {
                subscriber.onNext(false);
            } else {
                Application application = MainApplication.getInstance();
                // Footmark fields are reset before saveFootMarkDistance runs, so the distance from
                // this response is written after the reset.
                FootMarkUiHelper.resetAllField();
                // Once this token is stored, later login calls in this class return without
                // sending.
                Accounts.setToken(application, response.getToken());
                HttpSyncBridge.getImpl().saveLoginSuccessData(response);
                SpUtil.put(application, "sign", response.getSign_in());
                UserInfoEntity userInfo = response.getUser_info();
                if (userInfo != null) {
                    Accounts.saveUserInfo(userInfo);
                }
                // Called even when userInfo is null; the method checks for that itself.
                saveFootMarkDistance(userInfo);
                //存储第三方信息
                Accounts.saveUserThirdPartyInfo(response.getUser_third_party_info());
                subscriber.onNext(true);
            }
            subscriber.onComplete();
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> saveLoginResponseOnSdk(LoginResponseOnSdk response) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableEmitter<Boolean> subscriber)->{
            if (subscriber.isDisposed()) {
                subscriber.onNext(false);
            } else {
                Application application = MainApplication.getInstance();
                FootMarkUiHelper.resetAllField();
                String token = response.getToken();
                // Only whether the token is empty is logged, never its value.
                L.d(TAG, "login return token : " + (TextUtils.isEmpty(token) ? "empty" : "***"));
                if (response.getUser() != null) {
                    // The user id comes from the SDK response's user object and is stored only
                    // when that object exists.
                    Accounts.putUserId(application, response.getUser().getUser_id());
                }
                Accounts.setToken(application, token);
                HttpSyncBridge.getImpl().saveLoginSuccessDataOnSdk(response);
                LoginResponseUser userInfo = response.getUser();
                if (userInfo != null) {
                    Accounts.saveUserInfo(userInfo);
                }
                Accounts.saveUserThirdPartyInfo(null);
                subscriber.onNext(true);
            }
            subscriber.onComplete();
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }

    public final void saveFootMarkDistance(@Nullable UserInfoEntity userInfo) {
        // For example, a total distance of "12.5" sets totalNavigationDistance to 12.5f. "abc" is
        // logged as a parse error and leaves the previous value, and a null user or empty text
        // changes nothing.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getTotal_distance())) {
            try {
                FootMarkUiHelper.totalNavigationDistance = Float.parseFloat(userInfo.getTotal_distance());
            } catch (NumberFormatException e) {
                L.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Both login calls invoke resumeCounter when their request fails.
     */
    public interface ICounterListener {
        void resumeCounter();
    }
}
