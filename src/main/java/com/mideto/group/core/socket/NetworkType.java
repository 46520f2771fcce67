/*
 * Lists three network types: NULL, WIFI and MOBILE.
 */
package com.mideto.group.core.socket;

public enum  NetworkType {
    NULL,WIFI,MOBILE;
}
