package net.fennora.sytaren.common.httpapi.model;

/**
 * The user's settings as sent at login.
 */
public class UserSettingsEntity implements java.io.Serializable {
}
