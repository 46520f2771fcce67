package net.fennora.sytaren.common.httpapi.response;

/**
 * What a rewarded action changed: the user's standing after it.
 */
public class UserRewardInfoEntity extends BaseResponse {
    private AfterEntity after;

    public AfterEntity getAfter() {
        return after;
    }
}
