package net.fennora.sytaren.common.httpapi.request;

/**
 * Request type of the PSN activation api classes; their bodies are the action requests
 * (LoginconnActivityRequest, ActivateEquityRequest, RecordOrderRequest) they set themselves.
 */
public class PsnFennoraActiveRequest {
}
