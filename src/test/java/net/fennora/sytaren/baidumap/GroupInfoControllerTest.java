package net.fennora.sytaren.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.sytaren.baidumap.utils.GroupInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The talkie's group room: the join page is offered the room last entered until the group is left. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoControllerTest {

    @Test
    public void joinPageOffersTheLastRoomUntilTheGroupIsLeft() {
        GroupInfoController controller = GroupInfoController.get();
        assertEquals("0", controller.getJoinRoomInputNum());
        controller.setRoomId(123456L);
        controller.setRoomName("周末骑行");
        assertEquals("123456", controller.getJoinRoomInputNum());

        controller.seeAll();
        assertTrue(GroupInfoManager.get().isSeeAll(false));
        controller.setValueExitBySelf(true);
        controller.onExitRoom();
        assertEquals("0", controller.getJoinRoomInputNum());
        assertFalse(GroupInfoManager.get().isSeeAll(false));
        assertTrue(GroupInfoManager.isExitBySelf);
    }
}
