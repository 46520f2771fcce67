package net.fennora.sytaren.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mideto.group.GroupManager;
import com.mideto.group.GroupOption;
import com.mideto.group.GroupTestSupport;
import com.mideto.group.GroupTestSupport.Result;
import com.mideto.group.bean.JoinType;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.LoginRequest;
import com.mideto.group.bean.http.LoginResponse;
import com.mideto.group.bean.http.LoginUser;
import com.mideto.group.bean.socket.GroupConnectResponse;
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.TalkSdkBrige;
import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.group.GroupManagerBridge;
import net.fennora.sytaren.group.intercom.GroupTrTcCallbackInterface;
import net.fennora.sytaren.http.EcHttpSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Push-to-talk in a riding group: with the group SDK started, a talk request opens the group's audio and the talk bridge follows it. */
@RunWith(RobolectricTestRunner.class)
public class GroupTalkTest {

    private GroupServer server;

    @After
    public void tearDown() {
        GroupManager.INSTANCE.clearGroupTrTcCallbackInterface();
        GroupManager.INSTANCE.release();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void talkReachesTheGroupAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        EcManager.getEcGroups().init(new GroupOption(app, server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0));

        // Offline (no room entered yet) a talk request is refused and the microphone stays shut.
        List<Boolean> mic = new ArrayList<>();
        GroupManager.INSTANCE.initIntercom(app, 1400000001, "secret");
        GroupManager.INSTANCE.addGroupTrTcCallbackInterface(new GroupTrTcCallbackInterface() {
            @Override public void setVolume(int volume) { }
            @Override public void isMute(boolean isMute) { }
            @Override public void isOpenMic(boolean isOpenMic) { mic.add(isOpenMic); }
            @Override public void isEnterRoom(boolean isEnterRoom) { }
        });
        ImDispatcher.get().reqSpeak(2);
        assertTrue(TalkSdkBrige.get().isIdle());
        assertTrue(mic.isEmpty());

        Result<LoginResponse> login = new Result<>();
        GroupManager.INSTANCE.login(new LoginRequest(new LoginUser("alice", "alice", ""), ""), login);
        GroupManager.INSTANCE.setLoginResponse(login.ok());
        Result<GroupCreateResponse> created = new Result<>();
        GroupManagerBridge.getInstance().groupCreate(new GroupCreateRequest("Ride", JoinType.ALLIN, ""), created);
        long roomId = created.ok().getRoom().getRoomId();
        GroupInfoController.get().setRoomId(roomId);
        Result<GroupConnectResponse> connected = new Result<>();
        GroupManagerBridge.getInstance().groupConnect(roomId, created.data.getWsConnParams(), connected);
        connected.ok();
        assertEquals(String.valueOf(roomId), ImDispatcher.get().getCurrentRoom().getId());

        ImDispatcher.get().reqSpeak(2);
        assertFalse(TalkSdkBrige.get().isIdle());
        assertEquals(List.of(true), mic);

        ImDispatcher.get().stopSpeak(0, true);
        assertTrue(TalkSdkBrige.get().isIdle());
        assertEquals(List.of(true, false), mic);
        GroupInfoController.get().onExitRoom();
    }
}
