package net.fennora.sytaren.im;

import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.bean.IRoom;
import net.fennora.sytaren.im.bean.IUser;

/**
 * 对讲事件回调：每个事件默认不处理，使用者只覆写关心的事件
 */
public abstract class SafeImCallback {

    /** 请求发言之前 */
    public void onPreReqSpeak(int type, int priority) {
    }

    /** 请求发言的结果 */
    public void onReqSpeakResp(IResult result, int mode, boolean reserve, String from, String to, int timeout, int priority, int type) {
    }

    /** 停止发言之前 */
    public void onPreStopSpeak() {
    }

    /** 发言被打断 */
    public void onBreakSpeakingNtf(int type, String to, String from) {
    }

    public void onSelfOnline(IResult result, IRoom room, int online) {
    }

    public void onSelfOffline(IResult result, boolean self) {
    }

    public void onCreateRoom(IResult result, IRoom room) {
    }

    public void onLeaveRoom(IResult result, String uid, String name) {
    }

    /** 房间成员开始发言 */
    public void onMemberStartSpeak(IUser user) {
    }

    /** 邀请用户进房间的结果 */
    public void onInviteUsers(IResult result) {
    }
}
