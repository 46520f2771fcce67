package net.fennora.sytaren.common.httpapi.response;

public class SignInResponse extends BaseResponse {
    private String sign_in;
    private UserInfoEntity user_info;
    private UserRewardInfoEntity user_reward_info;

    public String getSign_in() {
        return sign_in;
    }

    public UserInfoEntity getUser_info() {
        return user_info;
    }

    public UserRewardInfoEntity getUser_reward_info() {
        return user_reward_info;
    }

    @Override
    public String toString() {
        return "SignInResponse{sign_in=" + sign_in + ", user_info=" + user_info + "}";
    }
}
