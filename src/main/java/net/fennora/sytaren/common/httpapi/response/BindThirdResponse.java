package net.fennora.sytaren.common.httpapi.response;

/**
 * A binding's answer: the profile, the reward and the bound accounts.
 */
public class BindThirdResponse extends BaseResponse {
    private UserInfoEntity user_info;
    private UserRewardInfoEntity user_reward_info;
    private Object user_third_party_info;

    public UserInfoEntity getUser_info() {
        return user_info;
    }

    public UserRewardInfoEntity getUser_reward_info() {
        return user_reward_info;
    }

    public Object getUser_third_party_info() {
        return user_third_party_info;
    }
}
