package net.fennora.sytaren.common.httpapi.response;

/**
 * Answer to a verification-code request.
 */
public class SmsResponse extends BaseResponse {
}
