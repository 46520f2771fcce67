package net.fennora.sytaren.speech.utils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.speech.inter.ResourceDownLoadListener;
import net.fennora.sytaren.speech.model.VoiceResourceEntity;
import net.fennora.sytaren.utils.L;

/**
 * Downloads voice packs one at a time: packs wait in a list until their turn, and every listener
 * hears each step. The bytes come from a Fetcher that the speech engine sets.
 */
public class SpeechResourceDownloader {
    private static final String TAG = "SpeechResourceDownloader";
    private static final SpeechResourceDownloader INSTANCE = new SpeechResourceDownloader();

    /**
     * Fetches one pack and reports progress (0..100) through the downloader; returns null on
     * success or the failure reason.
     */
    public interface Fetcher {
        String fetch(@NonNull VoiceResourceEntity entity, @NonNull SpeechResourceDownloader downloader);
    }

    private final List<ResourceDownLoadListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VoiceResourceEntity> downloadList = new CopyOnWriteArrayList<>();
    private Fetcher fetcher;

    @NonNull
    public static SpeechResourceDownloader getInstance() {
        return INSTANCE;
    }

    public void setFetcher(Fetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void registerDownLoadListener(@NonNull ResourceDownLoadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isInList(VoiceResourceEntity entity) {
        return downloadList.contains(entity);
    }

    public void printNow() {
        L.d(TAG, "downloading: " + downloadList);
    }

    /**
     * Blocking: queues entity and, once it is first in line, fetches it. Run it off the main
     * thread.
     */
    public void download(@NonNull VoiceResourceEntity entity) {
        if (!downloadList.addIfAbsent(entity)) {
            return;
        }
        for (ResourceDownLoadListener l : listeners) {
            l.onWait(entity);
        }
        synchronized (this) {
            for (ResourceDownLoadListener l : listeners) {
                l.onStart(entity);
            }
            String reason = fetcher == null ? "no speech engine" : fetcher.fetch(entity, this);
            downloadList.remove(entity);
            if (reason == null) {
                entity.updateStateAndProgress(2, 100);
                for (ResourceDownLoadListener l : listeners) {
                    l.onComplete(entity);
                }
            } else {
                entity.updateStateAndProgress(0, 0);
                for (ResourceDownLoadListener l : listeners) {
                    l.onFail(entity, -1, reason);
                }
            }
        }
    }

    public void onProgress(@NonNull VoiceResourceEntity entity, int progress) {
        entity.updateStateAndProgress(1, progress);
        for (ResourceDownLoadListener l : listeners) {
            l.onProcess(entity, progress);
        }
    }
}
