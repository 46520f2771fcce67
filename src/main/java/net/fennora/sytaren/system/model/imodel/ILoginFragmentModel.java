package net.fennora.sytaren.system.model.imodel;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.httpapi.request.LoginRequest;
import net.fennora.sytaren.common.httpapi.request.LoginTalkRequest;
import net.fennora.sytaren.common.httpapi.request.SmsRequest;
import net.fennora.sytaren.common.httpapi.response.LoginResponse;
import net.fennora.sytaren.common.httpapi.response.LoginResponseOnSdk;
import net.fennora.sytaren.common.httpapi.response.SmsResponse;

public interface ILoginFragmentModel {
    Observable<SmsResponse> getSmsResponse(SmsRequest request);

    Observable<LoginResponseOnSdk> getLoginResponseOnSdk(LoginTalkRequest request);

    Observable<LoginRequest> onComplete(SharePlatform platform, int i, Map<String, String> map);

    Observable<LoginResponse> getLoginResponse(LoginRequest request);

    boolean isRequesting();

    Observable<Long> getCountDown();

    Observable<Boolean> saveLoginResponse(LoginResponse response);

    Observable<Boolean> saveLoginResponseOnSdk(LoginResponseOnSdk response);
}
