package net.fennora.sytaren.common.httpapi.request;

import java.io.Serializable;

/**
 * Base of the request bodies; HttpApiBase sends them as JSON under "context".
 */
public class BaseRequest implements Serializable {
}
