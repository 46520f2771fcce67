package net.fennora.sytaren.group.intercom;

/**
 * 车队SDK的腾讯云事件回调，与 TrtcCallbackInterface 收到同样的通知
 */
public interface GroupTrTcCallbackInterface extends TrtcCallbackInterface {
}
