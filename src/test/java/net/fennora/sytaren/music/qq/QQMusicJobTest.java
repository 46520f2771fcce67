package net.fennora.sytaren.music.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.PhonePalaceGridRoot;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicListLayer;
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
        service = Robolectric.setupService(QQMusicApiService.class);
        List<Data.Song> songs = new ArrayList<>();
        for (String title : new String[]{"Song A", "Song B"}) {
            Data.Song song = new Data.Song();
            song.setId(title);
            song.setMid(title);
            song.setTitle(title);
            songs.add(song);
        }
        service.addFolder("", "daily", "Daily", songs);
        for (String id : new String[]{"rank", "new", "mine"}) {
            service.addFolder("", id, id, new ArrayList<>());
        }
        PackageInfo qq = new PackageInfo();
        qq.packageName = QQConstant.QQ_PCK;
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(qq);
        shadowOf(MainApplication.getInstance()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(QQConstant.QQ_ACTION).setPackage(QQConstant.QQ_PCK),
                new ComponentName(QQConstant.QQ_PCK, QQMusicApiService.class.getName()), service.onBind(null));
    }

    private static View row(RecyclerView list, int index) {
        int exactly = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    @Test
    public void playsASongOfAHomeFolderAndAsksAuthorisationForTheUsersOwn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerManagerImpl stack = SettingsTestSupport.phoneStack(activity);
        stack.add(new QQMusicFragmentLayer());
        QQMusicFragmentLayer container = (QQMusicFragmentLayer) stack.getTop();
        assertTrue(MusicTestSupport.await(() -> {
            RecyclerView home = activity.findViewById(R.id.recycler_view);
            return home != null && home.getAdapter() != null && home.getAdapter().getItemCount() == 5;
        }));

        row(activity.findViewById(R.id.recycler_view), 0).performClick();
        assertTrue(MusicTestSupport.await(() -> container.getFragmentLayerManager().getTop() instanceof QQMusicListLayer));
        QQMusicListLayer songs = (QQMusicListLayer) container.getFragmentLayerManager().getTop();
        assertTrue(MusicTestSupport.await(() -> songs.mList.size() == 2));
        row(songs.recyclerView, 1).performClick();
        assertTrue(MusicTestSupport.await(() -> service.getPlayState() == QQMusicApiService.STATE_STARTED));
        assertEquals("Song B", service.getCurrentSong().getTitle());

        container.getFragmentLayerManager().pop();
        MusicTestSupport.await(() -> !(container.getFragmentLayerManager().getTop() instanceof QQMusicListLayer));
        row(activity.findViewById(R.id.recycler_view), 1).performClick();
        assertTrue(MusicTestSupport.await(() -> container.getFragmentLayerManager().getTop() instanceof QQMusicListLayer));
        QQMusicListLayer mine = (QQMusicListLayer) container.getFragmentLayerManager().getTop();
        String notLogin = activity.getString(R.string.qq_music_not_login);
        assertTrue(MusicTestSupport.await(() -> notLogin.contentEquals(mine.vEmptyView.vContent.getText())));
        assertTrue(mine.mList.isEmpty());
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
