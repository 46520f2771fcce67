package net.fennora.sytaren.music.ui.mirror.xmly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import java.lang.reflect.Field;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.source.http.HttpSourceXmlyTest;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.presenter.PlayingPresenter;
import net.fennora.sytaren.music.ui.mirror.xmly.alubumlist.XmlyAlbumListLayer;
import net.fennora.sytaren.music.xmly.XMLYManager;
import net.fennora.sytaren.music.xmly.request.XMLYRequest;
import net.fennora.sytaren.system.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Ximalaya album page against the loopback API: its tracks listed, one played, made a favourite. */
@RunWith(RobolectricTestRunner.class)
public class XmlyJobTest {
    private XmlyApiServer server;

    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
        Field params = KeyConfig.class.getDeclaredField("sParams");
        params.setAccessible(true);
        params.set(null, new HttpSourceXmlyTest.TestParams());
        Field manager = XMLYManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
        server = new XmlyApiServer("test-app-key", "test-app-secret");
        XMLYRequest.sHost = server.start();
        server.addTrack("7", 701, "第一集", 60);
        server.addTrack("7", 702, "第二集", 60);
        long future = System.currentTimeMillis() + 3_600_000L;
        MainApplication context = MainApplication.getInstance();
        SpMusicUtil.put(context, "xmly_access_token", server.login("refresh-1"));
        SpMusicUtil.put(context, "xmly_access_token_effective_time", future);
        SpMusicUtil.put(context, "xmly_refresh_token", "refresh-1");
        SpMusicUtil.put(context, "xmly_refresh_token_effective_time", future);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void playsATrackOfAnAlbumAndMakesItAFavourite() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioAlbum album = new AudioAlbum();
        album.setId("7");
        album.setName("Album");
        album.setSource("xmly");
        Bundle bundle = new Bundle();
        bundle.putSerializable("album", album);
        SettingsTestSupport.phoneStack(activity).add(new XmlyAlbumListLayer(), bundle);
        RecyclerView list = activity.findViewById(R.id.layer_xmly_album_list_recycle_view);
        assertTrue(MusicTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        int exactly = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 2000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layer_xmly_album_list_layout).performClick();
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        assertEquals("第一集", playing.getPlayingAudioInfo().getTitle());
        assertTrue(MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying() && server.paths.contains("/audio/701.mp3")));

        new PlayingPresenter(activity, "xmly").addOrCancelCollection();
        assertTrue(MusicTestSupport.await(() -> server.isFavourite("701")));
    }
}
