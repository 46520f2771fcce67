package net.fennora.sytaren.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.tencent.qqmusic.third.api.contract.Data;
import com.ximalaya.ting.android.opensdk.server.XmlyApiServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.CustomAudioManager;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.manager.MusicServiceManager;
import net.fennora.sytaren.music.presenter.XMLYPlayingCallback;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.qq.QQMusicController;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.ui.mirror.MirrorPlayBar;
import net.fennora.sytaren.music.ui.mirror.MusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.daily.XmlyDailyListenLayer;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyBaseListLayer;
import net.fennora.sytaren.music.ui.mirror.layer.MusicPlayingLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicFragmentLayer;
import net.fennora.sytaren.music.ui.mirror.layer.QQMusicListLayer;
import net.fennora.sytaren.music.ui.mirror.radio.ProvinceRadioLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioLayer;
import net.fennora.sytaren.music.ui.mirror.radio.RadioMusicFragmentLayer;
import net.fennora.sytaren.music.view.PlayingListWindow;
import net.fennora.sytaren.music.xmly.XMLYManager;
import net.fennora.sytaren.music.xmly.request.XMLYRequest;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_ACQUIRE_BT_A2DP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NOTIFY_MUSIC_INFO_COVER;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoicePresenter;
import net.fennora.sytaren.speech.presenter.VoiceStateProxy;

import net.fennora.sytaren.utils.BluetoothUtil;

import standin.carlink.HeadUnit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The music tests' device: WAV files it places and the media store that lists them. */
public final class MusicTestSupport {
    private MusicTestSupport() {
    }

    /** The device's media store: one row per audio file the test placed. */
    public static class MediaStoreProvider extends ContentProvider {
        public final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            rows.moveToPosition(-1);
            return rows;
        }
        /** Album art: a cover image for every album. */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File cover = new File(getContext().getCacheDir(), "cover.png");
            try (FileOutputStream out = new FileOutputStream(cover)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(cover, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A tone of seconds as 8 kHz 16-bit mono WAV. */
    public static File wav(File dir, String name, int seconds) throws Exception {
        int rate = 8000, n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (Math.sin(i / 10.0) * 8000));
        }
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b.array());
        }
        return f;
    }

    /** Forgets the music singletons an earlier test left in this JVM, so each test starts as the app does. */
    public static void reset() throws Exception {
        for (Object player : ((java.util.Map<?, ?>) getField(net.fennora.sytaren.music.manager.MusicServiceManager.get(), "players")).values()) {
            ((net.fennora.sytaren.music.player.BaseAudioPlayer) player).stop();
        }
        // the car link's music control follows the player dropped here; the car link's next start has it follow the new one
        net.fennora.sytaren.ec.EcManager.getMusicControlManager().destroy();
        setStatic(net.fennora.sytaren.music.manager.MusicPlayingManager.class, "sInstance", null);
        setStatic(net.fennora.sytaren.music.manager.MusicServiceManager.class, "sInstance", null);
        net.fennora.sytaren.music.manager.CustomAudioManager.manager = null;
        net.fennora.sytaren.music.MusicPlayerStatusManager.mInstance = null;
        net.fennora.sytaren.music.MusicPlayerStatusManager.mPauseList.clear();
        net.fennora.sytaren.music.MusicPlayerStatusManager.mFadeList.clear();
        net.fennora.sytaren.music.MusicPlayerStatusManager.mMusicLockList.clear();
        net.fennora.sytaren.music.MusicPlayerStatusManager.mMusicLockListForASR.clear();
        net.fennora.sytaren.music.MusicPlayerStatusManager.mOriginalPlaying = false;
        net.fennora.sytaren.music.MusicPlayerStatusManager.mQQMusicOriginalPlaying = false;
        net.fennora.sytaren.music.MusicPlayerStatusManager.mLastChangeStatFrom = null;
        net.fennora.sytaren.music.MusicPlayerStatusManager.onAudioFocusLossListeners.clear();
        // speech an earlier test left speaking or paused, or its voice status, holds the music keys back
        net.fennora.sytaren.speech.presenter.TTSPresenter.getPresenter(MainApplication.getInstance()).stopSpeakAndCancelEntryCallback();
        net.fennora.sytaren.speech.presenter.TTSPresenter.getPresenter(MainApplication.getInstance()).resumeSpeak();
        net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_VR_STATUS.sVRStatus = false;
        net.fennora.sytaren.common.SoundMixTrack.sInstance = null;
        net.fennora.sytaren.music.presenter.XMLYPlayingCallback.get().recordPair = null;
        net.fennora.sytaren.music.presenter.XMLYPlayingCallback.get().myHandler.removeCallbacksAndMessages(null);
        net.fennora.sytaren.music.qq.QQMusicApi.mInstance = null;
        setStatic(net.fennora.sytaren.music.qq.QQMusicController.class, "sInstance", null);
        net.fennora.sytaren.music.data.source.local.LocalMusicController.get().clearLocal();
        // the Ximalaya host as xmlyServer found it
        setStatic(XMLYManager.class, "sManager", null);
        XMLYRequest.sHost = "api.ximalaya.com";
    }

    private static Object getField(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Local tracks of seconds each (titles a, b, c...) as the local queue, playing the first. */
    public static net.fennora.sytaren.music.manager.MusicPlaying playLocal(int seconds, String... titles) throws Exception {
        return playLocal(seconds, false, titles);
    }

    /** As playLocal; with mediaStoreIds the tracks carry the media store's numeric ids and album 1 (so they have a cover). */
    public static net.fennora.sytaren.music.manager.MusicPlaying playLocal(int seconds, boolean mediaStoreIds, String... titles) throws Exception {
        java.util.List<net.fennora.sytaren.music.data.model.AudioInfo> list = new java.util.ArrayList<>();
        File dir = net.fennora.sytaren.common.base.MainApplication.getInstance().getFilesDir();
        for (String t : titles) {
            net.fennora.sytaren.music.data.model.AudioInfo info = new net.fennora.sytaren.music.data.model.AudioInfo();
            info.setId(mediaStoreIds ? String.valueOf((int) t.charAt(0)) : t);
            info.setAlbumId(mediaStoreIds ? "1" : null);
            info.setTitle(t);
            info.setType("local");
            info.setDuration(seconds * 1000L);
            info.setPlay_url(wav(dir, t + ".wav", seconds).getAbsolutePath());
            list.add(info);
        }
        net.fennora.sytaren.music.data.model.AudioAlbum album = new net.fennora.sytaren.music.data.model.AudioAlbum();
        album.setName("play_all");
        album.setSource("local");
        net.fennora.sytaren.music.manager.MusicPlaying playing = net.fennora.sytaren.music.manager.MusicPlayingManager.get().getMusicPlaying();
        playing.checkAndSetMusicType("local");
        playing.setAudioAlbum(album);
        playing.setAudioInfoList(list, 0);
        return playing;
    }

    /** Runs the main looper, with the clock going on, until the condition holds; false after thirty seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Opening music from the car: the car's page commands for local music (14), radio (13), Ximalaya (11) and
     * QQ Music (123); returns, per page, the container on the car's
     * screen and its play bar's title.
     */
    public static String containersFromCar(HeadUnit car) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int page : new int[]{14, 13, 11, 123}) {
            Layer layer = carPage(car, page);
            View view = layer.getView();
            MirrorPlayBar bar = view.findViewById(R.id.v_play_bar);
            out.append(out.length() == 0 ? "" : "; ").append(page).append(" -> ").append(layer.getClass().getSimpleName())
                    .append(bar != null && bar.isShown() ? " with its play bar \"" + bar.mAudioTitleTv.getText() + "\"" : " without a play bar");
        }
        return out.toString();
    }

    /** The car's page command; returns the layer it put on top of the car's screen. */
    public static Layer carPage(HeadUnit car, int pageId) throws Exception {
        LayerManager layers = LayerManager.get();
        Layer before = layers.getTop();
        car.sendJson(ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":" + pageId + "}");
        assertTrue("page " + pageId + " opened nothing on the car", await(() -> layers.getTop() != before && layers.getTop() != null
                && layers.getTop().getView() != null));
        return layers.getTop();
    }

    /** The local music job: audio files placed in the media store, listed by the local container that open shows; play, pause, next, previous. */
    public static String localMusic(Callable<Layer> open) throws Exception {
        shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreProvider store = mediaStore();
        File dir = MainApplication.getInstance().getExternalFilesDir(null);
        String[] titles = {"a", "b", "c"};
        for (String name : titles) {
            File f = wav(dir, name + ".wav", 60);
            store.rows.addRow(new Object[]{(long) name.charAt(0), name, "artist", "Music", 1L, f.getAbsolutePath(), 2000L});
        }
        View screen = open.call().getView();
        ListView files = screen.findViewById(R.id.lv_local_all_file);
        assertTrue(await(() -> files.getAdapter() != null && files.getAdapter().getCount() == 3));

        // The player moves on while the test runs, so each step checks the track it picked at
        // once and the state only where it can't move on by itself.
        files.getAdapter().getView(1, null, files).performClick();
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        assertEquals("b", playing.getPlayingAudioInfo().getTitle());
        assertTrue(await(() -> MusicServiceManager.get().isPlaying()));

        MirrorPlayBar bar = screen.findViewById(R.id.v_play_bar);
        bar.flPlayPause.performClick();
        assertTrue(await(() -> !MusicServiceManager.get().isPlaying()));
        int paused = playing.getCurrentPosition();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the bar drops clicks closer than 500 ms
        bar.flNext.performClick();
        String next = playing.getPlayingAudioInfo().getTitle();
        assertEquals(titles[(paused + 1) % 3], next);
        assertTrue(await(() -> MusicServiceManager.get().isPlaying()));
        int after = playing.getCurrentPosition();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        bar.flPre.performClick();
        assertEquals(titles[(after + 2) % 3], playing.getPlayingAudioInfo().getTitle());
        return "listed " + files.getAdapter().getCount() + " files; tapped b: plays b; pause: paused at "
                + titles[paused] + "; next: " + next + " plays; previous: " + playing.getPlayingAudioInfo().getTitle();
    }

    /** The now-playing job on the page open shows, with local tracks of 90 s playing: seek 15 s on and back, play modes, its play list. */
    public static String nowPlaying(Callable<Layer> open) throws Exception {
        MusicPlaying playing = playLocal(90, "a", "b", "c");
        MusicServiceManager music = MusicServiceManager.get();
        assertTrue(await(music::isPlaying));
        MusicPlayingLayer page = (MusicPlayingLayer) open.call();
        View screen = page.getView();
        await(() -> screen.findViewById(R.id.iv_model) != null);

        // The player moves on while the test runs: the page pauses first, and each seek is checked
        // against where the page stood when tapped.
        screen.findViewById(R.id.img_music_playpause).performClick();
        assertTrue(await(() -> !music.isPlaying()));
        long before = page.currentLength;
        screen.findViewById(R.id.layer_xmly_play_iv_forward).performClick();
        assertEquals(before + 15_000, page.currentLength);
        String seeks = "+15 s: " + before / 1000 + " -> " + page.currentLength / 1000 + " s";
        assertTrue(await(music::isPlaying));
        before = page.currentLength;
        screen.findViewById(R.id.layer_xmly_play_iv_rewind).performClick();
        assertEquals(Math.max(0, before - 15_000), page.currentLength);
        seeks += ", -15 s: " + before / 1000 + " -> " + page.currentLength / 1000 + " s";

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.iv_model).performClick();
        assertEquals(MusicPlaying.MusicPlayModel.Single, playing.getPlayModel());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.iv_model).performClick();
        assertEquals(MusicPlaying.MusicPlayModel.Random, playing.getPlayModel());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.rl_play_list).performClick();
        PlayingListWindow window = screen.findViewById(R.id.layer_xmly_play_iv_foreground);
        assertEquals(View.VISIBLE, window.getVisibility());
        RecyclerView list = window.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper();
        layOut(list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        assertTrue(await(() -> "c".equals(playing.getPlayingAudioInfo().getTitle())));
        return seeks + "; modes: Single, Random; play list of " + list.getAdapter().getItemCount() + ", tapped c: plays c";
    }

    /** Lays a list out at 2000 px square so that its rows exist. */
    public static void layOut(View list) {
        int exactly = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 2000, 2000);
    }

    /** The QQ Music app as the device holds it: installed, its API service (the stand-in) bound, with a "Daily" folder of two songs. */
    public static QQMusicApiService qqMusicApp() {
        return qqMusicApp("rank", "new", "mine");
    }

    /** qqMusicApp with the "Daily" folder and, beside it, the empty top-level folders named. */
    public static QQMusicApiService qqMusicApp(String... others) {
        QQMusicApiService service = Robolectric.setupService(QQMusicApiService.class);
        List<Data.Song> songs = new ArrayList<>();
        for (String title : new String[]{"Song A", "Song B"}) {
            Data.Song song = new Data.Song();
            song.setId(title);
            song.setMid(title);
            song.setTitle(title);
            songs.add(song);
        }
        service.addFolder("", "daily", "Daily", songs);
        for (String id : others) {
            service.addFolder("", id, id, new ArrayList<>());
        }
        PackageInfo qq = new PackageInfo();
        qq.packageName = QQConstant.QQ_PCK;
        shadowOf(MainApplication.getInstance().getPackageManager()).installPackage(qq);
        shadowOf(MainApplication.getInstance()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(QQConstant.QQ_ACTION).setPackage(QQConstant.QQ_PCK),
                new ComponentName(QQConstant.QQ_PCK, QQMusicApiService.class.getName()), service.onBind(null));
        return service;
    }

    /** The QQ Music job on the container open shows: the home folders, a folder's songs, playing one; the user's own folder asks for authorisation. */
    public static String qqMusic(QQMusicApiService service, Callable<Layer> open) throws Exception {
        QQMusicFragmentLayer container = (QQMusicFragmentLayer) open.call();
        View screen = container.getView();
        assertTrue(await(() -> {
            RecyclerView home = screen.findViewById(R.id.recycler_view);
            return home != null && home.getAdapter() != null && home.getAdapter().getItemCount() == 5;
        }));
        RecyclerView home = screen.findViewById(R.id.recycler_view);
        layOut(home);
        home.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(await(() -> container.getFragmentLayerManager().getTop() instanceof QQMusicListLayer));
        QQMusicListLayer songs = (QQMusicListLayer) container.getFragmentLayerManager().getTop();
        assertTrue(await(() -> songs.mList.size() == 2));
        layOut(songs.recyclerView);
        songs.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(await(() -> service.getPlayState() == QQMusicApiService.STATE_STARTED));
        assertEquals("Song B", service.getCurrentSong().getTitle());

        container.getFragmentLayerManager().pop();
        await(() -> !(container.getFragmentLayerManager().getTop() instanceof QQMusicListLayer));
        layOut(home);
        home.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(await(() -> container.getFragmentLayerManager().getTop() instanceof QQMusicListLayer));
        QQMusicListLayer mine = (QQMusicListLayer) container.getFragmentLayerManager().getTop();
        String notLogin = MainApplication.getInstance().getString(R.string.qq_music_not_login);
        assertTrue(await(() -> notLogin.contentEquals(mine.vEmptyView.vContent.getText())));
        assertTrue(mine.mList.isEmpty());
        return "home shows " + home.getAdapter().getItemCount() + " folders; Daily lists " + songs.mList.size()
                + " songs; tapped Song B: QQ Music plays \"" + service.getCurrentSong().getTitle() + "\"; the user's own folder shows \""
                + mine.vEmptyView.vContent.getText() + "\"";
    }

    /**
     * QQ Music (the stand-in of qqMusicApp, bound here) plays Song A while the phone's Bluetooth audio is linked to
     * the car; returns what the car was asked.
     */
    public static String qqMusicToCar(HeadUnit car, QQMusicApiService service) throws Exception {
        BluetoothAdapter bluetooth = BluetoothUtil.getDefaultBluetoothAdapter();
        bluetooth.enable();
        shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        try {
            QQMusicController qq = QQMusicController.getInstance(MainApplication.getInstance());
            qq.syncData();
            assertTrue(await(qq::isConnected));
            car.received.clear();
            Data.Song song = new Data.Song();
            song.setMid("Song A");
            qq.playSongAtIndex("BTN_CLICK", Collections.singletonList(song), 0, null);
            String asked = awaitCar(car, new ArrayList<>(), ECP_P2C_ACQUIRE_BT_A2DP.CMD, "");
            return "QQ Music plays \"" + service.getCurrentSong().getTitle() + "\": the car is asked to take the phone's Bluetooth audio, "
                    + "ECP_P2C_ACQUIRE_BT_A2DP " + asked;
        } finally {
            shadowOf(bluetooth).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * Songs asked for by name, each in a new voice session of the music processor, as the engine's understanding hands
     * them to it (SlaverNewMusic.process on its routed path), with QQ Music (the stand-in of qqMusicApp, bound) and the local
     * song 晴天 in the media store: "播放Song B" plays in QQ Music, "播放晴天", which QQ Music lacks, in local music.
     */
    public static String songsByVoice(QQMusicApiService service) throws Exception {
        MainApplication app = MainApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        File f = wav(app.getExternalFilesDir(null), "qingtian.wav", 60);
        mediaStore().rows.addRow(new Object[]{1L, "晴天", "artist", "Music", 1L, f.getAbsolutePath(), 60000L});
        QQMusicController.getInstance(app).syncData();
        assertTrue(await(QQMusicApi.getInstance(app)::isConnected));
        SlaverNewMusic music = new SlaverNewMusic(app);
        StringBuilder seen = new StringBuilder();
        for (String name : new String[]{"Song B", "晴天"}) {
            music.newSession();
            String words = "播放" + name;
            music.process(understood(words, name), false).doAction();
            boolean qq = name.startsWith("Song");
            assertTrue(await(() -> qq ? service.getCurrentSong() != null && service.getPlayState() == QQMusicApiService.STATE_STARTED
                    : MusicServiceManager.get().isPlaying()));
            seen.append(seen.length() == 0 ? "" : "; ").append(words).append(": ").append(qq
                    ? "QQ Music plays \"" + service.getCurrentSong().getTitle() + "\""
                    : MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType() + " music plays \""
                    + MusicPlayingManager.get().getMusicPlaying().getPlayingAudioInfo().getTitle() + "\"");
        }
        MusicServiceManager.get().pause("job end");
        return seen.toString();
    }

    /** Words as the engine's understanding hands them to the music processor: music, play, the song's name. */
    private static SRData understood(String words, String name) {
        SRData.ResultObject object = new SRData.ResultObject();
        object.setName(name);
        SRData.Action action = new SRData.Action();
        action.setOperation("play");
        SRData.ASR_Result result = new SRData.ASR_Result();
        result.setFocus("music");
        result.setAction(action);
        result.setResultObject(object);
        SRData data = new SRData();
        data.setRawText(words);
        data.setResult(result);
        return data;
    }

    /**
     * The Ximalaya API stand-in on loopback, registered with the app's key and secret as the program itself reads
     * them (KeyConfig), holding album 7 of two free tracks and a paid one; the app pointed at it.
     */
    public static XmlyApiServer xmlyServer(int seconds) throws Exception {
        XmlyApiServer server = new XmlyApiServer(KeyConfig.get().getXmlyKey(), KeyConfig.get().getXmlySecret());
        XMLYRequest.sHost = server.start();
        server.addTrack("7", 701, "第一集", seconds, true);
        server.addTrack("7", 702, "第二集", seconds, true);
        server.addTrack("7", 703, "第三集", seconds, false);
        return server;
    }

    /** The program's signing failures so far, as its pool thread logged them: the exception line of each. */
    public static List<String> signingFailures() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(CBThreadPoolExecutor.TAG)) {
            if (log.msg.contains("XMLYOkHttp3Manager.calculateSig")) {
                out.add(log.msg.split("\\n")[1]);
            }
        }
        return out;
    }

    /** Waits for one more signing failure than before; returns its exception line. */
    private static String nextSigningFailure(int before) throws InterruptedException {
        assertTrue("the program's signing did not fail", await(() -> signingFailures().size() > before));
        return signingFailures().get(before);
    }

    /**
     * The Ximalaya job on the container open shows, against the stand-in of xmlyServer: the main page's daily picks
     * (an XmlyBaseListLayer) ask the API. The program signs with its own key and secret (KeyConfig), which this
     * build leaves empty: the signing fails, no request reaches the stand-in, and the page lists nothing.
     */
    public static String xmly(XmlyApiServer server, Callable<Layer> open) throws Exception {
        LayerManagerImpl pages = ((MusicFragmentLayer) open.call()).getFragmentLayerManager();
        RecyclerView main = pages.getTop().getView().findViewById(R.id.layer_xmly_main_recycle_view);
        assertTrue(await(() -> main.getLayoutManager() != null));
        layOut(main);
        int before = signingFailures().size();
        main.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(await(() -> pages.getTop() instanceof XmlyDailyListenLayer));
        XmlyBaseListLayer daily = (XmlyBaseListLayer) pages.getTop();
        String failure = nextSigningFailure(before);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(daily.getItems().isEmpty());
        assertTrue(server.paths.isEmpty());
        return "the main page's first row opens " + daily.getClass().getSimpleName() + "; the program signs its request with"
                + " the build's own Ximalaya key and secret (KeyConfig; empty in this build): " + failure + " in its pool thread,"
                + " so the stand-in (album 7: two free tracks, one paid) got " + server.paths.size() + " requests and the page lists "
                + daily.getItems().size() + " items";
    }

    /**
     * The radio job on the radio container open shows, against the Ximalaya stand-in holding a Guangdong station and a
     * network station: province radio lists the provinces; Guangdong's stations and the network radio's are asked
     * for with the program's signature, which fails on the build's empty Ximalaya secret: no station is listed.
     */
    public static String radio(XmlyApiServer server, Callable<Layer> open) throws Exception {
        server.addRadio("440000", 801, "广东新闻广播", 60);
        server.addRadio("", 901, "网络音乐台", 60);
        LayerManagerImpl radio = ((RadioMusicFragmentLayer) open.call()).getFragmentLayerManager();
        Layer main = radio.getTop();
        StringBuilder out = new StringBuilder();
        for (int kind : new int[]{1, 2}) {
            RecyclerView kinds = main.getView().findViewById(R.id.layer_xmly_main_recycle_view);
            assertTrue(await(() -> kinds.getLayoutManager() != null));
            layOut(kinds);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the rows drop clicks closer than 500 ms
            int before = signingFailures().size();
            kinds.findViewHolderForAdapterPosition(kind).itemView.performClick();
            if (kind == 1) {
                assertTrue(await(() -> radio.getTop() instanceof ProvinceRadioLayer));
                RecyclerView provinces = radio.getTop().getView().findViewById(R.id.layer_xmly_main_recycle_view);
                assertTrue(await(() -> provinces.getLayoutManager() != null));
                layOut(provinces);
                out.append("province radio lists ").append(provinces.getAdapter().getItemCount()).append(" provinces; ");
                provinces.findViewHolderForAdapterPosition(18).itemView.performClick();
            }
            assertTrue(await(() -> radio.getTop() instanceof RadioLayer));
            String failure = nextSigningFailure(before);
            RecyclerView stations = radio.getTop().getView().findViewById(R.id.fragment_xmly_rec_recycle_view);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            int listed = stations.getAdapter() == null ? 0 : stations.getAdapter().getItemCount();
            assertEquals(0, listed);
            out.append(kind == 1 ? "广东's stations: " : "network radio: ").append(failure).append(", ").append(listed)
                    .append(" listed").append(kind == 1 ? "; " : "");
            while (radio.getTop() != main) {
                radio.pop();
            }
        }
        assertTrue(server.paths.isEmpty());
        return out + "; the stand-in got " + server.paths.size() + " requests";
    }

    /**
     * The play-history job: a Ximalaya track (album 7, track 701; queued here, as no Ximalaya list loads in this
     * build) plays in the program's player, which reports its progress to the history the program registered
     * (XMLYPlayingCallback): collection.db holds nothing at the start, the latest progress once 5 s of progress went
     * by, and the progress at once when the track pauses.
     */
    public static String playHistory() throws Exception {
        AudioInfo track = new AudioInfo();
        track.setType("xmly");
        track.setId("701");
        track.setAlbumId("7");
        track.setTitle("第一集");
        track.setDuration(60_000L);
        track.setPlay_url(wav(MainApplication.getInstance().getFilesDir(), "701.wav", 60).getAbsolutePath());
        AudioAlbum album = new AudioAlbum();
        album.setId("7");
        album.setSource("xmly");
        MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
        playing.checkAndSetMusicType("xmly");
        playing.setAudioAlbum(album);
        playing.setAudioInfoList(Collections.singletonList(track), 0);
        assertTrue(await(MusicServiceManager.get()::isPlaying));
        int atStart = MusicSource.get().getPlayedSeconds("701");
        assertEquals(0, atStart);
        assertTrue(await(() -> MusicSource.get().getPlayedSeconds("701") > 0));
        int saved = MusicSource.get().getPlayedSeconds("701");
        assertTrue(await(() -> XMLYPlayingCallback.get().recordPair.second.getPlayed_secs() > saved + 1));
        playing.playPause("job");
        assertTrue(await(() -> !MusicServiceManager.get().isPlaying()));
        assertTrue(await(() -> MusicSource.get().getPlayedSeconds("701") > saved));
        return "played 第一集 (album 7, track 701): stored " + atStart + " s at the start, " + saved
                + " s at the first save, 5 s after the progress began; paused: stored " + MusicSource.get().getPlayedSeconds("701") + " s at once";
    }

    /**
     * The audio-focus job: while local music plays, the car's voice key (as the car screen hands it on) opens
     * a voice session of the program, which pauses the music; the session's close lets it play on.
     */
    public static String audioFocus() throws Exception {
        playLocal(60, "a", "b");
        MusicServiceManager music = MusicServiceManager.get();
        assertTrue(await(music::isPlaying));
        VoicePresenter voice = VoicePresenter.getPresenter();
        VoiceBridge.getImpl().showSpeechDialog(-1, 0, null);
        assertTrue(await(() -> voice.isAlive() && !music.isPlaying()));
        String pausedBy = String.valueOf(MusicPlayerStatusManager.mPauseList);
        VoiceStateProxy.get().destroyVoice();
        assertTrue(await(() -> !voice.isAlive() && music.isPlaying()));
        return "a voice session opened as the car's voice key opens it (VoiceBridge.showSpeechDialog): the music paused by " + pausedBy
                + "; the session closed: plays again, paused by " + MusicPlayerStatusManager.mPauseList;
    }

    /**
     * The music-info job: with the car linked, it is told what plays, with the album's cover from the media store,
     * and the media session's buttons (the car's Bluetooth keys) skip and pause; returns what the car got.
     */
    public static String musicToCar(HeadUnit car) throws Exception {
        List<HeadUnit.Frame> toCar = new ArrayList<>();
        car.received.clear();
        mediaStore();
        MusicPlaying playing = playLocal(60, true, "a", "b");
        MusicServiceManager music = MusicServiceManager.get();
        assertTrue(await(music::isPlaying));
        String playingInfo = awaitCar(car, toCar, ECP_P2C_MUSIC_INFO.CMD, "\"status\":1");
        int cover = awaitCar(car, toCar, ECP_P2C_NOTIFY_MUSIC_INFO_COVER.CMD, "").length();
        assertTrue(cover > 0);

        MediaSession session = CustomAudioManager.manager.mMediaSession;
        String other = "a".equals(playing.getPlayingAudioInfo().getTitle()) ? "b" : "a";
        toCar.clear();
        mediaKey(session, MediaSession.Callback::onSkipToNext);
        String nextInfo = awaitCar(car, toCar, ECP_P2C_MUSIC_INFO.CMD, "\"title\":\"" + other + "\"");
        mediaKey(session, MediaSession.Callback::onPause);
        assertTrue(await(() -> !music.isPlaying()));
        String pausedInfo = awaitCar(car, toCar, ECP_P2C_MUSIC_INFO.CMD, "\"status\":2");
        return "ECP_P2C_MUSIC_INFO " + playingInfo + " with a cover of " + cover + " bytes; the session's next: "
                + nextInfo + "; its pause: " + pausedInfo;
    }

    /**
     * A key of the car's Bluetooth remote as Android's media session service hands it to the app: to the callback
     * the session set, on its handler (Robolectric's session service routes none).
     */
    private static void mediaKey(MediaSession session, java.util.function.Consumer<MediaSession.Callback> key) throws Exception {
        Field handlerField = MediaSession.class.getDeclaredField("mCallback");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(session);
        Field callbackField = handler.getClass().getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        MediaSession.Callback callback = (MediaSession.Callback) callbackField.get(handler);
        handler.post(() -> key.accept(callback));
    }

    /** The text of the first frame of cmd that the car got holding text (waiting for it); fails after ten seconds. */
    public static String awaitCar(HeadUnit car, List<HeadUnit.Frame> toCar, int cmd, String text) throws InterruptedException {
        String[] found = new String[1];
        boolean got = await(() -> {
            car.received.drainTo(toCar);
            for (HeadUnit.Frame f : toCar) {
                if (f.cmd == cmd && f.text().contains(text)) {
                    found[0] = f.text();
                    return true;
                }
            }
            return false;
        });
        StringBuilder seen = new StringBuilder();
        for (HeadUnit.Frame f : toCar) {
            seen.append(f.cmd == ECP_P2C_MUSIC_INFO.CMD ? f.text() : f.toString()).append(' ');
        }
        assertTrue("the car got no " + Integer.toHexString(cmd) + " with " + text + ", only " + seen, got);
        return found[0];
    }
}
