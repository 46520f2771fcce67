package net.fennora.sytaren.system.model.imodel.impl;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.MessageCenterDetailHttp;
import net.fennora.sytaren.common.httpapi.api.MessageCenterNotReadlHttp;
import net.fennora.sytaren.common.httpapi.request.MessageCenterNotReadRequest;
import net.fennora.sytaren.common.httpapi.request.MessageCenterRequest;
import net.fennora.sytaren.common.httpapi.response.MessageCenterNotReadResponse;
import net.fennora.sytaren.common.httpapi.response.MessageCenterResponse;
import net.fennora.sytaren.system.dao.MessageCenterConstant;
import net.fennora.sytaren.system.model.imodel.IMessageModel;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Builds cold observables for the message list and the unread count. No request is sent until a
 * subscriber arrives, and every subscription sends a new request.
 */
public class MessageCenterModel implements IMessageModel {

    public static final String TAG = "MessageCenterModel";

    @Override
    public Observable<MessageCenterResponse> getMessageCenterResponse(final int page) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableOnSubscribe<MessageCenterResponse>) subscriber -> {
            // If the subscriber is already disposed, the request is skipped, so no network call is
            // made after cancellation.
            if (!subscriber.isDisposed()) {
                // With no open network the stream fails at once with ConnectException and nothing
                // is posted.
                if (NetUtils.isOpenNetWork(MainApplication.getInstance())) {
                    MessageCenterRequest request = new MessageCenterRequest();
                    request.setPage(page);
                    // The page size is fixed at 20 items. The page number is sent exactly as the
                    // caller passes it.
                    request.setSize(20);
                    request.setType(MessageCenterConstant.MESSAGE_CENTER_TYPE);

                    HttpApiBase<MessageCenterRequest, MessageCenterResponse> httpApi = new MessageCenterDetailHttp();
                    httpApi.setBody(request);
                    httpApi.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<MessageCenterResponse>() {
                        @Override
                        public void onSuccess(MessageCenterResponse messageCenterResponse, String s) {
                            // Emits exactly one response and then completes, so subscribers see a
                            // single-value stream.
                            subscriber.onNext(messageCenterResponse);
                            subscriber.onComplete();
                        }

                        @Override
                        public void onFailure(@NonNull Throwable throwable, String s) {
                            // The error is signalled first, so the two log lines run after the
                            // stream has already terminated.
                            subscriber.onError(throwable);
                            L.d(TAG, "throwable : " + throwable.getMessage());
                            L.d(TAG, "onFailure : " + s);
                        }
                    });
                    httpApi.post();
                } else {
                    subscriber.onError(new ConnectException());
                }
            }
        }).subscribeOn(Schedulers.newThread()).subscribeOn(scheduler);
    }

    @Override
    public Observable<MessageCenterNotReadResponse> getMessageCenterNumResponse(final long lastNewsId) {
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableOnSubscribe<MessageCenterNotReadResponse>) subscriber -> {
            if (!subscriber.isDisposed()) {
                if (NetUtils.isOpenNetWork(MainApplication.getInstance())) {
                    MessageCenterNotReadRequest request = new MessageCenterNotReadRequest();
                    request.setType(MessageCenterConstant.MESSAGE_CENTER_TYPE);
                    request.setLastNewsId(lastNewsId);
                    // Falls back to 0 when no pull time has been stored. The value is sent as a
                    // decimal string, so 0 goes out as "0".
                    long lastPullTime = SpUtil.getLong(MainApplication.getInstance(), "last_pull_message_time", 0L);
                    request.setLastCheckTime(String.valueOf(lastPullTime));

                    HttpApiBase<MessageCenterNotReadRequest, MessageCenterNotReadResponse> httpApi = new MessageCenterNotReadlHttp();
                    httpApi.setBody(request);
                    httpApi.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<MessageCenterNotReadResponse>() {
                        @Override
                        public void onSuccess(MessageCenterNotReadResponse messageCenterNotReadResponse, String s) {
                            if(subscriber != null) {
                                subscriber.onNext(messageCenterNotReadResponse);
                                subscriber.onComplete();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Throwable throwable, String s) {
                            if(subscriber != null) {
                                subscriber.onError(null);
                                L.d(TAG, "throwable : " + throwable.getMessage());
                                L.d(TAG, "onFailure : " + s);
                            }
                        }
                    });
                    httpApi.post();
                } else {
                    subscriber.onError(new ConnectException());
                }
            }
        }).subscribeOn(Schedulers.newThread()).subscribeOn(scheduler);
    }
}
