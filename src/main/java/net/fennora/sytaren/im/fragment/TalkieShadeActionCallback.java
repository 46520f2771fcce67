package net.fennora.sytaren.im.fragment;

/**
 * 对讲遮罩层的动作回调
 */
public interface TalkieShadeActionCallback {
}
