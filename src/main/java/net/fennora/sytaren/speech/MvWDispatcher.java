package net.fennora.sytaren.speech;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.IMVWPresenter;
import net.fennora.sytaren.speech.mvw.MVWListener;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.utils.L;

/**
 * Where a wake-free command goes: first the page shown (an MVWListener), then the processors
 * registered for wake-free words; the one that takes it runs its action and says its answer.
 */
public class MvWDispatcher implements IMVWPresenter.OnMVMCommandListener {
    private static final String TAG = "MvWDispatcher";
    private static final MvWDispatcher INSTANCE = new MvWDispatcher();
    private final List<VoiceSlaver> slavers = new CopyOnWriteArrayList<>();
    private volatile boolean seeCanBeSay;

    public static MvWDispatcher get() {
        return INSTANCE;
    }

    public void addSlaver(@NonNull VoiceSlaver slaver) {
        if (!slavers.contains(slaver)) {
            slavers.add(slaver);
        }
    }

    /**
     * "What you see you can say": the shown page's words are listened for too.
     */
    public void setSeeCanBeSay(boolean seeCanBeSay) {
        this.seeCanBeSay = seeCanBeSay;
    }

    public boolean isSeeCanBeSay() {
        return seeCanBeSay;
    }

    /**
     * Whether the car lets wake-free commands run.
     */
    public boolean supportMvwOrder() {
        return EngineManager.getSupportSettings().supportGlobalMVW();
    }

    @Override
    public boolean onMVMCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        Layer top = LayerManager.get().getTopExcludeSpeech();
        if (top instanceof MVWListener && ((MVWListener) top).mvwSuccess(command, new PageInterceptor())) {
            L.d(TAG, "page took " + command);
            return true;
        }
        for (VoiceSlaver slaver : slavers) {
            VoiceSlaver.ProcessResult result = slaver.dispatchMvw(command);
            if (result == null || result.getResult() == VoiceSlaver.ProcessResultCode.None) {
                continue;
            }
            L.d(TAG, slaver.getStatFriendlyName() + " took " + command);
            String tts = result.getTTS();
            if (!TextUtils.isEmpty(tts)) {
                TTSPresenter.getPresenter(MainApplication.getInstance()).directionSpeak(tts);
            }
            result.doAction();
            return true;
        }
        return false;
    }

    /**
     * Lets a page run its answer to a wake-free word on the main thread.
     */
    public static class PageInterceptor implements IProcessInterceptor {
        private int type;

        @Override
        public void callBackInterceptor(String domain, boolean isOverTime, Runnable runnable) {
            if (runnable != null) {
                CBThreadPoolExecutor.runOnMainThread(runnable);
            }
        }

        @Override
        public boolean getInterceptState() {
            return false;
        }

        @Override
        public int getScore() {
            return 0;
        }

        @Override
        public void setType(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public Object getObject() {
            return null;
        }

        @Override
        public boolean isInDialog() {
            return false;
        }
    }
}
