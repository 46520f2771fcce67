/*
 * Reacts to talkie IM events for the virtual home map. Speak-request results and stop notices
 * drive MirrorTalkiePopup and toasts. Room join, create, leave and offline events update
 * currentRoom and report a team-up flag to the car. currentRoom is seeded from ImDispatcher when
 * the instance is created and then follows these callbacks. Stopping speech may start the voice
 * helper task when the car connection reports no microphone support.
 */
package net.fennora.sytaren.view;

import android.app.Application;
import android.text.TextUtils;

import net.fennora.sytaren.bridge.EngineBridge;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.bean.IRoom;
import net.fennora.sytaren.im.view.MirrorTalkiePopup;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_TALK_TEAM_UP_STATUS;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.task.VoiceHelperTask;
import net.fennora.sytaren.speech.utils.ScoStateManager;
import net.fennora.sytaren.utils.L;

/**
 *  实现主页导航地图所有需要处理的im回调的类
 */

public class VirtualMapImCallback extends SafeImCallback {

    public IRoom currentRoom = ImDispatcher.get().getCurrentRoom();

    public final void syncTeamUpStatus(boolean isTeamUp) {
        String talkieProject = KeyConfig.sdkConfig().getTalkieProject();
        // Skips only when no talkie project is configured and talkie support is also off; either
        // one alone is enough to send the status.
        if (TextUtils.isEmpty(talkieProject) && !KeyConfig.get().supportTalkie()) {
            return;
        }
        L.d("VirtualMapImCallback", "currentRoom = " + currentRoom);
        Application context = MainApplication.getInstance();
        ECP_P2C_TALK_TEAM_UP_STATUS status = new ECP_P2C_TALK_TEAM_UP_STATUS(context);
        // true maps to status 1 and false to 0 in the car command.
        status.setStatus(isTeamUp?1:0);
        PXCService.getInstance(context).getPXCForCar().addSendCmdIfConnected(status);
    }

    /**
     * 请求发言后的反馈
     */
    @Override
    public void onPreReqSpeak(int speaker, int type) {
        L.d("VirtualMapImCallback", "onPreReqSpeak");
        MirrorTalkiePopup.showRequestingOnVirtualMap();
    }

    /***
     * 请求发言后的结果回调
     */
    @Override
    public void onReqSpeakResp(IResult result, int serialNum, boolean allowed, String avatar, String name, int weight, int role, int index) {
        L.d("VirtualMapImCallback", "onReqSpeakResp code = " + result);
        if (result.isOk()) {
            // The countdown popup is not shown at once; it is handed to ScoStateManager to run.
            ScoStateManager.getInstance().runAfterScoState(() ->
                    MirrorTalkiePopup.showCountdownOnVirtualMap(avatar, name, serialNum));
        } else {
            int errCode = result.errCode;
            // -52 shows a muted toast and still falls through to the error popup; -34 shows the
            // no-permission toast and returns without the popup; any other code shows only the
            // popup.
            if (errCode == -52) {
                MToast.show("你已被禁言");
            } else if (errCode == -34) {
                MToast.show(R.string.no_has_speak_permission);
                return;
            }

            MirrorTalkiePopup.showRequestErrorOnVirtualMap(avatar, name);
        }
    }

    /***
     * 停止抢占麦的回调
     */
    @Override
    public void onPreStopSpeak() {
        L.d("VirtualMapImCallback", "onPreStopSpeak ");
        Application context = MainApplication.getInstance();
        if (MirrorTalkiePopup.isTalkingPopupShowingOnVirtualMap()) {
            MirrorTalkiePopup.destroy();
        }

        boolean wakeup = EngineBridge.getImpl().supportSpeechWakeup();
        PXCForCar manager = PXCService.getInstance(context).getPXCForCar();
        // The voice helper task starts only while the car link is connecting, speech wakeup is
        // supported and the car reports no microphone.
        if (manager.isConnecting() && wakeup && !manager.isSupportMic()) {
            VoiceHelperTask.getInstance(false).execute(true, false);
        }
    }

    /**
     * 获取到自己的在线信息
     *
     * @param result     请求结果
     */
    @Override
    public void onSelfOnline(IResult result, IRoom selfOnline, int online) {
        currentRoom = selfOnline;
        syncTeamUpStatus(true);
    }

    /**
     * 自己离线
     */
    @Override
    public void onSelfOffline(IResult result, boolean self) {
        currentRoom = null;
        syncTeamUpStatus(false);
    }

    /***
     * 创建房间
     */
    @Override
    public void onCreateRoom(IResult result, IRoom room) {
        // Only this room callback calls super, so any base-class handling of room creation runs
        // before currentRoom changes.
        super.onCreateRoom(result, room);
        currentRoom = room;
        syncTeamUpStatus(true);
    }

    @Override
    public void onLeaveRoom(IResult result, String leaveUid, String leaveName) {
        currentRoom = null;
        syncTeamUpStatus(false);
    }

    @Override
    public void onBreakSpeakingNtf(int role, String uid, String name) {
        // Reuses the stop-speak path to close the talking popup and possibly start the voice
        // helper; role 2 also adds a toast.
        onPreStopSpeak();
        if (role == 2) {
            MToast.showOnVirtualMap(R.string.on_break_speaking);
        }
    }
}
