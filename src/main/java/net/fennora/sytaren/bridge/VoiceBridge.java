package net.fennora.sytaren.bridge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import net.fennora.sytaren.common.inter.SpeechChoiceActionListener;
import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's VoiceBridgeImpl, loaded by name. Without one nothing is spoken and no
 * voice session is ever open.
 */
public class VoiceBridge implements VoiceBridgeInterface {

    private static volatile VoiceBridgeInterface sInstance;
    private VoiceBridgeInterface mImpl;

    public static VoiceBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (VoiceBridge.class) {
                if (sInstance == null) {
                    sInstance = new VoiceBridge();
                }
            }
        }
        return sInstance;
    }

    private VoiceBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (VoiceBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("VoiceBridge", "not support " + implName);
        }
    }

    @Override
    public void tts(int type, String text) {
        if (mImpl != null) {
            mImpl.tts(type, text);
        }
    }

    @Override
    public void tts(int type, int textResId) {
        if (mImpl != null) {
            mImpl.tts(type, textResId);
        }
    }

    @Override
    public void ttsDirection(String text) {
        if (mImpl != null) {
            mImpl.ttsDirection(text);
        }
    }

    @Override
    public boolean isSpeechAlive() {
        return mImpl != null && mImpl.isSpeechAlive();
    }

    @Override
    public void showSpeechDialog(int from, int page, @Nullable Bundle extras) {
        if (mImpl != null) {
            mImpl.showSpeechDialog(from, page, extras);
        }
    }

    @Override
    public void dismissSpeechDialog() {
        if (mImpl != null) {
            mImpl.dismissSpeechDialog();
        }
    }

    @Override
    public void registerSpeechChoiceAction(SpeechChoiceActionListener listener) {
        if (mImpl != null) {
            mImpl.registerSpeechChoiceAction(listener);
        }
    }

    @Override
    public void unRegisterMulSpeechChoiceAction(SpeechChoiceActionListener listener) {
        if (mImpl != null) {
            mImpl.unRegisterMulSpeechChoiceAction(listener);
        }
    }
}
