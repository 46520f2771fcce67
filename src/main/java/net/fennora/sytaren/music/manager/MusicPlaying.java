package net.fennora.sytaren.music.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.data.model.AudioAlbum;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.model.ReplaceMusicSourcesEvent;
import net.fennora.sytaren.music.view.PlayingCallBack;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's music queue and its control: the source (local, xmly, radio, qplay) with the album,
 * track list, position and play mode of each source, the play commands, and the callbacks that
 * follow playback. Player events come back through MusicPlayingPlayerEvents.
 */
public class MusicPlaying {
    private static final String TAG = "MusicPlaying";
    public static final int HLS_EXCEPTION_RETRY = 0x4001;
    public static final long HLS_EXCEPTION_RETRY_DURATION = 3000L;
    private static volatile boolean sHlsError;

    public enum MusicPlayModel {
        Order(0, "顺序播放"), Single(1, "单曲循环"), Random(2, "随机播放");

        private final int code;
        private final String label;

        MusicPlayModel(int code, String label) {
            this.code = code;
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        @NonNull
        public static MusicPlayModel fromCode(int code) {
            for (MusicPlayModel m : values()) {
                if (m.code == code) {
                    return m;
                }
            }
            return Order;
        }

        @NonNull
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The queue of one source, kept while another source plays.
     */
    private static class SourceState {
        List<AudioInfo> list = new ArrayList<>();
        int position = -1;
        AudioAlbum album;
        AudioInfo audio;
    }

    public final Context context;
    public final List<PlayingCallBack> callBackList = new CopyOnWriteArrayList<>();
    public List<AudioInfo> playingList = new ArrayList<>();
    public int position = -1;
    @Nullable
    public AudioInfo mPlayingAudioInfo;
    @Nullable
    public AudioInfo mPrePlayingAudioInfo;
    @Nullable
    public AudioAlbum mPlayingAlbum;
    public long mTotalTime;
    @Nullable
    public String mLastSongId;
    private String currentMusicType;
    private final Map<String, SourceState> states = new HashMap<>();
    private final Random random = new Random();
    @Nullable
    private PlayingCallBack playingPresenter;
    public final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == HLS_EXCEPTION_RETRY) {
                for (PlayingCallBack cb : callBackList) {
                    cb.onHlsException();
                }
                startPlayAudioInfo("HLS_RETRY");
            }
        }
    };

    MusicPlaying(@NonNull Context context) {
        this.context = context.getApplicationContext();
        currentMusicType = SpMusicUtil.getString(this.context, "SP_MUSIC_PLAYED_TYPE", "local");
        // The players act only for the stored type, so the default is stored too.
        SpMusicUtil.put(this.context, "SP_MUSIC_PLAYED_TYPE", currentMusicType);
        MusicServiceManager.get().setEventsListener(new MusicPlayingPlayerEvents(this));
    }

    public static void setHlsError(boolean error) {
        sHlsError = error;
    }

    public static boolean isHlsError() {
        return sHlsError;
    }

    public static void showToast(String text) {
        MToast.show(text);
    }

    @NonNull
    public String getCurrentMusicType() {
        return currentMusicType;
    }

    /**
     * Makes type the current source: the queue of the old one is kept, the new one's restored,
     * and only the player of the new type acts from now on.
     */
    public synchronized void checkAndSetMusicType(String type) {
        if (type == null || type.equals(currentMusicType)) {
            return;
        }
        L.d(TAG, "music type " + currentMusicType + " -> " + type);
        if (MusicServiceManager.get().isPlaying()) {
            MusicServiceManager.get().pause("SWITCH_SOURCE");
        }
        saveState();
        currentMusicType = type;
        SourceState s = state(type);
        playingList = new ArrayList<>(s.list);
        position = s.position;
        mPlayingAlbum = s.album;
        mPlayingAudioInfo = s.audio;
        SpMusicUtil.put(context, "SP_MUSIC_PLAYED_TYPE", type);
        MusicPlayingManager.get().notifySourceChanged(type);
        EventBus.getDefault().post(new ReplaceMusicSourcesEvent(type));
    }

    private SourceState state(String type) {
        SourceState s = states.get(type);
        if (s == null) {
            s = new SourceState();
            states.put(type, s);
        }
        return s;
    }

    private void saveState() {
        SourceState s = state(currentMusicType);
        s.list = new ArrayList<>(playingList);
        s.position = position;
        s.album = mPlayingAlbum;
        s.audio = mPlayingAudioInfo;
    }

    @Nullable
    public AudioAlbum getAudioAlbum() {
        return mPlayingAlbum;
    }

    public void setAudioAlbum(AudioAlbum album) {
        mPlayingAlbum = album;
    }

    @Nullable
    public AudioAlbum getPlayingAudioAlbum() {
        return mPlayingAlbum;
    }

    @Nullable
    public AudioAlbum getPlayingAudioAlbumByType(String type) {
        if (type == null || type.equals(currentMusicType)) {
            return mPlayingAlbum;
        }
        return state(type).album;
    }

    @Nullable
    public AudioInfo getPlayingAudioInfo() {
        return mPlayingAudioInfo;
    }

    @Nullable
    public AudioInfo getMPlayingAudioInfo() {
        return mPlayingAudioInfo;
    }

    @Nullable
    public AudioInfo getMPrePlayingAudioInfo() {
        return mPrePlayingAudioInfo;
    }

    @Nullable
    public AudioInfo getAudioInfoByType(String type) {
        if (type == null || type.equals(currentMusicType)) {
            return mPlayingAudioInfo;
        }
        return state(type).audio;
    }

    @NonNull
    public List<AudioInfo> getAudioInfoList() {
        return playingList;
    }

    public int getCurrentPosition() {
        return position;
    }

    /**
     * Replaces the queue without playing; the followers redraw their lists.
     */
    public synchronized void setAudioInfoList(List<AudioInfo> list) {
        playingList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        if (mPlayingAudioInfo != null) {
            position = playingList.indexOf(mPlayingAudioInfo);
        }
        persist("LIST", playingList);
        for (PlayingCallBack cb : callBackList) {
            cb.onlyRefreshList(playingList);
        }
    }

    /**
     * Keeps what (LIST, INFO, ALBUM) of the current source where the play bars and the next
     * start read it: SP_PLAYING_* for local, SP_XMLY_, SP_RADIO_ or SP_QQ_PLAYING_* for the others.
     */
    private void persist(String what, Object value) {
        String prefix = "xmly".equals(currentMusicType) ? "SP_XMLY_PLAYING_" : "radio".equals(currentMusicType)
                ? "SP_RADIO_PLAYING_" : "qplay".equals(currentMusicType) ? "SP_QQ_PLAYING_" : "SP_PLAYING_";
        SpMusicUtil.put(context, prefix + what, value == null ? null : GsonUtils.toJson(value));
    }

    /**
     * Replaces the queue and plays its item at index.
     */
    public void setAudioInfoList(List<AudioInfo> list, int index) {
        setAudioInfoList(list);
        play(index, "BTN_CLICK");
    }

    /**
     * Makes list the queue of type at index; it plays at once only when play is set, else the
     * item waits for the now-playing page or a play command.
     */
    public synchronized void setAudioInfoList(List<AudioInfo> list, int index, boolean play, String type) {
        checkAndSetMusicType(type);
        setAudioInfoList(list);
        if (play) {
            play(index, "BTN_CLICK");
        } else if (index >= 0 && index < playingList.size()) {
            position = index;
            mPrePlayingAudioInfo = mPlayingAudioInfo;
            mPlayingAudioInfo = playingList.get(index);
        }
    }

    public void setAudioInfoList(ArrayList<AudioInfo> list, int index) {
        setAudioInfoList((List<AudioInfo>) list, index);
    }

    /**
     * Plays the queue's item at index (ignored when out of range).
     */
    public synchronized void play(int index, String from) {
        if (index < 0 || index >= playingList.size()) {
            L.w(TAG, "play(" + index + ") out of range, size " + playingList.size() + ", from " + from);
            return;
        }
        position = index;
        mPrePlayingAudioInfo = mPlayingAudioInfo;
        mPlayingAudioInfo = playingList.get(index);
        mTotalTime = mPlayingAudioInfo.getDuration();
        persist("INFO", mPlayingAudioInfo);
        persist("ALBUM", mPlayingAlbum);
        for (PlayingCallBack cb : callBackList) {
            cb.playingPosition(index);
        }
        startPlayAudioInfo(from);
    }

    /**
     * (Re)starts the current item from its beginning.
     */
    public void startPlayAudioInfo(String from) {
        AudioInfo info = mPlayingAudioInfo;
        if (info == null) {
            return;
        }
        if (!MusicServiceManager.get().checkCanPlay()) {
            L.w(TAG, "cannot play now, from " + from);
            return;
        }
        L.d(TAG, "play " + info.getTitle() + " from " + from);
        MusicServiceManager.get().play(info);
        MusicPlayerStatusManager.setOriginalPlaying(true, from);
    }

    /**
     * A pause the user asked for (or a seek) ends the wish to play; the status manager takes
     * only such sources, so a pause for voice or a call keeps it.
     */
    public void playPause(String from) {
        MusicServiceManager.get().pause(from);
        MusicPlayerStatusManager.setOriginalPlaying(false, from);
    }

    /**
     * Resumes the current item, or starts the queue when nothing was playing yet.
     */
    public void playResume(String from) {
        if (mPlayingAudioInfo == null) {
            play(Math.max(position, 0), from);
        } else if (MusicServiceManager.get().checkCanPlay()) {
            MusicServiceManager.get().resume(from);
            MusicPlayerStatusManager.setOriginalPlaying(true, from);
        }
    }

    public void playPauseOrResume(String from) {
        if (MusicServiceManager.get().isPlaying()) {
            playPause(from);
        } else {
            playResume(from);
        }
    }

    public void playNext(String from) {
        play(step(1, false), from);
    }

    public void playPrev(String from) {
        play(step(-1, false), from);
    }

    /**
     * After a track ends or fails: the same track again in single mode, else the next by mode.
     */
    public void autoPlayNext(int reason) {
        L.d(TAG, "autoPlayNext reason " + reason);
        play(step(1, true), "AUTO_PLAYING");
    }

    private int step(int delta, boolean auto) {
        int size = playingList.size();
        if (size == 0) {
            return -1;
        }
        MusicPlayModel mode = getPlayModel();
        if (mode == MusicPlayModel.Random && size > 1) {
            int next;
            do {
                next = random.nextInt(size);
            } while (next == position);
            return next;
        }
        if (mode == MusicPlayModel.Single && auto && position >= 0) {
            return position;
        }
        return ((position + delta) % size + size) % size;
    }

    /**
     * Drops the item that the player could not play from this source's stored queue too.
     */
    public synchronized void removeAudioInfo(AudioInfo info, int index) {
        if (index <= position && position > 0) {
            position--;
        }
        state(currentMusicType).list.remove(info);
        for (PlayingCallBack cb : callBackList) {
            cb.onlyRefreshList(playingList);
        }
    }

    @NonNull
    public MusicPlayModel getPlayModel() {
        return getPlayModel(currentMusicType);
    }

    @NonNull
    public MusicPlayModel getPlayModel(String type) {
        return MusicPlayModel.fromCode(SpMusicUtil.getInt(context, "SP_PLAY_MODE_" + type, MusicPlayModel.Order.getCode()));
    }

    /**
     * Sets the play mode of the current source; force tells the followers even when it is the
     * same mode.
     */
    public void switchPlayModel(@NonNull MusicPlayModel mode, boolean force) {
        if (mode == getPlayModel() && !force) {
            return;
        }
        SpMusicUtil.put(context, "SP_PLAY_MODE_" + currentMusicType, mode.getCode());
        for (PlayingCallBack cb : callBackList) {
            cb.playingModel(mode, currentMusicType);
        }
    }

    public void switchRandomPlayModel(boolean force) {
        switchPlayModel(MusicPlayModel.Random, force);
    }

    /**
     * The volume of the current album in percent (its stored rate).
     */
    public int getVolume() {
        String id = mPlayingAlbum == null ? "" : mPlayingAlbum.getId();
        return Math.round(SpMusicUtil.getFloat(context, "MUSIC_VOLUME_" + id, 1.0f) * 100);
    }

    public void setVolumeChangeRate(float rate) {
        String id = mPlayingAlbum == null ? "" : mPlayingAlbum.getId();
        SpMusicUtil.put(context, "MUSIC_VOLUME_" + id, rate);
        MusicServiceManager.get().setVolumeChangeRate(rate);
        MusicServiceManager.get().setVolume(1f);
    }

    /**
     * Adds a follower and tells it at once what plays now.
     */
    public void registerPlayingCallBack(@NonNull PlayingCallBack cb) {
        registerPlayingCallBackOnly(cb);
        cb.playingModel(getPlayModel(), currentMusicType);
        if (mPlayingAlbum != null && mPlayingAudioInfo != null) {
            cb.playingBegin(mPlayingAlbum, mPlayingAudioInfo);
            cb.playingLength(MusicServiceManager.get().getDuration());
        }
        refreshMusicPauseStatue();
    }

    public void registerPlayingCallBackOnly(@NonNull PlayingCallBack cb) {
        if (!callBackList.contains(cb)) {
            callBackList.add(cb);
        }
    }

    public void unRegisterPlayingCallBack(PlayingCallBack cb) {
        callBackList.remove(cb);
    }

    /**
     * The presenter of the now-playing page follows playback while the page is open.
     */
    public void setPlayingPresenter(@Nullable PlayingCallBack presenter) {
        if (playingPresenter != null) {
            unRegisterPlayingCallBack(playingPresenter);
        }
        playingPresenter = presenter;
        if (presenter != null) {
            registerPlayingCallBack(presenter);
        }
    }

    /**
     * Tells the followers whether the music plays or is paused now.
     */
    public void refreshMusicPauseStatue() {
        boolean playing = MusicServiceManager.get().isPlaying();
        for (PlayingCallBack cb : callBackList) {
            if (playing) {
                cb.playingResume();
            } else {
                cb.playingPause(false);
            }
        }
    }

    public void playingInfo() {
        for (PlayingCallBack cb : callBackList) {
            cb.playingInfo();
        }
    }

    /**
     * Stops the player and forgets what the current source was playing.
     */
    public synchronized void reset() {
        MusicServiceManager.get().stop();
        mPrePlayingAudioInfo = null;
        mPlayingAudioInfo = null;
        position = -1;
        mTotalTime = 0;
        for (PlayingCallBack cb : callBackList) {
            cb.clearAllPlayingStatus();
        }
    }

    public void showDialog() {
        for (PlayingCallBack cb : callBackList) {
            cb.playingBufferProgress(0);
        }
    }

    public void dismissLoadingDialog() {
        for (PlayingCallBack cb : callBackList) {
            cb.playingBufferProgress(100);
        }
    }

    /**
     * Mobile-data confirmation: play on.
     */
    public void onEnterClick(boolean checked, String from) {
        if (checked) {
            SpMusicUtil.put(context, "SP_TRAFFIC_REMIND_OFF", 1);
        }
        startPlayAudioInfo(from);
    }

    /**
     * Mobile-data confirmation refused: stay paused; a list click also forgets the picked item.
     */
    public void onCancleClick(boolean isClickList) {
        if (isClickList) {
            mPlayingAudioInfo = mPrePlayingAudioInfo;
            position = mPlayingAudioInfo == null ? -1 : playingList.indexOf(mPlayingAudioInfo);
        }
        refreshMusicPauseStatue();
    }
}
