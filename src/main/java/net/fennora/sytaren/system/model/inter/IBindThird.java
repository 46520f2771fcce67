package net.fennora.sytaren.system.model.inter;

import io.reactivex.rxjava3.core.Observable;
import net.fennora.sytaren.common.httpapi.request.BindThirdRequest;
import net.fennora.sytaren.common.httpapi.response.BindThirdResponse;

public interface IBindThird {
    Observable<BindThirdResponse> getHttpResponse(Integer type, BindThirdRequest request);
}
