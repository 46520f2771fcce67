package net.fennora.sytaren.common.httpapi.response;

/**
 * An answer that carries nothing but its code.
 */
public class CommonResponse extends BaseResponse {
}
