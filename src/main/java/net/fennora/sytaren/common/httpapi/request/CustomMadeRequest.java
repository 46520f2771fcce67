package net.fennora.sytaren.common.httpapi.request;

/**
 * Asks for the channel's customisation.
 */
public class CustomMadeRequest extends BaseRequest {
}
