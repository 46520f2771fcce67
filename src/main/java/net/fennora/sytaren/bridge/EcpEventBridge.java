package net.fennora.sytaren.bridge;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MusicControlEventCallback;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's EcpEventBridgeImpl, loaded by name. Without one the car's events go nowhere.
 */
public class EcpEventBridge implements EcpEventBridgeInterface {

    private static volatile EcpEventBridgeInterface sInstance;
    private EcpEventBridgeInterface mImpl;

    public static EcpEventBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (EcpEventBridge.class) {
                if (sInstance == null) {
                    sInstance = new EcpEventBridge();
                }
            }
        }
        return sInstance;
    }

    private EcpEventBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (EcpEventBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("EcpEventBridge", "not support " + implName);
        }
    }

    @Override
    public void setMusicControlEventCallback(@Nullable MusicControlEventCallback callback) {
        if (mImpl != null) {
            mImpl.setMusicControlEventCallback(callback);
        }
    }

    @Override
    public void onVrSpeakEnd(ECP_AUDIO_TYPE type) {
        if (mImpl != null) {
            mImpl.onVrSpeakEnd(type);
        }
    }

    @Override
    public void onBackEvent() {
        if (mImpl != null) {
            mImpl.onBackEvent();
        }
    }

    @Override
    public void onModeEvent() {
        if (mImpl != null) {
            mImpl.onModeEvent();
        }
    }

    @Override
    public void onNavigationEvent() {
        if (mImpl != null) {
            mImpl.onNavigationEvent();
        }
    }

    @Override
    public void onPlayingEvent() {
        if (mImpl != null) {
            mImpl.onPlayingEvent();
        }
    }

    @Override
    public void onSpeechEvent() {
        if (mImpl != null) {
            mImpl.onSpeechEvent();
        }
    }

    @Override
    public void onMusicNextEvent(String from) {
        if (mImpl != null) {
            mImpl.onMusicNextEvent(from);
        }
    }

    @Override
    public void onMusicPrevEvent(String from) {
        if (mImpl != null) {
            mImpl.onMusicPrevEvent(from);
        }
    }

    @Override
    public void onMusicPlayPauseEvent(String from) {
        if (mImpl != null) {
            mImpl.onMusicPlayPauseEvent(from);
        }
    }

    @Override
    public void onMusicPauseEvent() {
        if (mImpl != null) {
            mImpl.onMusicPauseEvent();
        }
    }

    @Override
    public void onVolumeUpEvent() {
        if (mImpl != null) {
            mImpl.onVolumeUpEvent();
        }
    }

    @Override
    public void onVolumeDownEvent() {
        if (mImpl != null) {
            mImpl.onVolumeDownEvent();
        }
    }

    @Override
    public void onTakieEvent() {
        if (mImpl != null) {
            mImpl.onTakieEvent();
        }
    }

    @Override
    public void onTakieMuteEvent() {
        if (mImpl != null) {
            mImpl.onTakieMuteEvent();
        }
    }

    @Override
    public void onTakieCancelMuteEvent() {
        if (mImpl != null) {
            mImpl.onTakieCancelMuteEvent();
        }
    }

    @Override
    public void onTakieSwitchMuteEvent() {
        if (mImpl != null) {
            mImpl.onTakieSwitchMuteEvent();
        }
    }
}
