/*
 * Immutable request body holding the single user id whose settings are fetched.
 */
package com.mideto.group.bean.http;

public final class GetUserSettingRequest {
    public final int userId;
    public GetUserSettingRequest(int userId) {
        this.userId = userId;
    }


    public final int getUserId () {
        return this.userId;
    }
}
