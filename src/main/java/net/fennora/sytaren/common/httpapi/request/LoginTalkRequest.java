package net.fennora.sytaren.common.httpapi.request;

/**
 * The login request of SDK builds.
 */
public class LoginTalkRequest extends LoginRequest {
}
