package net.fennora.sytaren.music.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.Collections;

import net.fennora.sytaren.PhonePalaceGridRoot;
import net.fennora.sytaren.bridge.EcpEventBridgeImpl;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** QQ Music through its API stand-in: the home folders, a folder's songs, playing one; the user's own folder needs QQ Music's authorisation. */
@RunWith(RobolectricTestRunner.class)
public class QQMusicJobTest {
    private QQMusicApiService service;

    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
        service = MusicTestSupport.qqMusicApp();
    }

    @Test
    public void playsASongOfAHomeFolderAndAsksAuthorisationForTheUsersOwn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        MusicTestSupport.qqMusic(service, () -> {
            stack.add(new QQMusicFragmentLayer());
            return stack.getTop();
        });
    }

    @Test
    public void listsAHomeOfFewerThanFourFolders() throws Exception {
        MusicTestSupport.qqMusicApp("rank");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        stack.add(new QQMusicFragmentLayer());
        View screen = stack.getTop().getView();
        // "Daily", "rank" and the favourites that the home adds
        assertTrue(MusicTestSupport.await(() -> {
            RecyclerView home = screen.findViewById(R.id.recycler_view);
            return home != null && home.getAdapter() != null && home.getAdapter().getItemCount() == 3;
        }));
    }

    @Test
    public void theCarsPlayKeyLeavesQQMusicPlaying() throws Exception {
        QQMusicController qq = QQMusicController.getInstance(MainApplication.getInstance());
        qq.syncData();
        assertTrue(MusicTestSupport.await(qq::isConnected));
        Data.Song song = new Data.Song();
        song.setMid("Song A");
        qq.playSongAtIndex("BTN_CLICK", Collections.singletonList(song), 0, null);
        assertTrue(MusicTestSupport.await(() -> QQMusicApi.getInstance(MainApplication.getInstance()).isPlaying()));
        // the car's play key (4160), as MultifunctionKeyThread hands it on
        new EcpEventBridgeImpl().onPlayingEvent();
        assertEquals(QQMusicApiService.STATE_STARTED, service.getPlayState());
    }

    @Test
    public void aRefusedAuthorisationIsSpoken() throws Exception {
        QQMusicController.getInstance(MainApplication.getInstance()).syncData();
        assertTrue(MusicTestSupport.await(() -> QQMusicApi.getInstance(MainApplication.getInstance()).isConnected()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PhonePalaceGridRoot(SettingsTestSupport.phoneStack(activity)).playQQMusicFolder(true);
        assertTrue(MusicTestSupport.await(() -> ShadowLog.getLogsForTag("TTSPresenter").stream()
                .anyMatch(log -> log.msg.equals("speak: QQ音乐加载失败"))));
    }
}
