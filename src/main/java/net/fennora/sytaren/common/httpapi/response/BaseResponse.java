package net.fennora.sytaren.common.httpapi.response;

import java.io.Serializable;

/**
 * Base of the answers' "context" objects.
 */
public class BaseResponse implements Serializable {
}
