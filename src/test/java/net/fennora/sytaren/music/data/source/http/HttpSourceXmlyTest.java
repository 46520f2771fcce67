package net.fennora.sytaren.music.data.source.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import io.reactivex.rxjava3.core.Single;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.data.model.AudioInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ximalaya data through the app's HttpSource against the loopback API: signed calls, token reset. */
@RunWith(RobolectricTestRunner.class)
public class HttpSourceXmlyTest {
    private XmlyApiServer server;
    private Context context;
    private String token;
    private final AtomicReference<EventCenter<?>> event = new AtomicReference<>();

    @Subscribe
    public void onEvent(EventCenter<?> e) {
        event.set(e);
    }

    @Before
    public void setUp() throws Exception {
        server = MusicTestSupport.xmlyServer(215);
        context = MainApplication.getInstance();
        token = SpMusicUtil.getString(context, "xmly_access_token", null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private static <T> Object await(Single<T> single) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        single.subscribe(out::set, out::set);
        for (int i = 0; i < 200 && out.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return out.get();
    }

    @Test
    public void albumTracksComeFromTheSignedApi() throws Exception {
        Object result = await(new HttpSource().getTracks("7", 0, 20, "asc"));
        @SuppressWarnings("unchecked")
        List<AudioInfo> tracks = (List<AudioInfo>) result;
        assertEquals(2, tracks.size());
        assertEquals("701", tracks.get(0).getId());
        assertEquals("第一集", tracks.get(0).getTitle());
        assertEquals(215_000L, tracks.get(0).getDuration());
        assertEquals("xmly", tracks.get(0).getType());
        assertTrue(tracks.get(0).getPlay_url().endsWith("/audio/701.mp3"));
        assertTrue(server.paths.contains("/albums/browse"));
    }

    @Test
    public void aResetTokenIsClearedAndLoginAskedFor() throws Exception {
        server.resetTokens();
        Object result = await(new HttpSource().getTracks("7", 0, 20, "asc"));
        assertTrue(result instanceof Throwable);
        assertEquals("", SpMusicUtil.getString(context, "xmly_access_token", null));
        assertNotNull(event.get());
        assertEquals(1400, event.get().getEventCode());
    }

    @Test
    public void aBadSignatureFailsWithoutTouchingTheToken() throws Exception {
        Field params = KeyConfig.class.getDeclaredField("sParams");
        params.setAccessible(true);
        params.set(null, new MusicTestSupport.XmlyTestParams() {
            @Override
            public String getXmlySecret() {
                return "other-secret";
            }
        });
        Object result = await(new HttpSource().getTracks("7", 0, 20, "asc"));
        assertTrue(result instanceof Throwable);
        assertEquals(token, SpMusicUtil.getString(context, "xmly_access_token", null));
        assertNull(event.get());
        assertFalse(server.paths.isEmpty());
    }
}
