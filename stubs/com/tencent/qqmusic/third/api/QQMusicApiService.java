// Stand-in for the QQ Music app's API service (not served). It holds the user's folders and
// songs that a run gives it, a play list with its position, play state and mode, and favourites;
// it answers the API's commands from them and pushes the player events to registered listeners.
// It does not play audio. The signed authorisation needs the app's hidden keys, so requestAuth
// always answers "not authorised" (code 7).
package com.tencent.qqmusic.third.api;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.tencent.qqmusic.third.api.contract.Data;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class QQMusicApiService extends Service {
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int CODE_OK = 0;
    public static final int CODE_NOT_AUTHORISED = 7;
    public static final int CODE_BAD_ARGUMENT = 8;

    private static final Gson GSON = new Gson();
    private final Map<String, List<Data.FolderInfo>> folders = new LinkedHashMap<>();
    private final Map<String, List<Data.Song>> songs = new HashMap<>();
    private final List<Data.Song> playList = new ArrayList<>();
    private final Set<String> favourites = new HashSet<>();
    private final Map<IQQMusicApiEventListener, List<String>> listeners = new LinkedHashMap<>();
    private final Random random = new Random();
    private int index = -1;
    private int playState = STATE_STOPPED;
    private int playMode;
    private long startedAt;
    private long playedMs;

    /**
     * Adds a folder under parentId ("" = the user's top level), holding songs (null for a folder
     * of folders).
     */
    public synchronized void addFolder(String parentId, String id, String title, List<Data.Song> folderSongs) {
        Data.FolderInfo f = new Data.FolderInfo();
        f.setId(id);
        f.setMainTitle(title);
        f.setSongFolder(folderSongs != null);
        folders.computeIfAbsent(parentId, k -> new ArrayList<>()).add(f);
        if (folderSongs != null) {
            songs.put(id, new ArrayList<>(folderSongs));
        }
    }

    public synchronized int getPlayState() {
        return playState;
    }

    public synchronized Data.Song getCurrentSong() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    private final IQQMusicApi.Stub binder = new IQQMusicApi.Stub() {
        @Override
        public Bundle execute(String action, Bundle params) {
            return handle(action, params == null ? new Bundle() : params);
        }

        @Override
        public void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException {
            callback.onReturn(handle(action, params == null ? new Bundle() : params));
        }

        @Override
        public Bundle registerEventListener(List<String> events, IQQMusicApiEventListener listener) {
            synchronized (QQMusicApiService.this) {
                listeners.put(listener, new ArrayList<>(events));
            }
            return result(CODE_OK, null);
        }

        @Override
        public Bundle unregisterEventListener(List<String> events, IQQMusicApiEventListener listener) {
            synchronized (QQMusicApiService.this) {
                listeners.remove(listener);
            }
            return result(CODE_OK, null);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static Bundle result(int code, String data) {
        Bundle b = new Bundle();
        b.putInt("code", code);
        if (data != null) {
            b.putString("data", data);
        }
        return b;
    }

    private synchronized Bundle handle(String action, Bundle p) {
        switch (action) {
            case "hi":
            case "getLoginState":
                return result(CODE_OK, "true");
            case "requestAuth":
                return result(CODE_NOT_AUTHORISED, null);
            case "getUserFolderList":
            case "getFolderList":
                return result(CODE_OK, GSON.toJson(folders.getOrDefault(p.getString("folderId", ""), new ArrayList<>())));
            case "getUserSongList":
            case "getSongList":
                return result(CODE_OK, GSON.toJson(songs.getOrDefault(p.getString("folderId", ""), new ArrayList<>())));
            case "getPlayList":
                return result(CODE_OK, GSON.toJson(playList));
            case "getCurrentSong":
                return result(CODE_OK, GSON.toJson(getCurrentSong()));
            case "getPlayMode": {
                Bundle b = result(CODE_OK, null);
                b.putInt("data", playMode);
                return b;
            }
            case "setPlayMode":
                playMode = p.getInt("playMode");
                Bundle mode = new Bundle();
                mode.putInt("playMode", playMode);
                notify("API_EVENT_PLAY_MODE_CHANGED", mode);
                return result(CODE_OK, null);
            case "getPlaybackState": {
                Bundle b = result(CODE_OK, null);
                b.putInt("data", playState);
                return b;
            }
            case "getTotalTime": {
                Data.Song s = getCurrentSong();
                Bundle b = result(CODE_OK, null);
                b.putLong("data", s == null ? 0 : s.getDuration() * 1000);
                return b;
            }
            case "getCurrTime": {
                Bundle b = result(CODE_OK, null);
                b.putLong("data", playedMs + (playState == STATE_STARTED ? System.currentTimeMillis() - startedAt : 0));
                return b;
            }
            case "isFavouriteMid": {
                List<String> mids = p.getStringArrayList("midList");
                if (mids == null) {
                    return result(CODE_BAD_ARGUMENT, null);
                }
                boolean[] fav = new boolean[mids.size()];
                for (int i = 0; i < fav.length; i++) {
                    fav[i] = favourites.contains(mids.get(i));
                }
                return result(CODE_OK, GSON.toJson(fav));
            }
            case "addToFavourite":
            case "removeFromFavourite": {
                List<String> mids = p.getStringArrayList("midList");
                if (mids == null) {
                    return result(CODE_BAD_ARGUMENT, null);
                }
                boolean add = action.equals("addToFavourite");
                for (String mid : mids) {
                    if (add) {
                        favourites.add(mid);
                    } else {
                        favourites.remove(mid);
                    }
                }
                Bundle e = new Bundle();
                e.putBoolean("isFavorite", add);
                notify("API_EVENT_SONG_FAVORITE_STATE_CHANGED", e);
                return result(CODE_OK, null);
            }
            case "search": {
                String keyword = p.getString("keyword", "");
                List<Data.Song> found = new ArrayList<>();
                for (List<Data.Song> list : songs.values()) {
                    for (Data.Song s : list) {
                        boolean singer = s.getSinger() != null && s.getSinger().getTitle() != null && s.getSinger().getTitle().contains(keyword);
                        if ((s.getTitle() != null && s.getTitle().contains(keyword)) || singer) {
                            found.add(s);
                        }
                    }
                }
                return result(CODE_OK, GSON.toJson(found));
            }
            case "playSongMidAtIndex":
            case "playSongIdAtIndex": {
                List<String> keys = p.getStringArrayList(action.equals("playSongMidAtIndex") ? "midList" : "songIdList");
                int at = p.getInt("index");
                if (keys == null || at < 0 || at >= keys.size()) {
                    return result(CODE_BAD_ARGUMENT, null);
                }
                playList.clear();
                for (String key : keys) {
                    Data.Song s = find(key, action.equals("playSongMidAtIndex"));
                    if (s != null) {
                        playList.add(s);
                    }
                }
                Bundle size = new Bundle();
                size.putInt("playListSize", playList.size());
                notify("API_EVENT_PLAY_LIST_CHANGED", size);
                play(Math.min(at, playList.size() - 1));
                return result(CODE_OK, null);
            }
            case "playMusic":
            case "resumeMusic":
                if (playList.isEmpty()) {
                    return result(CODE_BAD_ARGUMENT, null);
                }
                if (index < 0) {
                    play(0);
                } else {
                    setState(STATE_STARTED);
                }
                return result(CODE_OK, null);
            case "pauseMusic":
                setState(STATE_PAUSED);
                return result(CODE_OK, null);
            case "stopMusic":
                setState(STATE_STOPPED);
                return result(CODE_OK, null);
            case "skipToNext":
            case "skipToPrevious":
                if (playList.isEmpty()) {
                    return result(CODE_BAD_ARGUMENT, null);
                }
                int step = action.equals("skipToNext") ? 1 : -1;
                int next = playMode == 2 ? random.nextInt(playList.size()) : Math.floorMod(index + step, playList.size());
                play(next);
                return result(CODE_OK, null);
            default:
                return result(CODE_BAD_ARGUMENT, null);
        }
    }

    private Data.Song find(String key, boolean byMid) {
        for (List<Data.Song> list : songs.values()) {
            for (Data.Song s : list) {
                if (key.equals(byMid ? s.getMid() : s.getId())) {
                    return s;
                }
            }
        }
        return null;
    }

    private void play(int at) {
        if (at < 0) {
            return;
        }
        index = at;
        playedMs = 0;
        Bundle song = new Bundle();
        song.putString("playSong", GSON.toJson(playList.get(at)));
        notify("API_EVENT_PLAY_SONG_CHANGED", song);
        setState(STATE_STARTED);
    }

    private void setState(int state) {
        if (playState == STATE_STARTED && state != STATE_STARTED) {
            playedMs += System.currentTimeMillis() - startedAt;
        } else if (state == STATE_STARTED && playState != STATE_STARTED) {
            startedAt = System.currentTimeMillis();
        }
        playState = state;
        Bundle b = new Bundle();
        b.putInt("playState", state);
        notify("API_EVENT_PLAY_STATE_CHANGED", b);
    }

    private void notify(String event, Bundle extra) {
        for (Map.Entry<IQQMusicApiEventListener, List<String>> e : new ArrayList<>(listeners.entrySet())) {
            if (e.getValue().contains(event)) {
                try {
                    e.getKey().onEvent(event, extra);
                } catch (RemoteException ex) {
                    listeners.remove(e.getKey());
                }
            }
        }
    }
}
