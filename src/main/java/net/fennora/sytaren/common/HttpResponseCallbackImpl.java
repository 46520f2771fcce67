/*
 * Abstract adapter that gives every abstract method of HttpResponseCallback an empty body, so a
 * caller can subclass it and override only the results it handles; onGetDeviceInfo keeps the
 * interface's own empty default.
 */
package net.fennora.sytaren.common;

import net.fennora.sytaren.common.httpapi.response.AcquireRightResponse;
import net.fennora.sytaren.common.httpapi.response.GetDeviceFunctionResponse;
import net.fennora.sytaren.common.httpapi.response.OrderListResponse;

@SuppressWarnings("unused")
public abstract class HttpResponseCallbackImpl implements HttpResponseCallback {

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    @Override
    public void onError(int which, String msg) {

    }

    @Override
    public void onSuccess(int action, String result) {

    }

    @Override
    public void onGetrequestOrderList(OrderListResponse orderListResponse, String resultStr) {

    }

    @Override
    public void onGetDeviceFunctions(GetDeviceFunctionResponse getDeviceFunctionResponse, String resultStr) {

    }

    @Override
    public void onRequestAcquireRight(AcquireRightResponse getRightResponse, String resultStr) {

    }

    @Override
    public void onAcquireRightResponse(AcquireRightResponse getRightResponse, String resultStr) {

    }

}
