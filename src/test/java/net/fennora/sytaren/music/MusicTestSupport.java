package net.fennora.sytaren.music;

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
        net.fennora.sytaren.common.SoundMixTrack.sInstance = null;
        net.fennora.sytaren.music.presenter.XMLYPlayingCallback.get().recordPair = null;
        net.fennora.sytaren.music.qq.QQMusicApi.mInstance = null;
        setStatic(net.fennora.sytaren.music.qq.QQMusicController.class, "sInstance", null);
        net.fennora.sytaren.music.data.source.local.LocalMusicController.get().clearLocal();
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
        java.util.List<net.fennora.sytaren.music.data.model.AudioInfo> list = new java.util.ArrayList<>();
        File dir = net.fennora.sytaren.common.base.MainApplication.getInstance().getFilesDir();
        for (String t : titles) {
            net.fennora.sytaren.music.data.model.AudioInfo info = new net.fennora.sytaren.music.data.model.AudioInfo();
            info.setId(t);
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

    /** Runs the main looper, with the clock going on, until the condition holds; false after ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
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
     * Opening music from the car: the car's page commands for local music (14), radio (13), Ximalaya (11), and
     * music (2) after QQ Music played but is not reachable; returns, per page, the container on the car's
     * screen and its play bar's title.
     */
    public static String containersFromCar(standin.carlink.HeadUnit car) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int page : new int[]{14, 13, 11, 2}) {
            if (page == 2) {
                net.fennora.sytaren.music.manager.MusicPlayingManager.get().getMusicPlaying().checkAndSetMusicType("qplay");
            }
            net.fennora.sytaren.common.base.mirror.LayerManager layers = net.fennora.sytaren.common.base.mirror.LayerManager.get();
            Object before = layers.getTop();
            car.sendJson(net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_SWITCH_TO_APP_PAGE.CMD, "{\"appId\":0,\"pageId\":" + page + "}");
            await(() -> layers.getTop() != before && layers.getTop() != null && layers.getTop().getView() != null);
            android.view.View view = layers.getTop().getView();
            net.fennora.sytaren.music.ui.mirror.MirrorPlayBar bar = view.findViewById(R.id.v_play_bar);
            out.append(out.length() == 0 ? "" : "; ").append(page).append(" -> ").append(layers.getTop().getClass().getSimpleName())
                    .append(bar != null && bar.isShown() ? " with its play bar \"" + bar.mAudioTitleTv.getText() + "\"" : " without a play bar");
        }
        return out.toString();
    }
}
