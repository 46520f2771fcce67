package net.fennora.sytaren.music.data.source.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.MusicTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ximalaya data through the app's HttpSource against the loopback API, with the build's own key and secret: the
 * expired token is refreshed (a call the program does not sign), the signed call then fails in the program.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpSourceXmlyTest {
    private XmlyApiServer server;

    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
        server = MusicTestSupport.xmlyServer(215);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anExpiredTokenIsRefreshedButTheAlbumCallIsNeverSigned() throws Exception {
        // an earlier login, its access token expired
        Context context = MainApplication.getInstance();
        String token = server.login("refresh-1");
        SpMusicUtil.put(context, "xmly_access_token", token);
        SpMusicUtil.put(context, "xmly_access_token_effective_time", 1L);
        SpMusicUtil.put(context, "xmly_refresh_token", "refresh-1");
        SpMusicUtil.put(context, "xmly_refresh_token_effective_time", System.currentTimeMillis() + 3_600_000L);
        int failures = MusicTestSupport.signingFailures().size();
        AtomicReference<Object> out = new AtomicReference<>();
        new HttpSource().getTracks("7", 0, 20, "asc").subscribe(out::set, out::set);

        assertTrue(MusicTestSupport.await(() -> MusicTestSupport.signingFailures().size() > failures));
        assertEquals("java.lang.IllegalArgumentException: Empty key", MusicTestSupport.signingFailures().get(failures));
        assertTrue(server.paths.contains("/oauth2/refresh_token"));
        assertNotEquals(token, SpMusicUtil.getString(context, "xmly_access_token", token));
        assertFalse(server.paths.contains("/albums/browse"));
        assertNull(out.get());
    }

    @Test
    public void aRadioWithOnlyTheAac24StreamPlaysIt() throws Exception {
        assertEquals("http://127.0.0.1/live24.aac", HttpSource.getRadioPlayUrl(new JSONObject("{\"aac24\":\"http://127.0.0.1/live24.aac\"}")));
    }
}
