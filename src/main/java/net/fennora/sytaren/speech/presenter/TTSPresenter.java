package net.fennora.sytaren.speech.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.Iterator;

import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.model.XfVoiceResourceEntity;
import net.fennora.sytaren.speech.tts.TTS_SPEAK_LEVEL;
import net.fennora.sytaren.speech.txz.tmp.ITmpCancelableTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpSetModelError;
import net.fennora.sytaren.speech.txz.tmp.ITmpTTSModel;
import net.fennora.sytaren.speech.txz.tmp.ITmpTtsListener;
import net.fennora.sytaren.utils.L;

/**
 * Speaks queued texts one after the other through the speech engine. Music is paused while the
 * queue speaks and resumed when it runs dry.
 */
public class TTSPresenter {
    private static final String TAG = "TTSPresenter";
    private static TTSPresenter sPresenter;

    public enum TTSPlayStatus {
        Start, End, Interrupted, Removed
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Deque<TTSPlayEntry> queue = new ArrayDeque<>();
    @Nullable
    private TTSPlayEntry current;
    @Nullable
    private ITmpCancelableTask task;
    private boolean paused;
    private boolean musicPaused;

    @NonNull
    public static synchronized TTSPresenter getPresenter(@NonNull Context context) {
        if (sPresenter == null) {
            sPresenter = new TTSPresenter(context.getApplicationContext());
        }
        return sPresenter;
    }

    private TTSPresenter(Context context) {
        this.context = context;
    }

    public synchronized void addEntry(@NonNull TTSPlayEntry entry) {
        queue.add(entry);
        if (current == null) {
            handler.post(this::playNext);
        }
    }

    /**
     * A navigation prompt.
     */
    public void naviSpeak(String text) {
        addEntry(entry(text, TTS_SPEAK_LEVEL.NAVI));
    }

    /**
     * A hint to the driver from a page (e.g. music not synced).
     */
    public void directionSpeak(String text) {
        addEntry(entry(text, TTS_SPEAK_LEVEL.OTHER));
    }

    private static TTSPlayEntry entry(String text, TTS_SPEAK_LEVEL level) {
        return new TTSPlayEntry() {
            @Override
            public String ttsContentHead() {
                return text;
            }

            @NonNull
            @Override
            public TTS_SPEAK_LEVEL playLevel() {
                return level;
            }
        };
    }

    public synchronized boolean isSpeaking() {
        return current != null;
    }

    public synchronized int getTTSEntrySize() {
        return queue.size() + (current == null ? 0 : 1);
    }

    private synchronized void playNext() {
        if (current != null) {
            return;
        }
        current = paused ? pollSessionEntry() : queue.poll();
        if (current == null) {
            if (musicPaused) {
                musicPaused = false;
                MusicPlayerStatusManager.getInstance(context).resumePlayByTTS();
            }
            return;
        }
        final TTSPlayEntry entry = current;
        String text = entry.ttsContentHead();
        entry.onEntryStartPlay();
        entry.OnPlayStatusChange(TTSPlayStatus.Start);
        if (TextUtils.isEmpty(text)) {
            finish(entry, TTSPlayStatus.End);
            return;
        }
        if (!musicPaused) {
            musicPaused = true;
            MusicPlayerStatusManager.getInstance(context).pausePlayByTTS();
        }
        L.d(TAG, "speak: " + text);
        task = EngineManager.getEngine().ttsManager().doSpeak(text, false, new ITmpTtsListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                handler.post(() -> finish(entry, TTSPlayStatus.End));
            }

            @Override
            public void onError(int code) {
                L.w(TAG, "speak error " + code);
                handler.post(() -> finish(entry, TTSPlayStatus.Interrupted));
            }
        });
    }

    private void finish(TTSPlayEntry entry, TTSPlayStatus status) {
        synchronized (this) {
            if (current != entry) {
                return;
            }
            current = null;
            task = null;
        }
        if (entry != null) {
            entry.OnPlayStatusChange(status);
            if (status == TTSPlayStatus.End) {
                entry.executeSuccess();
            }
        }
        playNext();
    }

    /**
     * Interrupts the text being spoken and drops the queue.
     */
    public void stopSpeak() {
        removeAllEntry();
        interrupt(true);
    }

    /**
     * Stops what is spoken and queued without telling their owners.
     */
    public void stopSpeakAndCancelEntryCallback() {
        synchronized (this) {
            queue.clear();
        }
        interrupt(false);
    }

    /**
     * Stops only the texts of one owner.
     */
    public void stopSpeakByLevel(@NonNull TTS_SPEAK_LEVEL level) {
        synchronized (this) {
            for (Iterator<TTSPlayEntry> it = queue.iterator(); it.hasNext(); ) {
                TTSPlayEntry e = it.next();
                if (e.playLevel() == level) {
                    it.remove();
                    e.OnPlayStatusChange(TTSPlayStatus.Removed);
                }
            }
            if (current == null || current.playLevel() != level) {
                return;
            }
        }
        interrupt(true);
    }

    /**
     * Drops the queued texts of one owner, telling them.
     */
    public void removeAllEntry(@NonNull TTS_SPEAK_LEVEL level) {
        List<TTSPlayEntry> removed = new ArrayList<>();
        synchronized (this) {
            for (Iterator<TTSPlayEntry> it = queue.iterator(); it.hasNext(); ) {
                TTSPlayEntry e = it.next();
                if (e.playLevel() == level) {
                    it.remove();
                    removed.add(e);
                }
            }
        }
        for (TTSPlayEntry e : removed) {
            e.OnPlayStatusChange(TTSPlayStatus.Removed);
        }
    }

    public interface OnSetRoleListener {
        void onResult(int resultCode);
    }

    /**
     * Speaks with a downloaded voice pack from now on; resultCode 0 when the engine took it.
     */
    public void setTTSRole(@NonNull XfVoiceResourceEntity entity, @NonNull OnSetRoleListener listener) {
        ITmpTTSModel model = new ITmpTTSModel(entity.getDownload_url(), null, false, null, 0, 0);
        ITmpSetModelError result = EngineManager.getEngine().ttsManager().setTTSModel(model);
        listener.onResult(result == ITmpSetModelError.OK ? 0 : -1);
    }

    public void removeAllEntry() {
        TTSPlayEntry[] removed;
        synchronized (this) {
            removed = queue.toArray(new TTSPlayEntry[0]);
            queue.clear();
        }
        for (TTSPlayEntry e : removed) {
            e.OnPlayStatusChange(TTSPlayStatus.Removed);
        }
    }

    private void interrupt(boolean notify) {
        TTSPlayEntry entry;
        ITmpCancelableTask t;
        synchronized (this) {
            entry = current;
            t = task;
            current = null;
            task = null;
        }
        if (t != null) {
            EngineManager.getEngine().ttsManager().cancel(t);
        }
        if (entry != null && notify) {
            entry.OnPlayStatusChange(TTSPlayStatus.Interrupted);
        }
        handler.post(this::playNext);
    }

    /**
     * While paused only the voice session's own texts (SELF) are spoken.
     */
    @Nullable
    private TTSPlayEntry pollSessionEntry() {
        for (Iterator<TTSPlayEntry> it = queue.iterator(); it.hasNext(); ) {
            TTSPlayEntry e = it.next();
            if (e.playLevel() == TTS_SPEAK_LEVEL.SELF) {
                it.remove();
                return e;
            }
        }
        return null;
    }

    /**
     * Holds the other texts after the current one while a voice session runs.
     */
    public synchronized void pauseSpeak() {
        paused = true;
    }

    public void resumeSpeak() {
        synchronized (this) {
            paused = false;
        }
        handler.post(this::playNext);
    }
}
