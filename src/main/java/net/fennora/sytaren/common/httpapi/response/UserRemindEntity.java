package net.fennora.sytaren.common.httpapi.response;

/**
 * The user's reminders as the server returns them.
 */
public class UserRemindEntity extends BaseResponse {
}
