/*
 * Collects the method names, bundle keys and play-mode codes used with the music app's third-party
 * API, along with shared static playback state. Other classes read and write PLAY_LIST and
 * CURRENT_PLAY_SONG. setCurrentPlaySong replaces the current song and posts a string event on the
 * default EventBus so subscribers can refresh. getCurrentPlayPosition finds the current song's
 * index in PLAY_LIST by comparing ids.
 */
package net.fennora.sytaren.music.qq;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.qqmusic.third.api.contract.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.utils.L;

import org.greenrobot.eventbus.EventBus;

public class QQConstant {


    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";

    public static final String SP_KEY_SONG = "aidl_play_song";
    public static final String QQ_ACTION = "com.tencent.qqmusic.third.api.QQMusicApiService";
    public static final String QQ_PCK = "com.tencent.qqmusic";
    public static final String VERIFY_ACTION = "callback_verify_notify";
    /**
     * The URL_ constants are API method names passed to the service, not web addresses.
     */
    public static final String URL_REQUEST_AUTH = "requestAuth";
    public static final String URL_GET_LOGIN_STATE = "getLoginState";
    public static final String URL_GET_SONG_LIST = "getSongList";
    public static final String URL_GET_FOLDER_LIST = "getFolderList";
    public static final String URL_GET_USER_SONG_LIST = "getUserSongList";
    public static final String URL_GET_USER_FOLDER_LIST = "getUserFolderList";
    public static final String URL_GET_PLAY_LIST = "getPlayList";
    public static final String URL_GET_SONG = "getCurrentSong";
    public static final String URL_GET_MODE = "getPlayMode";
    public static final String URL_SET_MODE = "setPlayMode";
    public static final String URL_GET_PLAY_STATE = "getPlaybackState";
    public static final String URL_TOTAL_TIME = "getTotalTime";
    public static final String URL_CURRENT_TIME = "getCurrTime";
    public static final String URL_GET_LYRIC = "getLyricWithId";
    /**
     * Play-mode codes: 0 is order, 1 is single and 2 is random.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_ORDER = 0;
    public static final int MODE_RANDOM = 2;
    public static final String URL_ADD_FAVOURITE = "addToFavourite";
    public static final String URL_REMOVE_FAVOURITE = "removeFromFavourite";
    public static final String URL_IS_FAVOURITE = "isFavouriteMid";

    public static final String URL_PLAY = "playMusic";
    public static final String URL_STOP = "stopMusic";
    public static final String URL_RESUME = "resumeMusic";
    public static final String URL_PAUSE = "pauseMusic";
    public static final String URL_NEXT = "skipToNext";
    public static final String URL_PREVIOUS = "skipToPrevious";
    public static final String URL_HI = "hi";
    public static final String URL_SEARCH = "search";
    public static final String URL_PLAY_MID_INDEX = "playSongMidAtIndex";
    public static final String URL_PLAY_ID_INDEX = "playSongIdAtIndex";
    @NonNull
    public static final List<Data.Song> PLAY_LIST = new ArrayList<>();
    public static Map<Long, String> lyric;

    /**
     * 当前播放的音乐
     */
    public static void setCurrentPlaySong(@Nullable Data.Song song) {
        L.ps("QQConstant", "setCurrentPlaySong() song: " + song);
        // The change is announced every time, even when the same song or null is set.
        CURRENT_PLAY_SONG = song;
        EventBus.getDefault().post("event_qq_play_song_changed");
    }

    @Nullable
    public static Data.Song CURRENT_PLAY_SONG = null;

    public static int getCurrentPlayPosition() {
        // Linear search comparing ids with TextUtils.equals; with ids [A, B, C] and current song
        // B, it returns 1.
        if (PLAY_LIST != null && CURRENT_PLAY_SONG != null) {
            for (int i = 0; i < PLAY_LIST.size(); i++) {
                if (TextUtils.equals(PLAY_LIST.get(i).getId(), CURRENT_PLAY_SONG.getId())) {
                    return i;
                }
            }
        }
        // No current song or no matching id also gives 0, the same value as the first position.
        return 0;
    }

}
