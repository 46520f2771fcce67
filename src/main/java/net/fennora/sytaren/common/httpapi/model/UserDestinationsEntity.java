package net.fennora.sytaren.common.httpapi.model;

/**
 * The user's destinations as sent at login.
 */
public class UserDestinationsEntity implements java.io.Serializable {
}
