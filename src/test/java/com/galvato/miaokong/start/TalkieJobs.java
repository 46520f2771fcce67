package com.galvato.miaokong.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvato.miaokong.Start;
import com.mideto.group.GroupManager;
import com.mideto.group.GroupOption;
import com.mideto.group.GroupTestSupport.Result;
import com.mideto.group.bean.GroupDestination;
import com.mideto.group.bean.GroupUser;
import com.mideto.group.bean.JoinType;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.GroupInfoResponse;
import com.mideto.group.bean.http.GroupIntoRequest;
import com.mideto.group.bean.http.GroupIntoResponse;
import com.mideto.group.bean.http.GroupJoinRequest;
import com.mideto.group.bean.http.GroupJoinResponse;
import com.mideto.group.bean.http.GroupLeaveResponse;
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
import com.mideto.group.bean.http.UserListResponse;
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
import com.tencent.trtc.TRTCCloud;

import net.fennora.sytaren.TalkSdkBrige;
import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.baidumap.layer.GroupMapLayer;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.group.GroupManagerBridge;
import net.fennora.sytaren.group.intercom.GroupTrTcCallbackInterface;
import net.fennora.sytaren.http.EcHttpSDK;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.bean.IRoomSnapshot;
import net.fennora.sytaren.im.fragment.SelectGroupFragment;
import net.fennora.sytaren.im.mirror.MirrorTalkieCreateOrJoinGroupLayer;
import net.fennora.sytaren.im.view.MirrorTalkiePopup;
import net.fennora.sytaren.im.view.RequestErrorView;
import net.fennora.sytaren.im.view.TalkingBaseView;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.mirror.staggered.StaggeredGridNone;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.navi.layer.AMapLayer;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.system.pay.fragment.H5PersonalPayFragment;
import net.fennora.sytaren.utils.Protocol;
import net.sytaren.engine.map.TrtcInfoManager;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.carlink.HeadUnit;

/**
 * talkie: the riding-group SDK against the group server stand-in on loopback, which the environment
 * setting names; the talkie page the car opens (page 4); the socket broadcasts between two riders.
 */
public final class TalkieJobs {

    private TalkieJobs() {
    }

    /** The group server stand-in of this run. */
    public static GroupServer server;

    /**
     * Before the program starts: the group server stand-in, named as url_talkie_api by the stored
     * environment (as the debug page keeps it, read afresh at this start); EcManager.init then points the
     * group SDK at it.
     */
    public static void before(Application app) throws Exception {
        server = new GroupServer("").start();
        DebugManager.get().setEnvironmentJson(DebugManager.get().getEnvironmentType(),
                "{\"type\":" + DebugManager.get().getEnvironmentType().value() + ",\"url_talkie_api\":\"" + server.baseUrl() + "\"}");
        Field environment = BuildConfigBridge.class.getDeclaredField("environment");
        environment.setAccessible(true);
        environment.set(BuildConfigBridge.getImpl(), null);
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        GroupManager.INSTANCE.release();
    }

    /** The option the program's EcManager.init gave the group SDK. */
    public static GroupOption programsOption() throws Exception {
        Field option = GroupManagerImpl.class.getDeclaredField("option");
        option.setAccessible(true);
        return (GroupOption) option.get(GroupManager.INSTANCE.getImpl());
    }

    /** After a run: the stand-in stops, the SDK forgets it, the stored environment goes. */
    public static void after() {
        GroupManager.INSTANCE.release();
        server.stop();
        DebugManager.get().setEnvironmentJson(DebugManager.get().getEnvironmentType(), "");
    }

    /** The SDK's login as its host makes it; the SDK keeps the answer. */
    public static LoginResponse login(GroupManagerImpl sdk, String id, String nick) {
        Result<LoginResponse> r = new Result<>();
        sdk.login(new LoginRequest(new LoginUser(id, nick, ""), ""), r);
        LoginResponse login = r.ok();
        sdk.setLoginResponse(login);
        return login;
    }

    static long createRoom(GroupManagerImpl sdk, String name, JoinType type, String password) {
        Result<GroupCreateResponse> created = new Result<>();
        sdk.roomCreate(new GroupCreateRequest(name, type, password), created);
        return created.ok().getRoom().getRoomId();
    }

    /** Another rider's phone: its own SDK client on the same server. */
    public static GroupManagerImpl otherRider(GroupOption option) {
        // One HTTP interceptor is shared by the process; a new client replaces it.
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        GroupManagerImpl impl = new GroupManagerImpl();
        impl.setOption(option);
        return impl;
    }

    /**
     * Login, create behind a password, join by number (no or a wrong password refused), into, info,
     * list; a logged-out client refused. Returns what the server answered at each step.
     */
    public static String rooms(GroupManager gm) throws Exception {
        List<String> seen = new ArrayList<>();
        login(gm.getImpl(), "alice", "Alice");
        Result<GroupCreateResponse> created = new Result<>();
        gm.groupCreate(new GroupCreateRequest("Ride", JoinType.PASSWD, "1234"), created);
        long room = created.ok().getRoom().getRoomId();
        seen.add("created " + created.data.getRoom().getName() + " on " + created.data.getWsConnParams().getWsServers().get(0).split(":")[0]);
        seen.add("login " + login(gm.getImpl(), "bob", "Bob").user.getNickName());
        Result<GroupJoinResponse> wrong = new Result<>();
        gm.groupJoin(room, "9999", wrong);
        Result<GroupJoinResponse> none = new Result<>();
        gm.groupJoin(room, "", none);
        Result<GroupJoinResponse> joined = new Result<>();
        gm.groupJoin(room, "1234", joined);
        seen.add("join: wrong password " + wrong.code() + ", none " + none.code() + ", right " + (joined.ok().getRoom().getRoomId() == room));
        Result<GroupIntoResponse> into = new Result<>();
        gm.getImpl().roomPrepare(room, new GroupIntoRequest(""), into);
        Result<GroupInfoResponse> info = new Result<>();
        gm.groupInfo(room, info);
        Result<GroupInfoResponse> unknown = new Result<>();
        gm.groupInfo(1L, unknown);
        Result<GroupListResponse> list = new Result<>();
        gm.getImpl().roomList(list);
        seen.add("into " + into.ok().getRoom().getName() + ", info " + info.ok().getRoom().getName() + " (unknown room " + unknown.code()
                + "), list " + (list.ok().getRoomList().get(0).getRoomId() == room));
        gm.setLoginResponse(null);
        Result<GroupListResponse> refused = new Result<>();
        gm.getImpl().roomList(refused);
        seen.add("logged out " + refused.code());
        return String.join("; ", seen);
    }

    /** Name, password (too short refused), destination (no district refused), user settings (own and another's by id), sharing off. */
    public static String settings(GroupManager gm) throws Exception {
        List<String> seen = new ArrayList<>();
        long dave = login(gm.getImpl(), "dave", "Dave").getUser().getUserId();
        login(gm.getImpl(), "carol", "Carol");
        Result<GroupCreateResponse> created = new Result<>();
        gm.groupCreate(new GroupCreateRequest(), created);
        long id = created.ok().getRoom().getRoomId();
        Result<GroupSetNameResponse> name = new Result<>();
        gm.groupSetName(id, "Weekend", name);
        name.ok();
        Result<GroupSetPasswordResponse> password = new Result<>();
        gm.groupSetPassword(id, new GroupSetPasswordRequest(JoinType.PASSWD, "12"), password);
        Result<GroupSetDestinationResponse> noDistrict = new Result<>();
        gm.groupEditDestination(id, new GroupDestination("Lake", "", 30.1, 120.2), noDistrict);
        Result<GroupSetDestinationResponse> dest = new Result<>();
        gm.groupEditDestination(id, new GroupDestination("Lake", "West", 30.1, 120.2), dest);
        dest.ok();
        Result<GroupInfoResponse> info = new Result<>();
        gm.groupInfo(id, info);
        seen.add("name " + info.ok().getRoom().getName() + ", password \"12\" " + password.code() + ", destination without district "
                + noDistrict.code() + ", with one set");
        Result<UserSettingResponse> setting = new Result<>();
        gm.setUserSetting(new SetUserSettingRequest(id, "Caz", "a.png"), setting);
        setting.ok();
        Result<GroupUser> user = new Result<>();
        gm.getUserSetting(user);
        Result<GroupUser> other = new Result<>();
        gm.getImpl().getUserSetting(dave, other);
        seen.add("user " + user.ok().getNickName() + ", dave's by id " + other.ok().getNickName());
        Result<LocationSharingResponse> off = new Result<>();
        gm.getImpl().changeLocationSharing(new LocationSharingRequest(0, id), off);
        seen.add("sharing off " + (off.ok() != null));
        return String.join("; ", seen);
    }

    /** Records every broadcast and notice in arrival order. */
    static class Recorder extends ListenCallback {
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        @SuppressWarnings("unchecked")
        <T> T next(Class<T> type) throws InterruptedException {
            while (true) {
                Object e = events.poll(10, TimeUnit.SECONDS);
                if (e == null || type.isInstance(e)) {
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

    /**
     * Two riders on the socket: join, location, online members; one's edits reach the other as
     * broadcasts; a second sign-in pushes the first out; leaving is told. Returns what rider a heard.
     */
    public static String socket(GroupOption option) throws Exception {
        GroupManagerImpl a = otherRider(option);
        GroupManagerImpl b = otherRider(option);
        List<String> heard = new ArrayList<>();
        try {
            LoginResponse alice = login(a, "alice", "alice");
            Result<GroupCreateResponse> created = new Result<>();
            a.roomCreate(new GroupCreateRequest("Ride", JoinType.ALLIN, ""), created);
            long roomId = created.ok().getRoom().getRoomId();
            LoginResponse bob = login(b, "bob", "bob");
            Result<GroupJoinResponse> joined = new Result<>();
            b.roomJoin(roomId, new GroupJoinRequest(""), joined);
            joined.ok();
            Recorder ra = new Recorder();
            a.setListenCallback(ra);
            b.setListenCallback(new Recorder());
            Result<GroupConnectResponse> ca = new Result<>();
            a.groupConnect(roomId, created.data.getWsConnParams(), ca);
            ca.ok();
            Result<GroupConnectResponse> cb = new Result<>();
            b.groupConnect(roomId, joined.data.getWsConnParams(), cb);
            cb.ok();
            heard.add(ra.next(String.class));

            Location here = new Location("gps");
            here.setLatitude(30.25);
            here.setLongitude(120.15);
            b.reportLocation(here, null);
            MemberReportLocationBcst loc = ra.next(MemberReportLocationBcst.class);
            heard.add(String.format("location of %s %.2f,%.2f", loc.getUserId() == bob.user.getUserId() ? "bob" : "?",
                    loc.getLocation().getLatitude(), loc.getLocation().getLongitude()));
            Result<OnlineMembersResponse> online = new Result<>();
            a.getOnlineMembers(roomId, online);
            heard.add("online " + online.ok().getOnlineList().size());

            Result<GroupSetNameResponse> name = new Result<>();
            b.roomSetName(roomId, "Night ride", name);
            name.ok();
            heard.add("name " + ra.next(GroupNameChangedBcst.class).getName());
            Result<GroupSetPasswordResponse> pw = new Result<>();
            b.roomSetPassword(roomId, new GroupSetPasswordRequest(JoinType.PASSWD, "5678"), pw);
            pw.ok();
            heard.add("password " + ra.next(GroupPasswordChangedBcst.class).getJoinPasswd());
            Result<GroupSetDestinationResponse> dest = new Result<>();
            b.roomSetDestination(roomId, new GroupDestination("Lake", "West", 30.1, 120.2), dest);
            dest.ok();
            heard.add("destination " + ra.next(GroupDestinationChangedBcst.class).getDest().getName());
            Result<UserSettingResponse> setting = new Result<>();
            b.setUserSetting(new SetUserSettingRequest(0L, "Bobby", ""), setting);
            setting.ok();
            heard.add("nick " + ra.next(MemberSettingChangedBcst.class).getNickName());

            // Alice signing in from a second client pushes the first one out.
            GroupManagerImpl a2 = otherRider(option);
            a2.setLoginResponse(alice);
            Recorder r2 = new Recorder();
            a2.setListenCallback(r2);
            Result<GroupConnectResponse> c2 = new Result<>();
            a2.groupConnect(roomId, created.data.getWsConnParams(), c2);
            c2.ok();
            DisconnectNtf out = ra.next(DisconnectNtf.class);
            heard.add("first client told " + (out == null ? "nothing" : out.getType()));
            b.setLoginResponse(bob);
            Result<GroupLeaveResponse> left = new Result<>();
            b.roomLeave(roomId, left);
            left.ok();
            heard.add("second client heard " + r2.next(String.class));
            a2.release();
        } finally {
            a.release();
            b.release();
        }
        return String.join("; ", heard);
    }

    static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The car asks for the talkie page (page 4); the page on top after it. */
    static MirrorTalkieCreateOrJoinGroupLayer talkiePage(HeadUnit car) throws Exception {
        car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":4}");
        await(() -> LayerManager.get().getTop() instanceof MirrorTalkieCreateOrJoinGroupLayer);
        return LayerManager.get().getTop() instanceof MirrorTalkieCreateOrJoinGroupLayer
                ? (MirrorTalkieCreateOrJoinGroupLayer) LayerManager.get().getTop() : null;
    }

    static String top() {
        return LayerManager.get().getTop() == null ? "nothing" : LayerManager.get().getTop().getClass().getSimpleName();
    }

    /** The program's SDK takes back the process's one HTTP interceptor that other riders' clients took. */
    static void backToTheProgramsClient(GroupOption option) {
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        GroupManager.INSTANCE.setOption(option);
    }

    /**
     * The talkie page from the car (page 4): joining another rider's group by number (one behind a
     * password is not joined), then creating one; each opens the group map.
     */
    public static String createOrJoin(HeadUnit car, GroupOption option) throws Exception {
        GroupManagerImpl dave = otherRider(option);
        login(dave, "dave", "Dave");
        long locked = createRoom(dave, "Locked", JoinType.PASSWD, "1234");
        long open = createRoom(dave, "Open", JoinType.ALLIN, "");
        dave.release();
        backToTheProgramsClient(option);
        login(GroupManager.INSTANCE.getImpl(), "erin", "Erin");
        // the rider allowed the phone's location before (the group map asks for it)
        shadowOf(option.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> seen = new ArrayList<>();
        MirrorTalkieCreateOrJoinGroupLayer page = talkiePage(car);
        if (page == null) {
            return "page 4 shows " + top();
        }
        page.roomNumberInput.setText(String.valueOf(locked));
        page.joinButton.performClick();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        seen.add("join " + locked + " (password): " + top());
        page.roomNumberInput.setText(String.valueOf(open));
        page.joinButton.performClick();
        await(() -> LayerManager.get().getTop() instanceof GroupMapLayer);
        seen.add("join " + open + ": " + top() + ", room " + GroupInfoController.get().getJoinRoomInputNum());

        MirrorTalkieCreateOrJoinGroupLayer again = talkiePage(car);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        again.createButton.performClick();
        await(() -> LayerManager.get().getTop() instanceof GroupMapLayer && !String.valueOf(open).equals(GroupInfoController.get().getJoinRoomInputNum()));
        seen.add("create: " + top() + ", room " + GroupInfoController.get().getJoinRoomInputNum());
        GroupInfoController.get().onExitRoom();
        return String.join("; ", seen);
    }

    /**
     * The group's talk room, from the group map page that the talkie page (page 4) creates: the host starts the
     * intercom and enters the group's room (the TRTC stand-in), the room's state relayed by TrtcInfoManager as
     * EngineBaiduBridgeImpl.addTRTCRoom attaches it (the SDK config's TRTC gate stays closed here); the phone's audio
     * is in a voice call's mode. Music asks for its focus in the room; the home's map-change card (its click step:
     * nothing builds the card), from Baidu's map that the group rides on, leaves the group and the room, and music
     * then waits (ten tries, 5 s); the car's Back on the group map page takes it away.
     */
    public static String room(Application app, HeadUnit car, GroupOption option) throws Exception {
        List<String> seen = new ArrayList<>();
        backToTheProgramsClient(option);
        login(GroupManager.INSTANCE.getImpl(), "erin", "Erin");
        // the rider allowed the phone's location, all the time, before (the group map asks for it)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MirrorTalkieCreateOrJoinGroupLayer page = talkiePage(car);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.createButton.performClick();
        await(() -> LayerManager.get().getTop() instanceof GroupMapLayer && !"0".equals(GroupInfoController.get().getJoinRoomInputNum()));
        GroupManager.INSTANCE.initIntercom(app, 1400000001, "secret");
        TrtcInfoManager.get().init();
        GroupManager.INSTANCE.enterRoom(GroupInfoController.get().getJoinRoomInputNum(), "erin");
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        MusicPlayerStatusManager music = MusicPlayerStatusManager.getInstance(app);
        try {
            seen.add("the relay attached and the room entered by the job: group connected " + GroupManagerBridge.getInstance().isGroupConnected() + ", room " + trtcRoom(app) + ": music "
                    + musicFocus(music));
            MapEngineController.get().admitCurrentMap(MapEngineController.MAP_TYPE_BD);
            StaggeredGridNone.onMapChangeCardClick(new StaggeredGridNone(StaggeredGridNone.KEY_MAP_CHANGE));
            seen.add("map-change card (its click step): map " + (MapEngineController.get().isPreMapTypeGd() ? "AMap" : "Baidu") + ", group connected "
                    + GroupManagerBridge.getInstance().isGroupConnected() + ", room " + trtcRoom(app) + ": music " + musicFocus(music));
        } finally {
            audio.setMode(AudioManager.MODE_NORMAL);
        }
        ProjectionJobs.projecting.sendKey((byte) 0, Protocol.KEYCODE_BACK);
        await(() -> !(LayerManager.get().getTop() instanceof GroupMapLayer));
        seen.add("Back on the group map: " + top());
        return String.join("; ", seen);
    }

    /** The room the TRTC stand-in is in. */
    static String trtcRoom(Application app) {
        return TRTCCloud.sharedInstance(app).toString().replaceAll(".*room=([^,]*),.*", "$1");
    }

    /** Music asks for its long focus afresh; whether MusicPlayerStatusManager took it. */
    static String musicFocus(MusicPlayerStatusManager music) {
        music.abandonAudioFocusBySelf(AudioManager.AUDIOFOCUS_GAIN, null);
        music.requestMusicAudioFocus();
        return music.mMusicAudioFocusRequestHint == AudioManager.AUDIOFOCUS_GAIN ? "takes the focus" : "waits";
    }

    /**
     * Push-to-talk: offline a talk request is refused and the microphone stays shut; in a room (created
     * and connected through the program's bridge) it opens the group's audio (the TRTC stand-in) and
     * stopping shuts it. The host starts the intercom with its TRTC app id.
     */
    public static String talk(Application app) throws Exception {
        List<String> seen = new ArrayList<>();
        List<Boolean> mic = new ArrayList<>();
        GroupManager.INSTANCE.initIntercom(app, 1400000001, "secret");
        GroupTrTcCallbackInterface audio = new GroupTrTcCallbackInterface() {
            @Override public void setVolume(int volume) { }
            @Override public void isMute(boolean isMute) { }
            @Override public void isOpenMic(boolean isOpenMic) { mic.add(isOpenMic); }
            @Override public void isEnterRoom(boolean isEnterRoom) { }
        };
        GroupManager.INSTANCE.addGroupTrTcCallbackInterface(audio);
        try {
            ImDispatcher.get().reqSpeak(2);
            seen.add("offline: idle " + TalkSdkBrige.get().isIdle() + ", mic " + mic);
            long roomId = enterRoom();
            ImDispatcher.get().reqSpeak(2);
            seen.add("in room " + (ImDispatcher.get().getCurrentRoom().getId().equals(String.valueOf(roomId)) ? "entered" : "?")
                    + ": talking " + !TalkSdkBrige.get().isIdle() + ", mic " + mic);
            ImDispatcher.get().stopSpeak(0, true);
            seen.add("stop: idle " + TalkSdkBrige.get().isIdle() + ", mic " + mic);
        } finally {
            GroupManager.INSTANCE.clearGroupTrTcCallbackInterface();
            GroupInfoController.get().onExitRoom();
        }
        return String.join("; ", seen);
    }

    /**
     * The talk popup from the talkie driver of the map page, put on top of the car screen the way the program
     * adds pages while it projects (no first-commit line opens Type 5: the run adds it): held offline, the request
     * then its error show and the error goes by itself; held in a room, the request then the countdown show
     * and letting go takes it away. Returns the popup's views in the order they came and went.
     */
    public static String talkViews(Application app) throws Exception {
        List<String> seen = new ArrayList<>();
        GroupManager.INSTANCE.initIntercom(app, 1400000001, "secret");
        Bundle talkie = new Bundle();
        talkie.putInt(AMapLayer.KEY_TYPE, AMapLayer.TYPE_TALKIE);
        LayerManager.get().add(new AMapLayer(), talkie);
        ShadowLooper.idleMainLooper();
        AMapLayer map = (AMapLayer) LayerManager.get().getTop();
        View talk = map.getTopDriver().view.findViewById(net.fennora.sytaren.navi.R.id.tv_talk);
        ViewGroup popup = LayerManager.get().getPhoneImpl().getHost().getContainer(net.fennora.sytaren.common.R.id_2.mirror_container);
        List<String> views = new ArrayList<>();
        popup.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                if (child instanceof TalkingBaseView) views.add(child.getClass().getSimpleName());
            }
            @Override public void onChildViewRemoved(View parent, View child) {
                if (child instanceof TalkingBaseView) views.add("gone");
            }
        });
        try {
            seen.add("map page on the car screen " + (LayerManager.get().getCarImpl().getTop() == map));
            press(talk, MotionEvent.ACTION_DOWN);
            ShadowLooper.idleMainLooper(RequestErrorView.SHOW_TIME_MS, TimeUnit.MILLISECONDS);
            press(talk, MotionEvent.ACTION_UP);
            seen.add("offline: " + String.join(", ", views));
            views.clear();
            enterRoom();
            press(talk, MotionEvent.ACTION_DOWN);
            String held = String.join(", ", views);
            views.clear();
            press(talk, MotionEvent.ACTION_UP);
            seen.add("in a room: " + held + "; let go: " + (MirrorTalkiePopup.isTalkingPopupShowing() ? "still shown" : "countdown " + String.join(", ", views)));
        } finally {
            popup.setOnHierarchyChangeListener(null);
            MirrorTalkiePopup.destroy();
            LayerManager.get().pop();
            GroupInfoController.get().onExitRoom();
        }
        return String.join("; ", seen);
    }

    static void press(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Logged in, a group created and its socket connected through the program's bridge; the group's room id. */
    static long enterRoom() {
        login(GroupManager.INSTANCE.getImpl(), "alice", "alice");
        Result<GroupCreateResponse> created = new Result<>();
        GroupManagerBridge.getInstance().groupCreate(new GroupCreateRequest("Ride", JoinType.ALLIN, ""), created);
        long roomId = created.ok().getRoom().getRoomId();
        GroupInfoController.get().setRoomId(roomId);
        Result<GroupConnectResponse> connected = new Result<>();
        GroupManagerBridge.getInstance().groupConnect(roomId, created.data.getWsConnParams(), connected);
        connected.ok();
        return roomId;
    }

    /** A room as the talkie hands it to the select page. */
    static class Snapshot implements IRoomSnapshot {
        final String id;
        boolean selected;
        Snapshot(String id) { this.id = id; }
        @Override public String getId() { return id; }
        @Override public String getName() { return "Ride"; }
        @Override public boolean isPrivateType() { return true; }
        @Override public boolean isSelected() { return selected; }
        @Override public void setSelected(boolean selected) { this.selected = selected; }
        @Override public int describeContents() { return 0; }
        @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(id); }
    }

    static SelectGroupFragment selectPage(BaseActivity activity, String roomId, String userId) {
        ArrayList<Snapshot> rooms = new ArrayList<>();
        rooms.add(new Snapshot(roomId));
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putParcelableArrayList("rooms", rooms);
        SelectGroupFragment page = new SelectGroupFragment();
        activity.addFragment(page, args);
        ShadowLooper.idleMainLooper();
        ListView list = page.getView().findViewById(net.fennora.sytaren.ec.R.id.list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        page.getView().findViewById(net.fennora.sytaren.ec.R.id.rl_enter).performClick();
        return page;
    }

    /**
     * Select a group and invite a user into it (nothing in the program opens the page: the run adds it
     * to the phone home): the server takes the invite and the page closes; an unknown user is refused
     * and the page stays.
     */
    public static String selectGroup(BaseActivity home) throws Exception {
        login(GroupManager.INSTANCE.getImpl(), "bob", "bob");
        login(GroupManager.INSTANCE.getImpl(), "alice", "alice");
        Result<GroupCreateResponse> created = new Result<>();
        GroupManager.INSTANCE.groupCreate(new GroupCreateRequest("Ride", JoinType.ALLIN, ""), created);
        String roomId = String.valueOf(created.ok().getRoom().getRoomId());
        List<IResult> results = new ArrayList<>();
        SafeImCallback listener = new SafeImCallback() {
            @Override
            public void onInviteUsers(IResult result) {
                results.add(result);
            }
        };
        ImDispatcher.get().registeImCallback(listener);
        try {
            SelectGroupFragment page = selectPage(home, roomId, "bob");
            await(() -> !page.isAdded());
            Result<UserListResponse> members = new Result<>();
            GroupManager.INSTANCE.getImpl().roomUserList(Long.parseLong(roomId), members);
            String bob = "bob invited: " + (results.get(0).isOk() ? "ok" : "refused") + ", page closed " + !page.isAdded() + ", members " + members.ok().getUserSettingList().size();
            SelectGroupFragment second = selectPage(home, roomId, "nobody");
            await(() -> results.size() == 2);
            String nobody = "nobody (no such user): " + (results.get(1).isOk() ? "ok" : "refused") + ", page stays " + second.isAdded();
            home.popTopFragment();
            ShadowLooper.idleMainLooper();
            return bob + "; " + nobody;
        } finally {
            ImDispatcher.get().unRegisteImCallback(listener);
        }
    }

    /**
     * The H5 bridge as a web page's script calls it: the pay page (opened the way the settings open it)
     * hands the page its "phone" object; getData, setData, getLocation, toast, close.
     */
    public static String h5(Activity home) throws Exception {
        Bundle args = new Bundle();
        args.putString(H5PersonalPayFragment.KEY_HARDWARE_ID, "HU-0001");
        H5PersonalPayFragment page = new H5PersonalPayFragment();
        ActivityBridge.getImpl().addFragment(page, args);
        ShadowLooper.idleMainLooper();
        net.fennora.sytaren.im.h5.PhoneObject phone = (net.fennora.sytaren.im.h5.PhoneObject)
                shadowOf(page.getWeb()).getJavascriptInterface("phone");
        phone.setData("rideName", "Weekend");
        String seen = "biz " + phone.getData("biz", "") + ", stored " + phone.getData("rideName", "") + ", missing "
                + phone.getData("nothing", "default") + ", location " + phone.getLocation();
        phone.toast("hello rider");
        ShadowLooper.idleMainLooper();
        seen += ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"";
        phone.close();
        ShadowLooper.idleMainLooper();
        return seen + ", close: page " + (page.isAdded() ? "stays" : "closed");
    }

    public static void run(Activity home) throws Exception {
        Application app = home.getApplication();
        GroupOption option = programsOption();
        HeadUnit car = Start.linkCar(home);
        try {
            System.out.println("[talkie] the program's group SDK talks to " + option.getBaseUrl() + " (the stand-in: " + server.baseUrl() + ")");
            System.out.println("[talkie] car screen: " + (ProjectionJobs.carScreen(home) != null ? "shown" : "not shown"));
            System.out.println("[talkie] create/join page: " + createOrJoin(car, option));
            System.out.println("[talkie] group room: " + room(app, car, option));
            backToTheProgramsClient(option);
            System.out.println("[talkie] rooms: " + rooms(GroupManager.INSTANCE));
            System.out.println("[talkie] settings: " + settings(GroupManager.INSTANCE));
            System.out.println("[talkie] socket: " + socket(option));
            backToTheProgramsClient(option);
            System.out.println("[talkie] talk: " + talk(app));
            System.out.println("[talkie] talk popup: " + talkViews(app));
            System.out.println("[talkie] select group: " + selectGroup((BaseActivity) home));
            System.out.println("[talkie] H5 bridge: " + h5(home));
        } finally {
            ProjectionJobs.carLeaves();
            car.close();
            after();
        }
    }
}
