/*
 * Reasons a projection is stopped: a control or data timeout, an unsupported command, or a codec
 * setup failure.
 */
package net.fennora.sytaren.common.base;

public enum ProjectionStopReason {
    TIMEOUT_CONTROL,
    TIMEOUT_DATA,
    UN_SUPPORT_COMMAND,
    MEDIA_CODEC_INIT_ERROR
}
