package com.mideto.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.location.Location;

import com.mideto.group.GroupTestSupport.Result;
import com.mideto.group.bean.GroupDestination;
import com.mideto.group.bean.JoinType;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.GroupJoinRequest;
import com.mideto.group.bean.http.GroupJoinResponse;
import com.mideto.group.bean.http.GroupLeaveResponse;
import com.mideto.group.bean.http.GroupSetDestinationResponse;
import com.mideto.group.bean.http.GroupSetNameResponse;
import com.mideto.group.bean.http.GroupSetPasswordRequest;
import com.mideto.group.bean.http.GroupSetPasswordResponse;
import com.mideto.group.bean.http.LoginRequest;
import com.mideto.group.bean.http.LoginResponse;
import com.mideto.group.bean.http.LoginUser;
import com.mideto.group.bean.http.SetUserSettingRequest;
import com.mideto.group.bean.http.UserSettingResponse;
import com.mideto.group.bean.socket.GroupConnectResponse;
import com.mideto.group.bean.socket.OnlineMembersResponse;
import com.mideto.group.bean.socket.bcst.GroupDestinationChangedBcst;
import com.mideto.group.bean.socket.bcst.GroupNameChangedBcst;
import com.mideto.group.bean.socket.bcst.GroupPasswordChangedBcst;
import com.mideto.group.bean.socket.bcst.MemberReportLocationBcst;
import com.mideto.group.bean.socket.bcst.MemberSettingChangedBcst;
import com.mideto.group.bean.socket.bcst.MemberStatusBcst;
import com.mideto.group.bean.socket.ntf.DisconnectNtf;
import com.mideto.group.callback.ListenCallback;
import com.mideto.group.core.GroupManagerImpl;
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.http.EcHttpSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Two group clients on the socket stand-in see each other's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupSocketTest {

    private GroupServer server;
    private GroupOption option;
    private GroupManagerImpl a;
    private GroupManagerImpl b;

    /** Records every broadcast and notice in arrival order. */
    static class Recorder extends ListenCallback {
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @SuppressWarnings("unchecked")
        <T> T next(Class<T> type) throws InterruptedException {
            while (true) {
                Object e = events.poll(10, TimeUnit.SECONDS);
                assertNotNull("no " + type.getSimpleName(), e);
                if (type.isInstance(e)) {
                    return (T) e;
                }
            }
        }

        @Override public void onDisconnectNtf(DisconnectNtf n) { events.add(n); }
        @Override public void onMemberJoinedBcst(MemberStatusBcst m) { events.add("joined:" + m.getGroupUser().getNickName()); }
        @Override public void onMemberLeftBcst(MemberStatusBcst m) { events.add("left:" + m.getGroupUser().getNickName()); }
        @Override public void onMemberReportLocationBcst(MemberReportLocationBcst m) { events.add(m); }
        @Override public void onMemberSettingChangedBcst(MemberSettingChangedBcst m) { events.add(m); }
        @Override public void onGroupNameChangedBcst(GroupNameChangedBcst g) { events.add(g); }
        @Override public void onGroupDestinationChangedBcst(GroupDestinationChangedBcst g) { events.add(g); }
        @Override public void onGroupPasswordChangedBcst(GroupPasswordChangedBcst g) { events.add(g); }
        @Override public void onGroupDisconnect(String reason) { events.add("disconnect:" + reason); }
    }

    private GroupManagerImpl client() {
        // One HTTP interceptor is shared by the process; a new client replaces it.
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        GroupManagerImpl impl = new GroupManagerImpl();
        impl.setOption(option);
        return impl;
    }

    private LoginResponse login(GroupManagerImpl impl, String id) {
        Result<LoginResponse> r = new Result<>();
        impl.login(new LoginRequest(new LoginUser(id, id, ""), ""), r);
        LoginResponse login = r.ok();
        impl.setLoginResponse(login);
        return login;
    }

    @Before
    public void setUp() throws Exception {
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        option = new GroupOption(RuntimeEnvironment.getApplication(), server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0);
        a = client();
        b = client();
    }

    @After
    public void tearDown() {
        a.release();
        b.release();
        server.stop();
    }

    @Test
    public void twoClientsSeeEachOthersBroadcasts() throws Exception {
        LoginResponse alice = login(a, "alice");
        Result<GroupCreateResponse> created = new Result<>();
        a.roomCreate(new GroupCreateRequest("Ride", JoinType.ALLIN, ""), created);
        long roomId = created.ok().getRoom().getRoomId();
        LoginResponse bob = login(b, "bob");
        Result<GroupJoinResponse> joined = new Result<>();
        b.roomJoin(roomId, new GroupJoinRequest(""), joined);
        joined.ok();

        Recorder ra = new Recorder();
        Recorder rb = new Recorder();
        a.setListenCallback(ra);
        b.setListenCallback(rb);
        Result<GroupConnectResponse> ca = new Result<>();
        a.groupConnect(roomId, created.data.getWsConnParams(), ca);
        ca.ok();
        Result<GroupConnectResponse> cb = new Result<>();
        b.groupConnect(roomId, joined.data.getWsConnParams(), cb);
        cb.ok();
        assertEquals("joined:bob", ra.next(String.class));

        Location here = new Location("gps");
        here.setLatitude(30.25);
        here.setLongitude(120.15);
        here.setBearing(90);
        b.reportLocation(here, null);
        MemberReportLocationBcst loc = ra.next(MemberReportLocationBcst.class);
        assertEquals(bob.user.getUserId(), loc.getUserId());
        assertEquals(30.25, loc.getLocation().getLatitude(), 1e-5);
        assertEquals(120.15, loc.getLocation().getLongitude(), 1e-5);

        Result<OnlineMembersResponse> online = new Result<>();
        a.getOnlineMembers(roomId, online);
        assertEquals(2, online.ok().getOnlineList().size());
        assertEquals(30.25, online.data.getOnlineList().get(1).getLocation().getLatitude(), 1e-5);

        // Bob's HTTP edits reach Alice as broadcasts.
        Result<GroupSetNameResponse> name = new Result<>();
        b.roomSetName(roomId, "Night ride", name);
        name.ok();
        assertEquals("Night ride", ra.next(GroupNameChangedBcst.class).getName());
        Result<GroupSetPasswordResponse> pw = new Result<>();
        b.roomSetPassword(roomId, new GroupSetPasswordRequest(JoinType.PASSWD, "5678"), pw);
        pw.ok();
        assertEquals("5678", ra.next(GroupPasswordChangedBcst.class).getJoinPasswd());
        Result<GroupSetDestinationResponse> dest = new Result<>();
        b.roomSetDestination(roomId, new GroupDestination("Lake", "West", 30.1, 120.2), dest);
        dest.ok();
        assertEquals("Lake", ra.next(GroupDestinationChangedBcst.class).getDest().getName());
        Result<UserSettingResponse> setting = new Result<>();
        b.setUserSetting(new SetUserSettingRequest(0L, "Bobby", ""), setting);
        setting.ok();
        assertEquals("Bobby", ra.next(MemberSettingChangedBcst.class).getNickName());

        // Alice signing in from a second client pushes the first one out.
        GroupManagerImpl a2 = client();
        a2.setLoginResponse(alice);
        Recorder r2 = new Recorder();
        a2.setListenCallback(r2);
        Result<GroupConnectResponse> c2 = new Result<>();
        a2.groupConnect(roomId, created.data.getWsConnParams(), c2);
        c2.ok();
        assertEquals(DisconnectNtf.TYPE_CROWD_OUT, ra.next(DisconnectNtf.class).getType());

        b.setLoginResponse(bob);
        Result<GroupLeaveResponse> left = new Result<>();
        b.roomLeave(roomId, left);
        left.ok();
        assertEquals("left:Bobby", r2.next(String.class));
        a2.release();
    }
}
