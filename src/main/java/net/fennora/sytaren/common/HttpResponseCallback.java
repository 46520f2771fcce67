/*
 * Callback contract for HTTP results: generic error and success hooks keyed by an int, plus one
 * typed hook per response kind that gets the parsed response together with its raw string.
 */
package net.fennora.sytaren.common;

import net.fennora.sytaren.common.httpapi.response.AcquireRightResponse;
import net.fennora.sytaren.common.httpapi.response.GetDeviceFunctionResponse;
import net.fennora.sytaren.common.httpapi.response.OrderListResponse;

public interface HttpResponseCallback {

    void onError(int which, String msg);
    void onSuccess(int action, String result);
    /**
     * The only hook with a default body, so implementers may leave it out.
     */
    default void onGetDeviceInfo(Object deviceInfoResponse, String resultStr) {}
    void onGetrequestOrderList(OrderListResponse orderListResponse, String resultStr);
    void onGetDeviceFunctions(GetDeviceFunctionResponse getDeviceFunctionResponse, String resultStr);
    void onRequestAcquireRight(AcquireRightResponse getRightResponse, String resultStr);
    void onAcquireRightResponse(AcquireRightResponse getRightResponse, String resultStr);
}
