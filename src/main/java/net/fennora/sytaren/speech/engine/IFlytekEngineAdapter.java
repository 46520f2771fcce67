/*
 * Gives a SpeechEngine base whose six manager accessors each return one final anonymous
 * implementation. Each implementation is built when the adapter is constructed, so repeated calls
 * on one instance return the same object. Every method of those implementations does nothing:
 * setters and registrations drop their arguments, queries answer null or false, and no state
 * survives between calls. Callers can wire listeners, adapters and keywords in any order without
 * effect, but must tolerate null from getEnableWakeup, getNicknameListener, setTTSModel,
 * getCurTTSModel and doSpeak. A subclass can override any accessor to hand out a different
 * manager, and the public final fields stay reachable either way.
 */
package net.fennora.sytaren.speech.engine;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

import net.fennora.sytaren.speech.txz.tmp.ITmpAdapterManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpApplicationAdapter;
import net.fennora.sytaren.speech.txz.tmp.ITmpAsrManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpCancelableTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpDataAppItemInfo;
import net.fennora.sytaren.speech.txz.tmp.ITmpDownloadListener;
import net.fennora.sytaren.speech.txz.tmp.ITmpIAC;
import net.fennora.sytaren.speech.txz.tmp.ITmpIAppManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpICall;
import net.fennora.sytaren.speech.txz.tmp.ITmpICallSearch;
import net.fennora.sytaren.speech.txz.tmp.ITmpILight;
import net.fennora.sytaren.speech.txz.tmp.ITmpILocation;
import net.fennora.sytaren.speech.txz.tmp.ITmpILog;
import net.fennora.sytaren.speech.txz.tmp.ITmpIMediaPlayer;
import net.fennora.sytaren.speech.txz.tmp.ITmpINLUInterceptor;
import net.fennora.sytaren.speech.txz.tmp.ITmpINav;
import net.fennora.sytaren.speech.txz.tmp.ITmpIPoiSearch;
import net.fennora.sytaren.speech.txz.tmp.ITmpISystemStatus;
import net.fennora.sytaren.speech.txz.tmp.ITmpIUE4AudioFocus;
import net.fennora.sytaren.speech.txz.tmp.ITmpIVoiceGUI;
import net.fennora.sytaren.speech.txz.tmp.ITmpIVolume;
import net.fennora.sytaren.speech.txz.tmp.ITmpIWechat;
import net.fennora.sytaren.speech.txz.tmp.ITmpIWindow;
import net.fennora.sytaren.speech.txz.tmp.ITmpInitListener;
import net.fennora.sytaren.speech.txz.tmp.ITmpInitManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpModelListError;
import net.fennora.sytaren.speech.txz.tmp.ITmpSetModelError;
import net.fennora.sytaren.speech.txz.tmp.ITmpTTSModel;
import net.fennora.sytaren.speech.txz.tmp.ITmpTTSTheme;
import net.fennora.sytaren.speech.txz.tmp.ITmpTXZRecorder;
import net.fennora.sytaren.speech.txz.tmp.ITmpTtsListener;
import net.fennora.sytaren.speech.txz.tmp.ITmpTtsManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpTxzPlayer;
import net.fennora.sytaren.speech.txz.tmp.ITmpUIBridgeManager;

/**
 * Field initializers below run inside this class's constructor, before any subclass constructor
 * body, so each accessor already returns a non-null object by the time a subclass constructor
 * runs.
 */
public abstract class IFlytekEngineAdapter implements SpeechEngine {
    /**
     * Returns the same applicationAdapterImpl instance on every call; the other five accessors
     * follow this pattern, each with its own field.
     */
    @Override
    @NonNull
    public ITmpApplicationAdapter applicationAdapter() {
        return this.applicationAdapterImpl;
    }

    @Override
    @NonNull
    public ITmpAdapterManager adapterManager() {
        return this.adapterManagerImpl;
    }

    @Override
    @NonNull
    public ITmpInitManager initManager() {
        return this.initManagerImpl;
    }

    @Override
    @NonNull
    public ITmpAsrManager asrManager() {
        return this.asrManagerImpl;
    }

    @Override
    @NonNull
    public ITmpUIBridgeManager uIBridgeManager() {
        return this.uiBridgeManagerImpl;
    }

    @Override
    @NonNull
    public ITmpTtsManager ttsManager() {
        return this.ttsManagerImpl;
    }

    /**
     * Answers false unconditionally, so the engine does not report itself as limited to
     * text-to-speech; a subclass can override this.
     */
    @Override
    public boolean supportTTSOnly() {
        return false;
    }

    /**
     * Receives Application lifecycle callbacks; each body is empty, so forwarding them has no side
     * effect, and the Context passed to attachBaseContext is not retained.
     */
    @NonNull
    public final ITmpApplicationAdapter applicationAdapterImpl = new ITmpApplicationAdapter() {
        @Override
        public void attachBaseContext(Context base) {

        }

        @Override
        public void onCreate() {

        }

        // The trim level is ignored, so any int is accepted, including levels the platform may add
        // later.
        @Override
        public void onTrimMemory(int level) {

        }

        @Override
        public void onLowMemory() {

        }

        // A null newConfig is accepted because the parameter is never dereferenced.
        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onTerminate() {

        }
    };

    /**
     * Receives platform-side implementations such as the player, recorder, navigation and calls;
     * none is stored, so setting one twice, replacing it or passing null changes nothing.
     */
    @NonNull
    public final ITmpAdapterManager adapterManagerImpl = new ITmpAdapterManager() {
        @Override
        public void setPlayerBuilder(ITmpTxzPlayer.Builder builder) {

        }

        @Override
        public void addMediaPlayer(ITmpIMediaPlayer player) {

        }

        @Override
        public void setRecorder(ITmpTXZRecorder recorder) {

        }

        @Override
        public void setSysStatus(ITmpISystemStatus status) {

        }

        @Override
        public void setWechatImpl(ITmpIWechat wechatImpl) {

        }

        @Override
        public void setNavImpl(ITmpINav navImpl) {

        }

        @Override
        public void setLightImpl(ITmpILight lightImpl) {

        }

        @Override
        public void setVolumeImpl(ITmpIVolume volume) {

        }

        @Override
        public void setWindowManager(ITmpIWindow window) {

        }

        @Override
        public void setACManager(ITmpIAC ac) {

        }

        @Override
        public void setCallImpl(ITmpICall callImpl) {

        }


        @Override
        public void setPoiSearchImpl(ITmpIPoiSearch poiSearchImpl) {

        }

        @Override
        public void setCallSearchImpl(ITmpICallSearch callSearchImpl) {

        }

        @Override
        public void setLocationImpl(ITmpILocation locationImpl) {

        }


        // The connection flag is dropped, so a call with true followed by false leaves no trace.
        @Override
        public void updateConnectStatus(boolean connect) {

        }

        @Override
        public void setGUI(ITmpIVoiceGUI gui) {

        }

        @Override
        public void setAppManager(ITmpIAppManager appManager) {

        }

        // The list is neither read nor kept, so the caller may change it afterwards; an empty or
        // null list is handled the same way.
        @Override
        public void syncAppInfoList(ArrayList<ITmpDataAppItemInfo> list) {

        }

        @Override
        public void setAudioFocusAdapter(ITmpIUE4AudioFocus audioFocusAdapter) {

        }

        // The configuration string is not parsed, so empty or malformed input raises no error.
        @Override
        public void setFileConfig(String fileConfig) {

        }

        @Override
        public void setLogManager(ITmpILog logManager) {

        }
    };

    /**
     * Covers wakeup switches, keyword and contact registration, and dialog flow; every setter
     * discards its input and both getters answer null.
     */
    @NonNull
    public final ITmpAsrManager asrManagerImpl = new ITmpAsrManager() {
        // Returns a null Boolean rather than false, so a caller unboxing it into a boolean gets a
        // NullPointerException unless it checks for null first.
        @Nullable
        @Override
        public Boolean getEnableWakeup() {
            return null;
        }

        @Override
        public void enableWakeup(boolean enable) {

        }

        @Override
        public void enableWakeupMain(boolean enable) {

        }

        @Override
        public void enableWakeupGlobal(boolean enable) {

        }

        @Override
        public void enableWakeupAsr(boolean enable) {

        }

        @Override
        public void enableOneshot(boolean enable) {

        }

        // Varargs arrays such as splitWords may be empty or null; neither case is inspected.
        @Override
        public void updateDomainKeywords(String domain, String keywords, String... splitWords) {

        }

        @Override
        public void regContactWechat(String... contacts) {

        }

        @Override
        public void regContactMobile(String... contacts) {

        }

        @Override
        public void regAppNames(String... models) {

        }

        @Override
        public void updateCurrentDomain(String... keywords) {

        }

        @Override
        public void regCustomGlobalCommands(String... keywords) {

        }

        @Override
        public void updateAsrDomainKeywords(String keywords, String nlu, String... scenes) {

        }

        // The @NonNull marks are annotations only; this body never touches its arguments, so
        // nothing here enforces them.
        @Override
        public void updateWakeupKeywords(@NonNull String... keywords) {

        }

        @Override
        public void updateNickname(@NonNull String nickname) {

        }

        @Override
        public void regListRange(String domain, int range) {

        }

        @Override
        public void regListName(String domain, String... models) {

        }

        @Override
        public void regAudioChannel(String domain, String... models) {

        }

        // The listener is not retained, which is why getNicknameListener below answers null even
        // right after this call.
        @Override
        public void setNicknameListener(@Nullable ITmpNicknameListener nicknameListener) {

        }

        @Override
        public void setNLUInterceptor(ITmpINLUInterceptor interceptor) {

        }

        @Nullable
        @Override
        public ITmpNicknameListener getNicknameListener() {
            return null;
        }

        // The four dialog-flow calls keep no open or closed state, so closing before opening, or
        // opening twice, is accepted.
        @Override
        public void stopDialogFlow(boolean continueDialog) {

        }

        @Override
        public void nextDialogFlow(boolean continueDialog) {

        }

        @Override
        public void closeDialogFlow() {

        }

        @Override
        public void openDialogFlow() {

        }
    };

    /**
     * setInitListener discards the listener, so no completion or failure callback ever reaches it.
     */
    @NonNull
    public final ITmpInitManager initManagerImpl = new ITmpInitManager() {
        @Override
        public void setInitListener(ITmpInitListener listener) {

        }

        // The params bytes are not read, and doFinalize may be called with or without a prior
        // doInitialize.
        @Override
        public void doInitialize(byte[] params) {

        }

        @Override
        public void doFinalize() {

        }
    };

    /**
     * Positions are not range-checked, so negative or past-the-end values pass silently.
     */
    @NonNull
    public final ITmpUIBridgeManager uiBridgeManagerImpl = new ITmpUIBridgeManager() {
        @Override
        public void selectItem(int position) {

        }

        @Override
        public void selectPage(int position) {

        }
    };

    /**
     * Nothing is spoken, downloaded or remembered here; each result is null or false.
     */
    @NonNull
    public final ITmpTtsManager ttsManagerImpl = new ITmpTtsManager() {
        @Override
        public void setTTSModel(ITmpTTSTheme ttsModel) {

        }

        // The callback is never invoked, so a caller waiting on it receives neither a model list
        // nor an error.
        @Override
        public void getTTSModelList(@NonNull Function2<ITmpModelListError, List<ITmpTTSModel>, Void> callback) {

        }

        // Returns null for any model, and the model does not become current, as getCurTTSModel
        // shows.
        @Override
        public ITmpSetModelError setTTSModel(@NonNull ITmpTTSModel model) {
            return null;
        }

        // No model is current, so this answers null.
        @Nullable
        @Override
        public ITmpTTSModel getCurTTSModel() {
            return null;
        }

        // Returns no task for any text, so a caller keeping the result for cancel holds null;
        // cancel below ignores its argument, so passing that null back is accepted.
        @Override
        public ITmpCancelableTask doSpeak(String text, boolean append, ITmpTtsListener tts) {
            return null;
        }

        // Answers false and never calls the listener, so no progress or completion event follows.
        @Override
        public boolean download(ITmpTTSModel model, ITmpDownloadListener listener) {
            return false;
        }

        // This and deleteDownload report false for every model, including one never downloaded.
        @Override
        public boolean cancelDownload(ITmpTTSModel model) {
            return false;
        }

        @Override
        public void cancel(ITmpCancelableTask sayTask) {

        }

        @Override
        public boolean deleteDownload(ITmpTTSModel model) {
            return false;
        }
    };
}
