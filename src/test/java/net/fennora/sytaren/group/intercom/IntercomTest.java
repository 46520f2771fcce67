package net.fennora.sytaren.group.intercom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.mideto.group.GroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The group SDK's intercom calls reach the TRTC audio stand-in and come back as state callbacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntercomTest {

    static class Recorder implements GroupTrTcCallbackInterface {
        final List<String> events = new ArrayList<>();
        @Override public void setVolume(int volume) { events.add("volume " + volume); }
        @Override public void isMute(boolean isMute) { events.add("mute " + isMute); }
        @Override public void isOpenMic(boolean isOpenMic) { events.add("mic " + isOpenMic); }
        @Override public void isEnterRoom(boolean isEnterRoom) { events.add("room " + isEnterRoom); }
    }

    @Test
    public void startMuteStop() {
        Application app = RuntimeEnvironment.getApplication();
        Recorder recorder = new Recorder();
        GroupManager.INSTANCE.initIntercom(app, 1400000001, "secret");
        GroupManager.INSTANCE.addGroupTrTcCallbackInterface(recorder);
        GroupManager.INSTANCE.enterRoom("100001", "alice");
        GroupManager.INSTANCE.muteAudio(true);
        GroupManager.INSTANCE.exitRoom();
        assertEquals(List.of("room true", "mic true", "mute true", "room false"), recorder.events);

        // A denied record permission (stored by the map bridge) keeps the mic closed on entry.
        recorder.events.clear();
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putBoolean("TRTC_MIC_STATUS", false).commit();
        GroupManager.INSTANCE.enterRoom("100001", "alice");
        assertEquals(List.of("room true", "mic false"), recorder.events);

        GroupManager.INSTANCE.clearGroupTrTcCallbackInterface();
    }
}
