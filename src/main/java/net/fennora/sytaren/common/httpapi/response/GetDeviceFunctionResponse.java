package net.fennora.sytaren.common.httpapi.response;

import net.fennora.sytaren.view.response.EcGetDeviceFunctionResponse;

/**
 * The PSN device-function list, as the httpapi classes name EcGetDeviceFunctionResponse.
 */
public class GetDeviceFunctionResponse extends EcGetDeviceFunctionResponse {
}
