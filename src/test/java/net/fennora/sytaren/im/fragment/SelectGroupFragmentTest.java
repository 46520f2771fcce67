package net.fennora.sytaren.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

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
import com.mideto.group.bean.http.UserListResponse;
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.http.EcHttpSDK;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IResult;
import net.fennora.sytaren.im.bean.IRoomSnapshot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Select a group and invite a user into it: the group server takes the invite; an unknown user is refused. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupFragmentTest {

    /** A room as the talkie hands it to the page. */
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

    private GroupServer server;

    @After
    public void tearDown() {
        GroupManager.INSTANCE.release();
        server.stop();
    }

    private static LoginResponse login(String id) {
        Result<LoginResponse> r = new Result<>();
        GroupManager.INSTANCE.login(new LoginRequest(new LoginUser(id, id, ""), ""), r);
        LoginResponse login = r.ok();
        GroupManager.INSTANCE.setLoginResponse(login);
        return login;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private SelectGroupFragment open(BaseActivity activity, String roomId, String userId) {
        ArrayList<Snapshot> rooms = new ArrayList<>();
        rooms.add(new Snapshot(roomId));
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putParcelableArrayList("rooms", rooms);
        SelectGroupFragment page = new SelectGroupFragment();
        activity.addFragment(page, args);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = page.getView().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return page;
    }

    @Test
    public void inviteIntoSelectedGroup() throws Exception {
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        EcManager.getEcGroups().init(new GroupOption(RuntimeEnvironment.getApplication(), server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0));
        login("bob");
        login("alice");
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
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        SelectGroupFragment page = open(activity, roomId, "bob");
        View enter = page.getView().findViewById(R.id.rl_enter);
        assertTrue(enter.isEnabled());
        enter.performClick();
        await(() -> !page.isAdded());
        assertTrue(results.get(0).isOk());
        Result<UserListResponse> members = new Result<>();
        GroupManager.INSTANCE.getImpl().roomUserList(Long.parseLong(roomId), members);
        assertEquals(2, members.ok().getUserSettingList().size());

        // Nobody by that id: refused, and the page stays for another choice.
        SelectGroupFragment second = open(activity, roomId, "carol");
        second.getView().findViewById(R.id.rl_enter).performClick();
        await(() -> results.size() == 2);
        assertFalse(results.get(1).isOk());
        assertTrue(second.isAdded());
        ImDispatcher.get().unRegisteImCallback(listener);
    }
}
