package net.fennora.sytaren.bridge;

/**
 * The platforms an account can sign in with or bind.
 */
public enum SharePlatform {
    WEIXIN,
    QQ
}
