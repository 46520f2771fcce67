package net.fennora.sytaren.common.httpapi.response;

/**
 * The user's saved places as the server returns them.
 */
public class UserFavoritesEntity extends BaseResponse {
}
