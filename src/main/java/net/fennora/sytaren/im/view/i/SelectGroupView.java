package net.fennora.sytaren.im.view.i;

/**
 * 选择车队（邀请）页面
 */
public interface SelectGroupView {
    /** 邀请已发出 */
    void onInviteUserSuccess();
}
