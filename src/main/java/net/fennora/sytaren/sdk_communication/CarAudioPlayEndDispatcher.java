package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.fennora.sytaren.CBThreadPoolExecutor;

public class CarAudioPlayEndDispatcher {

    public final Collection<ICarAudioPlayEndListener> mListenerContainer = Collections.synchronizedList(new ArrayList<>());

    public static CarAudioPlayEndDispatcher sInstance;

    public static CarAudioPlayEndDispatcher get() {
        if (sInstance == null) {
            synchronized (CarAudioPlayEndDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new CarAudioPlayEndDispatcher();
                }
            }
        }
        return sInstance;
    }

    public void addListener(@NonNull ICarAudioPlayEndListener listener) {
        if (!mListenerContainer.contains(listener)) {
            mListenerContainer.add(listener);
        }
    }

    public void removeListener(@NonNull ICarAudioPlayEndListener listener) {
        mListenerContainer.remove(listener);
    }

    public void dispatchAudioPlayEnd(@NonNull ECP_AUDIO_TYPE ecp_audio_type) {
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
            synchronized (mListenerContainer) {
                for (ICarAudioPlayEndListener listener : mListenerContainer) {
                    listener.onCarAudioPlayEnd(ecp_audio_type);
                }
            }
        });
    }

    public interface ICarAudioPlayEndListener {
        void onCarAudioPlayEnd(@NonNull ECP_AUDIO_TYPE type);
    }
}
