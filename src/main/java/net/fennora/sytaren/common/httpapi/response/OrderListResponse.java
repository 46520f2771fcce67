package net.fennora.sytaren.common.httpapi.response;

/**
 * The PSN order list, as the httpapi classes name view.response.OrderListResponse.
 */
public class OrderListResponse extends net.fennora.sytaren.view.response.OrderListResponse {
}
