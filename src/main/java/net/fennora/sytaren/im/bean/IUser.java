package net.fennora.sytaren.im.bean;

/**
 * 对讲房间中的成员
 */
public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatar();

    /** 是否房主 */
    boolean isOwner();

    /** 成员等级，附近的人按它排序 */
    int getLevel();
}
