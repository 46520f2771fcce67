package net.fennora.sytaren.common.entity;

/**
 * The user a motorbike map licence is bound to.
 */
public class EcMotoAuthUser {
    private String userId;
    private String nickName;

    public EcMotoAuthUser(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
