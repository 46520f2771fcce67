package net.fennora.sytaren.music.data.source.local;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.utils.L;

/**
 * The device's music as the media store lists it: every track ("play_all") and the tracks of each
 * album. The lists are read once and kept until clearLocal.
 */
public class LocalMusicController {
    private static final String TAG = "LocalMusicController";
    public static final String PLAY_ALL = "play_all";
    private static final LocalMusicController INSTANCE = new LocalMusicController();

    private List<AudioInfo> allAudio;
    private final Map<String, List<AudioInfo>> byAlbum = new LinkedHashMap<>();
    private final List<AudioAlbum> albums = new ArrayList<>();

    @NonNull
    public static LocalMusicController get() {
        return INSTANCE;
    }

    public synchronized void clearLocal() {
        allAudio = null;
        byAlbum.clear();
        albums.clear();
    }

    @NonNull
    public synchronized List<AudioAlbum> getAudioAlbumList() {
        load();
        return new ArrayList<>(albums);
    }

    @NonNull
    public synchronized List<AudioAlbum> againGetAudioAlbumList() {
        clearLocal();
        return getAudioAlbumList();
    }

    /**
     * The tracks of the album named albumName, or every track for "play_all".
     */
    @NonNull
    public synchronized List<AudioInfo> getAudioInfoList(String albumName) {
        load();
        if (PLAY_ALL.equals(albumName)) {
            return new ArrayList<>(allAudio);
        }
        List<AudioInfo> list = byAlbum.get(albumName);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void load() {
        if (allAudio != null) {
            return;
        }
        allAudio = new ArrayList<>();
        ContentResolver resolver = MainApplication.getInstance().getContentResolver();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)) {
            while (c != null && c.moveToNext()) {
                AudioInfo info = new AudioInfo();
                info.setId(String.valueOf(c.getLong(0)));
                info.setTitle(c.getString(1));
                info.setArtist(c.getString(2));
                String albumName = c.getString(3);
                info.setAlbumId(String.valueOf(c.getLong(4)));
                info.setPlay_url(c.getString(5));
                info.setDuration(c.getLong(6));
                info.setType("local");
                info.setOrder_position(allAudio.size());
                allAudio.add(info);
                List<AudioInfo> list = byAlbum.get(albumName);
                if (list == null) {
                    list = new ArrayList<>();
                    byAlbum.put(albumName, list);
                    AudioAlbum album = new AudioAlbum();
                    album.setId(info.getAlbumId());
                    album.setName(albumName);
                    album.setSource("local");
                    albums.add(album);
                }
                list.add(info);
            }
        } catch (RuntimeException e) {
            L.e(TAG, e);
        }
        for (AudioAlbum album : albums) {
            album.setInclude_track_count(byAlbum.get(album.getName()).size());
        }
        L.d(TAG, "local audio: " + allAudio.size() + ", albums: " + albums.size());
    }
}
