package net.fennora.sytaren.common.httpapi.response;

/**
 * Answer to a profile edit.
 */
public class EditUserInfoResponse extends BaseResponse {
}
