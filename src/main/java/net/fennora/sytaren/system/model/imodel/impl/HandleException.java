package net.fennora.sytaren.system.model.imodel.impl;

/**
 * Marks which answer type a presenter's request errors belong to; the presenter reads the
 * server's code from the HttpApiBase.JsonHttpResponseException itself.
 */
public class HandleException<T> {
}
