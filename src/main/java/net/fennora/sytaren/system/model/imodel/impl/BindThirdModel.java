/*
 * Wraps the bind-third-party HTTP call in an RxJava Observable. On success it stores the returned
 * user, third-party and reward data locally before emitting the response. Before the stored
 * profile is overwritten, the old nickname, avatar and gender are compared with the server's
 * values, and a change notification goes out for each one that differs. Subscription runs the call
 * on a fresh thread, and results reach subscribers on the Android main thread.
 */
package net.fennora.sytaren.system.model.imodel.impl;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.BindThird;
import net.fennora.sytaren.common.httpapi.request.BindThirdRequest;
import net.fennora.sytaren.common.httpapi.response.BindThirdResponse;
import net.fennora.sytaren.common.httpapi.response.UserInfoEntity;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.system.model.inter.IBindThird;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.SpUtil;

public class BindThirdModel implements IBindThird {


    @Override
    public Observable<BindThirdResponse> getHttpResponse(final Integer type, final BindThirdRequest request) {
        // Schedulers.newThread() starts a new thread for each subscription, so concurrent binds do
        // not share a worker.
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableEmitter<BindThirdResponse> subscriber) -> {
            // Nothing is sent if the subscriber was disposed before the emitter body ran.
            if (!subscriber.isDisposed()) {
                HttpApiBase<BindThirdRequest, BindThirdResponse> post = new BindThird(type);
                post.setBody(request);
                post.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<BindThirdResponse>() {

                    @Override
                    public void onSuccess(@NonNull BindThirdResponse response, String json) {
                        UserInfoEntity user_info = response.getUser_info();
                        // Previous values are read before Accounts.saveUserInfo runs, with an
                        // empty string as default. If nothing was stored and the server sends
                        // "Tom", "".equals("Tom") is false and a nickname change is announced.
                        String nickName = SpUtil.getString(MainApplication.getInstance(), "nick_name", "");
                        String avatar = SpUtil.getString(MainApplication.getInstance(), "avatar", "");
                        String gender = SpUtil.getString(MainApplication.getInstance(), "gender", "");
                        Accounts.saveUserInfo(user_info);
                        // A null user_info skips all change notifications, but third-party and
                        // reward info are still saved and the response is still emitted.
                        if (user_info != null) {
                            if (!nickName.equals(user_info.getNick_name())) {
                                PersonalInfoChangeManager.get().notifyChange(1);
                            }
                            if (!avatar.equals(user_info.getUser_avatar())) {
                                PersonalInfoChangeManager.get().notifyChange(0);
                            }
                            if (!gender.equals(user_info.getGender()) ) {
                                PersonalInfoChangeManager.get().notifyChange(6);
                            }
                        }
                        Accounts.saveUserThirdPartyInfo(response.getUser_third_party_info());
                        Accounts.saveUserRewardInfo(response.getUser_reward_info(), 5);
                        subscriber.onNext(response);
                        subscriber.onComplete();
                    }

                    @Override
                    public void onFailure(Throwable e, String message) {
                        // Errors are forwarded only while subscribed, so a disposed stream is not
                        // signalled.
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(e);
                        }
                    }

                });
                post.post();
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }
}
