package net.fennora.sytaren.music.manager;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.presenter.XMLYPlayingCallback;

/**
 * Holds the one MusicPlaying of the app, the size of the car's music container, and who wants to
 * hear when the music source changes.
 */
public class MusicPlayingManager {
    private static volatile MusicPlayingManager sInstance;

    public interface MusicSourceListener {
        void sourceChanged(String source);
    }

    private MusicPlaying musicPlaying;
    private final List<MusicSourceListener> sourceListeners = new CopyOnWriteArrayList<>();
    private int mirrorContainWidth;
    private int mirrorContainHeight;

    @NonNull
    public static MusicPlayingManager get() {
        if (sInstance == null) {
            synchronized (MusicPlayingManager.class) {
                if (sInstance == null) {
                    sInstance = new MusicPlayingManager();
                }
            }
        }
        return sInstance;
    }

    @NonNull
    public synchronized MusicPlaying getMusicPlaying() {
        if (musicPlaying == null) {
            musicPlaying = new MusicPlaying(MainApplication.getInstance());
            // The audio manager follows this queue: focus, media session and what the car shows.
            CustomAudioManager.get().initContext(MainApplication.getInstance());
            CustomAudioManager.get().setMusicPlaying(musicPlaying);
            // Ximalaya tracks played are kept in the play history.
            musicPlaying.registerPlayingCallBackOnly(XMLYPlayingCallback.get());
        }
        return musicPlaying;
    }

    public List<AudioInfo> getPlayingAudioInfoList() {
        return getMusicPlaying().getAudioInfoList();
    }

    public void addMusicChangeListener(MusicSourceListener listener) {
        if (!sourceListeners.contains(listener)) {
            sourceListeners.add(listener);
        }
    }

    void notifySourceChanged(String source) {
        for (MusicSourceListener l : sourceListeners) {
            l.sourceChanged(source);
        }
    }

    public int getMirrorContainWidth() {
        return mirrorContainWidth;
    }

    public void setMirrorContainWidth(int width) {
        mirrorContainWidth = width;
    }

    public int getMirrorContainHeight() {
        return mirrorContainHeight;
    }

    public void setMirrorContainHeight(int height) {
        mirrorContainHeight = height;
    }

    /**
     * A landscape car container shows the play bar as a mini window beside the list.
     */
    public boolean isShowMiniBar() {
        return mirrorContainHeight > 0 && mirrorContainWidth > mirrorContainHeight;
    }
}
