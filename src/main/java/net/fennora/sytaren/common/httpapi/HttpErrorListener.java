package net.fennora.sytaren.common.httpapi;

/**
 * Told of every answer whose code is not 0.
 */
public interface HttpErrorListener {
    void onResponseError(String url, int code, String message);
}
