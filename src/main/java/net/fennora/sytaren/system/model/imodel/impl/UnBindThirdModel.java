/*
 * Wraps one ReleaseThird HTTP POST in a cold Observable that emits a single CommonResponse and
 * completes, or else signals the failure as an error. Nothing is sent until someone subscribes,
 * and each subscription builds and posts a new request. The subscribe body runs on a new thread,
 * and observeOn delivers the results to the Android main thread.
 */
package net.fennora.sytaren.system.model.imodel.impl;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.ReleaseThird;
import net.fennora.sytaren.common.httpapi.request.ReleaseThirdReqeust;
import net.fennora.sytaren.common.httpapi.response.CommonResponse;
import net.fennora.sytaren.system.model.inter.IUnBindThirdModel;

public class UnBindThirdModel implements IUnBindThirdModel {
    @Override
    public Observable<CommonResponse> getUnBindThirdResponse(ReleaseThirdReqeust request) {
        // Schedulers.newThread starts a separate thread for each subscription rather than reusing
        // a pool.
        Scheduler scheduler = Schedulers.newThread();
        return Observable.create((ObservableOnSubscribe<CommonResponse>) subscriber -> {
            // Skips the request if the subscriber was disposed before this body ran.
            if (!subscriber.isDisposed()) {
                HttpApiBase<ReleaseThirdReqeust, CommonResponse> httpApi = new ReleaseThird();
                httpApi.setBody(request);
                httpApi.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse bindThirdResponse, String s) {
                        CommonResponse responseObj = bindThirdResponse;
                        // A null body is replaced with an empty CommonResponse, because RxJava 3
                        // rejects null passed to onNext.
                        if (bindThirdResponse == null) {
                            responseObj = new CommonResponse();
                        }
                        subscriber.onNext(responseObj);
                        subscriber.onComplete();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        // Failures arrive as onError with no onNext, so subscribers must handle
                        // the error path.
                        subscriber.onError(throwable);
                    }
                });
                // The listener above must be attached before posting, because it alone turns the
                // reply into subscriber events.
                httpApi.post();
            }
        }).subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
    }
}
