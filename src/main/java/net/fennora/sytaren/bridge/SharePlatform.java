package net.fennora.sytaren.bridge;

/**
 * The platforms an account can sign in with or bind.
 */
public enum SharePlatform {
    WEIXIN,
    QQ;

    /** The platform's name as the server's login and bind apis take it. */
    public String typeName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
