package com.mideto.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mideto.group.GroupTestSupport.Result;
import com.mideto.group.bean.Group;
import com.mideto.group.bean.GroupDestination;
import com.mideto.group.bean.GroupUser;
import com.mideto.group.bean.JoinType;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.GroupInfoResponse;
import com.mideto.group.bean.http.GroupIntoRequest;
import com.mideto.group.bean.http.GroupIntoResponse;
import com.mideto.group.bean.http.GroupJoinResponse;
import com.mideto.group.bean.http.GroupListResponse;
import com.mideto.group.bean.http.GroupSetDestinationResponse;
import com.mideto.group.bean.http.GroupSetNameResponse;
import com.mideto.group.bean.http.GroupSetPasswordRequest;
import com.mideto.group.bean.http.GroupSetPasswordResponse;
import com.mideto.group.bean.http.LocationSharingRequest;
import com.mideto.group.bean.http.LocationSharingResponse;
import com.mideto.group.bean.http.LoginRequest;
import com.mideto.group.bean.http.LoginResponse;
import com.mideto.group.bean.http.LoginUser;
import com.mideto.group.bean.http.SetUserSettingRequest;
import com.mideto.group.bean.http.UserSettingResponse;
import com.mideto.group.callback.Error;
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.http.EcHttpSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The group SDK's HTTP jobs against the group server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupSdkTest {

    private GroupServer server;
    private final GroupManager gm = GroupManager.INSTANCE;

    @Before
    public void setUp() throws Exception {
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        gm.release();
        gm.setOption(new GroupOption(RuntimeEnvironment.getApplication(), server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0));
    }

    @After
    public void tearDown() {
        gm.release();
        server.stop();
    }

    private LoginResponse login(String id, String nick) {
        Result<LoginResponse> r = new Result<>();
        gm.login(new LoginRequest(new LoginUser(id, nick, ""), ""), r);
        LoginResponse login = r.ok();
        gm.setLoginResponse(login);
        return login;
    }

    @Test
    public void loginCreateJoinIntoInfoList() {
        login("alice", "Alice");
        Result<GroupCreateResponse> created = new Result<>();
        gm.groupCreate(new GroupCreateRequest("Ride", JoinType.PASSWD, "1234"), created);
        Group room = created.ok().getRoom();
        assertEquals("Ride", room.getName());
        assertTrue(created.data.getWsConnParams().getWsServers().get(0).startsWith("127.0.0.1:"));

        LoginResponse bob = login("bob", "Bob");
        assertEquals("Bob", bob.user.getNickName());
        Result<GroupJoinResponse> wrong = new Result<>();
        gm.groupJoin(room.getRoomId(), "9999", wrong);
        assertEquals(Error.Code.ROOM_PASSWD_ISWRONG, wrong.code());
        Result<GroupJoinResponse> noPassword = new Result<>();
        gm.groupJoin(room.getRoomId(), "", noPassword);
        assertEquals(Error.Code.NEED_ROOM_PASSWD, noPassword.code());
        Result<GroupJoinResponse> joined = new Result<>();
        gm.groupJoin(room.getRoomId(), "1234", joined);
        assertEquals(room.getRoomId(), joined.ok().getRoom().getRoomId());

        Result<GroupIntoResponse> into = new Result<>();
        gm.getImpl().roomPrepare(room.getRoomId(), new GroupIntoRequest(""), into);
        assertEquals("Ride", into.ok().getRoom().getName());
        Result<GroupInfoResponse> info = new Result<>();
        gm.groupInfo(room.getRoomId(), info);
        assertEquals("Ride", info.ok().getRoom().getName());
        Result<GroupInfoResponse> unknown = new Result<>();
        gm.groupInfo(1L, unknown);
        assertEquals(Error.Code.INVALID_ROOM_ID, unknown.code());
        Result<GroupListResponse> list = new Result<>();
        gm.getImpl().roomList(list);
        assertEquals(room.getRoomId(), list.ok().getRoomList().get(0).getRoomId());

        // A logged-out client is refused with the token error.
        gm.setLoginResponse(null);
        Result<GroupListResponse> refused = new Result<>();
        gm.getImpl().roomList(refused);
        assertEquals(Error.Code.TOKEN_INVALID, refused.code());
    }

    @Test
    public void nameDestinationPasswordSettingsAndSharing() throws Exception {
        login("carol", "Carol");
        Result<GroupCreateResponse> created = new Result<>();
        gm.groupCreate(new GroupCreateRequest(), created);
        long id = created.ok().getRoom().getRoomId();

        Result<GroupSetNameResponse> name = new Result<>();
        gm.groupSetName(id, "Weekend", name);
        name.ok();
        Result<GroupSetPasswordResponse> password = new Result<>();
        gm.groupSetPassword(id, new GroupSetPasswordRequest(JoinType.PASSWD, "12"), password);
        assertEquals(Error.Code.BAD_PASSWD_FORMAT, password.code());
        Result<GroupSetDestinationResponse> noDistrict = new Result<>();
        gm.groupEditDestination(id, new GroupDestination("Lake", "", 30.1, 120.2), noDistrict);
        assertEquals(Error.Code.MISS_DESTINATION_DISTRICT, noDistrict.code());
        Result<GroupSetDestinationResponse> dest = new Result<>();
        gm.groupEditDestination(id, new GroupDestination("Lake", "West", 30.1, 120.2), dest);
        dest.ok();
        Result<GroupInfoResponse> info = new Result<>();
        gm.groupInfo(id, info);
        assertEquals("Weekend", info.ok().getRoom().getName());

        Result<UserSettingResponse> setting = new Result<>();
        gm.setUserSetting(new SetUserSettingRequest(id, "Caz", "a.png"), setting);
        setting.ok();
        Result<GroupUser> user = new Result<>();
        gm.getUserSetting(user);
        assertEquals("Caz", user.ok().getNickName());

        Result<LocationSharingResponse> off = new Result<>();
        gm.getImpl().changeLocationSharing(new LocationSharingRequest(0, id), off);
        off.ok();
    }
}
