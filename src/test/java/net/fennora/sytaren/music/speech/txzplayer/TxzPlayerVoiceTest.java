package net.fennora.sytaren.music.speech.txzplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.music.MusicTestSupport;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.task.VoiceHelperTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaSearchRequest;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataMediaSearchResult;
import net.fennora.sytaren.speech.txz.tmp.ITmpMediaSearchListener;
import net.fennora.sytaren.speech.txz.TxzMVW;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The TXZ engine hands a spoken music request to the media player that claims it. */
@RunWith(RobolectricTestRunner.class)
public class TxzPlayerVoiceTest {
    final LinkedBlockingQueue<byte[]> mic = new LinkedBlockingQueue<>();
    Object clientInfoBefore;

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        MusicTestSupport.reset();
        // a fresh start: the speech singletons and the engine are made again
        for (Class<?> c : new Class<?>[]{net.fennora.sytaren.speech.presenter.MVWPresenter.class, VoicePresenter.class}) {
            field(c, "instance").set(null, null);
        }
        field(EngineManager.class, "engine").set(EngineManager.getInstance(), null);
        EngineManager.getInstance().setSlaverFistInit(false);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                byte[] next = null;
                try {
                    next = mic.poll(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                }
                if (next == null) {
                    Arrays.fill(data, offset, offset + size, (byte) 0);
                    return size;
                }
                System.arraycopy(next, 0, data, offset, Math.min(size, next.length));
                return Math.min(size, next.length);
            }
        });
        // the car names the TXZ engine
        PXCForCar car = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        clientInfoBefore = field(PXCForCar.class, "mClientInfo").get(car);
        ECP_C2P_CLIENT_INFO info = new ECP_C2P_CLIENT_INFO(null);
        info.supportSpeechEngine = ECP_C2P_CLIENT_INFO.ECP_SPEECH_ENGINE_TXZ;
        car.setClientInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        // the phone's microphone and the TXZ wake-word listener stop with this test
        RecordManager.getManager().stopRecorder(false, "test end");
        TxzMVW.getInstance().release();
        ShadowAudioRecord.clearSource();
        field(PXCForCar.class, "mClientInfo").set(PXCService.getInstance(MainApplication.getInstance()).getPXCForCar(), clientInfoBefore);
    }

    @Test
    public void playLocalMusicReachesTheLocalPlayer() throws Exception {
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicTestSupport.MediaStoreProvider store = MusicTestSupport.mediaStore();
        File dir = MainApplication.getInstance().getExternalFilesDir(null);
        for (String name : new String[]{"a", "b"}) {
            File f = MusicTestSupport.wav(dir, name + ".wav", 60);
            store.rows.addRow(new Object[]{(long) name.charAt(0), name, "artist", "Music", 1L, f.getAbsolutePath(), 2000L});
        }
        // the local queue the player holds from before, paused
        MusicTestSupport.playLocal(60, "a", "b");
        assertTrue(EngineManager.isTxz());
        // the app in front with the car link up starts the voice helper, which registers the players
        VoiceHelperTask.getInstance(false).execute(true, false);

        VoicePresenter presenter = VoicePresenter.getPresenter();
        VoiceBridge.getImpl().showSpeechDialog(-1, 0, null);
        assertTrue(MusicTestSupport.await(() -> EngineManager.getASR().isASR()));
        mic.add("播放本地音乐".getBytes(StandardCharsets.UTF_8));
        Thread.sleep(300);
        presenter.endASR();
        assertTrue(MusicTestSupport.await(() -> !presenter.isAlive()));
        assertTrue(MusicTestSupport.await(() -> MusicServiceManager.get().isPlaying()));
        assertEquals("local", MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType());
    }

    @Test
    public void aKindThePlayerCantTakeNowIsRefusedWithItsReason() throws Exception {
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicTestSupport.mediaStore();
        TxzMusicTools tools = (TxzMusicTools) new SlaverNewMusic(MainApplication.getInstance()).initSlaverTools();
        TxzBasePlayer downloads = tools.players[1];
        assertTrue(downloads instanceof TxzMusicDownloadPlayer);
        // no music on the phone: local music is refused, and a kind it does not claim as well
        assertEquals(MainApplication.getInstance().getString(R.string.no_download_music), downloads.getDisableReasonForBiz(10007, true));
        assertEquals(MainApplication.getInstance().getString(R.string.device_not_support), downloads.getDisableReasonForBiz(10011, true));
    }

    @Test
    public void aSearchWithATitleAndNoKeywordsIsAnswered() throws Exception {
        MainApplication app = MainApplication.getInstance();
        // signed in to Ximalaya
        SpMusicUtil.put(app, "xmly_access_token", "access-1");
        SpMusicUtil.put(app, "xmly_refresh_token", "refresh-1");
        SpMusicUtil.put(app, "xmly_refresh_token_effective_time", System.currentTimeMillis() + 3_600_000L);
        TxzMusicTools tools = (TxzMusicTools) new SlaverNewMusic(app).initSlaverTools();
        TxzBasePlayer audio = tools.players[3];
        assertTrue(audio instanceof TxzAudioPlayer);
        AtomicBoolean answered = new AtomicBoolean();
        ((TxzAudioPlayer) audio).doSearch(new ITmpDataMediaSearchRequest("三国演义", null, null, null), new ITmpMediaSearchListener() {
            @Override
            public void onResult(ITmpDataMediaSearchResult result) {
                answered.set(true);
            }

            @Override
            public void onError(String message) {
                answered.set(true);
            }
        });
        assertTrue(MusicTestSupport.await(answered::get));
    }
}
