package net.sytaren.engine.map;

import static org.junit.Assert.assertEquals;

import net.fennora.sytaren.group.intercom.GenerateAudioManager;
import net.sytaren.baidumap.inter.TrtcInfoCallback;
import net.sytaren.baidumap.utils.GroupInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The intercom's mute state reaches the Baidu map pages while the relay is attached, and not after. */
@RunWith(RobolectricTestRunner.class)
public class TrtcInfoManagerTest {
    @Test
    public void muteIsRelayedOnlyWhileAttached() {
        List<String> seen = new ArrayList<>();
        TrtcInfoCallback page = new TrtcInfoCallback() {
            public void setVolume(int volume) { seen.add("volume " + volume); }
            public void isMute(boolean isMute) { seen.add("mute " + isMute); }
            public void isOpenMic(boolean isOpenMic) { seen.add("mic " + isOpenMic); }
            public void isEnterRoom(boolean isEnterRoom) { seen.add("room " + isEnterRoom); }
        };
        GroupInfoManager.get().getTrtcCallbackList().add(page);
        TrtcInfoManager.get().init();
        GenerateAudioManager.getInstance().muteAudio(true);
        TrtcInfoManager.get().release();
        GenerateAudioManager.getInstance().muteAudio(false);
        GroupInfoManager.get().getTrtcCallbackList().remove(page);
        assertEquals(List.of("mute true"), seen);
    }
}
