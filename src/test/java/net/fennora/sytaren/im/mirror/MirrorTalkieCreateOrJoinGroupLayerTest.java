package net.fennora.sytaren.im.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import com.mideto.group.server.GroupServer;

import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.baidumap.layer.GroupMapLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ec.EcManager;
import net.fennora.sytaren.http.EcHttpSDK;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The talkie's create/join page: joining a group by its number opens the group map; a group behind a password is not joined. */
@RunWith(RobolectricTestRunner.class)
public class MirrorTalkieCreateOrJoinGroupLayerTest {

    private GroupServer server;

    @After
    public void tearDown() {
        GroupInfoController.get().onExitRoom();
        LayerManager.get().releasePhoneImpl();
        GroupManager.INSTANCE.release();
        server.stop();
    }

    private static long createRoom(String owner, JoinType type, String password) {
        Result<LoginResponse> login = new Result<>();
        GroupManager.INSTANCE.login(new LoginRequest(new LoginUser(owner, owner, ""), ""), login);
        GroupManager.INSTANCE.setLoginResponse(login.ok());
        Result<GroupCreateResponse> created = new Result<>();
        GroupManager.INSTANCE.groupCreate(new GroupCreateRequest(owner, type, password), created);
        return created.ok().getRoom().getRoomId();
    }

    @Test
    public void joinByNumberOpensTheGroupMap() throws Exception {
        server = new GroupServer(GroupTestSupport.AES_KEY).start();
        EcHttpSDK.INSTANCE.setGroupInterceptor(null);
        EcManager.getEcGroups().init(new GroupOption(RuntimeEnvironment.getApplication(), server.baseUrl(), GroupTestSupport.AES_KEY, "test", 0));
        long locked = createRoom("carol", JoinType.PASSWD, "1234");
        long open = createRoom("alice", JoinType.ALLIN, "");
        Result<LoginResponse> bob = new Result<>();
        GroupManager.INSTANCE.login(new LoginRequest(new LoginUser("bob", "bob", ""), ""), bob);
        GroupManager.INSTANCE.setLoginResponse(bob.ok());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsTestSupport.phoneStack(activity);
        MirrorTalkieCreateOrJoinGroupLayer layer = new MirrorTalkieCreateOrJoinGroupLayer();
        LayerManager.get().add(layer);
        ShadowLooper.idleMainLooper();

        // The page joins with no password: a locked group refuses it and the page stays.
        layer.roomNumberInput.setText(String.valueOf(locked));
        layer.joinButton.performClick();
        Thread.sleep(1000);
        // A second tap counts once a second has passed on the page's clock.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(LayerManager.get().getTop() instanceof MirrorTalkieCreateOrJoinGroupLayer);

        layer.roomNumberInput.setText(String.valueOf(open));
        layer.joinButton.performClick();
        assertTrue(SettingsTestSupport.await(() -> LayerManager.get().getTop() instanceof GroupMapLayer));
        assertEquals(String.valueOf(open), GroupInfoController.get().getJoinRoomInputNum());
    }
}
