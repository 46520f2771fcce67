package net.fennora.sytaren.speech.engine;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.database.dao.SettingsDao;
import net.fennora.sytaren.common.database.model.NativeSetting;
import net.fennora.sytaren.config.EcSdkConfig;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.MvWDispatcher;
import net.fennora.sytaren.speech.txz.tmp.ITmpSetModelError;
import net.fennora.sytaren.speech.txz.tmp.ITmpTTSModel;
import net.fennora.sytaren.utils.BluetoothUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class EngineSettings {
    // saved settings, no matter which engine you use.
    public boolean speechWakeup; // whether speech wakeup functional is on.
    public String nickname;
    public String[] contactMobiles;
    public String audioChannel;
    public String[] wakeupKeywords;
    public String[] appNames;
    public String[] audioChannelNames;
    public String listName;
    public String[] listNames;
    public String[] currentDomains;
    /**
     * Effective wakeup flags, computed by reloadSettings and overwritten by the matching enable*
     * setter.
     */
    public boolean wakeupEnabled;
    public boolean wakeupAsrEnabled;
    public boolean wakeupGlobalEnabled;
    @NonNull
    public final List<OnEngineSettingChangedListener> listeners = new ArrayList<>();
    @NonNull
    public Context context;
    @NonNull
    public final EngineSupportSettings supportSettings;

    public EngineSettings(@NonNull Context context) {
        this.context = context;
        supportSettings = new EngineSupportSettings(this.context);
        // speechWakeup starts from the locally stored value, so isSpeechWakeup is meaningful
        // before any setter runs.
        speechWakeup = SettingsDao.getInstance(context).querySpeechByLocal(context);
    }

    @NonNull
    public EngineSupportSettings getSupportSettings() {
        return supportSettings;
    }

    // manage state and engineSettings.
    public void addSettingChangedListener(@NonNull OnEngineSettingChangedListener listener) {
        // Without this check a listener added twice would receive each change twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSettingChangedListener(@NonNull OnEngineSettingChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * The notify* methods are the per-listener callbacks passed as method references to
     * dispatchCallbacks; each just hands this object to the listener.
     */
    public final void notifyGlobalMVWChanged(OnEngineSettingChangedListener listener) {
        listener.onEngineSettingChanged(this);
    }

    public final void notifySeeingCanBeSayChanged(OnEngineSettingChangedListener listener) {
        listener.onEngineSettingChanged(this);
    }

    public synchronized void setSeeingCanBeSay(final boolean seeingCanBeSay, final boolean updateValue) {
        L.d("EngineSettings", "setSeeingCanBeSay() seeingCanBeSay: " + seeingCanBeSay + " updateValue: " + updateValue);
        // TXZ and iFlytek persist under different keys, and isSeeingCanBeSay reads the key for the
        // active engine; with updateValue false the engine is switched without persisting, and
        // with neither engine active only listeners are told.
        if (EngineManager.isTxz()) {
            EngineManager.getEngine().asrManager().enableWakeupAsr(seeingCanBeSay);
            if (updateValue) SpUtil.put(context, "key_seeing_can_be_say", seeingCanBeSay);
        } else if (EngineManager.isIFlytek()){
            MvWDispatcher.get().setSeeCanBeSay(seeingCanBeSay);
            if (updateValue) SpUtil.put(context, "key_seeing_can_be_say_xf", seeingCanBeSay);
        }
        dispatchCallbacks(listeners, this::notifySeeingCanBeSayChanged);
    }

    public synchronized void setGlobalMVW(boolean enable) {
        // Only notifies listeners; they read the current state back from this object.
        dispatchCallbacks(listeners, this::notifyGlobalMVWChanged);
    }

    public final void notifySpeechWakeupChanged(OnEngineSettingChangedListener listener) {
        listener.onEngineSettingChanged(this);
    }

    public synchronized void setSpeechWakeup(final boolean speechWakeup) {
        L.d("EngineSettings", "setSpeechWakeup() speechWakeup: " + speechWakeup);
        this.speechWakeup = speechWakeup;
        // Persisted under the same key that isGlobalMVW reads, so a change here also affects that
        // result.
        SettingsDao.getInstance(context).update(context, "key_speech_weak", speechWakeup);
        dispatchCallbacks(listeners, this::notifySpeechWakeupChanged);
    }

    public void refreshIFlytekSettings() {
        reloadSettings();
    }

    public void refreshTxzSettings() {
        // Must run first so that the enable* calls below receive freshly computed flags rather
        // than stale ones.
        reloadSettings();

        regContactMobile(contactMobiles);
        regAppNames(appNames);
        regAudioChannel(audioChannel, audioChannelNames);
        regListName(listName, listNames);
        updateCurrentDomain(currentDomains);
        updateWakeupKeywords(wakeupKeywords);
        updateNickname(nickname);
        enableWakeup(wakeupEnabled);
        enableWakeupAsr(wakeupAsrEnabled);
        enableWakeupGlobal(wakeupGlobalEnabled);
    }

    public final void reloadSettings() {
        Application application = MainApplication.getInstance();
        // Each flag is a support or user precondition ANDed with a stored preference; e.g. global
        // MVW is true only if supportGlobalMVW is true and key_globe_mvw is true or unset (default
        // true), while seeing-can-be-say defaults to false.
        wakeupEnabled = speechWakeup && SettingsDao.getInstance(application).querySpeechWakeUp(application);
        wakeupGlobalEnabled = supportSettings.supportGlobalMVW() && SpUtil.getBoolean(application, "key_globe_mvw", true);
        wakeupAsrEnabled = supportSettings.supportSeeingCanBeSee() && SpUtil.getBoolean(application, "key_seeing_can_be_say", false);
    }

    public void enableWakeup(boolean enable) {
        this.wakeupEnabled = enable;
        if (isEngineReady()) {
            EngineManager.getEngine().asrManager().enableWakeup(enable);
        }
    }

    public final boolean isEngineReady() {
        // Only TXZ counts as ready, so with any other engine the reg/update/enable methods merely
        // cache their values.
        return (EngineManager.isTxz() && EngineManager.isEngineInitSuccess());
    }

    public void enableWakeupAsr(boolean enable) {
        this.wakeupAsrEnabled = enable;
        if (isEngineReady()) {
            EngineManager.getEngine().asrManager().enableWakeupAsr(enable);
        }
    }

    public void enableWakeupGlobal(boolean enable) {
        this.wakeupGlobalEnabled = enable;
        if (isEngineReady()) {
            EngineManager.getEngine().asrManager().enableWakeupGlobal(enable);
        }
    }

    public void regAppNames(String... appNames) {
        this.appNames= appNames;
        if (isEngineReady()) {
            // A null array is still cached, but forwarding is skipped and an error logged.
            if (null != appNames) {
                EngineManager.getEngine().asrManager().regAppNames(appNames);
            } else {
                L.e("EngineSettings", "regAppNames appNames = null");
            }
        }
    }

    public void regAudioChannel(String name, String... channelNames) {
        this.audioChannel = name;
        this.audioChannelNames = channelNames;
        if (isEngineReady()) {
            if (null != channelNames) {
                EngineManager.getEngine().asrManager().regAudioChannel(name, channelNames);
            } else {
                L.e("EngineSettings", "regAudioChannel channelNames = null");
            }
        }
    }

    public void regContactMobile(String... contacts) {
        this.contactMobiles = contacts;
        if (isEngineReady()) {
            if (null != contacts) {
                EngineManager.getEngine().asrManager().regContactMobile(contacts);
            } else {
                L.e("EngineSettings", "regContactMobile contacts == null");
            }
        }
    }

    public void regListName(String listName, String... listNames) {
        this.listName = listName;
        this.listNames = listNames;
        if (isEngineReady()) {
            if (null != listNames) {
                EngineManager.getEngine().asrManager().regListName(listName, listNames);
            } else {
                L.e("EngineSettings", "regListName listNames = null");
            }
        }
    }

    public void updateCurrentDomain(String... domains) {
        this.currentDomains = domains;
        if (isEngineReady()) {
            EngineManager.getEngine().asrManager().updateCurrentDomain(domains);
        }
    }

    public void updateWakeupKeywords(@NonNull String... keywords) {
        this.wakeupKeywords = keywords;
        if (isEngineReady()) {
            if (null != keywords) {
                EngineManager.getEngine().asrManager().updateWakeupKeywords(keywords);
            } else {
                L.e("EngineSettings", "updateWakeupKeywords wakeupKeywords = null");
            }
        }
    }

    public void updateNickname(@NonNull String nickname) {
        this.nickname = nickname;
        if (isEngineReady()) {
            // An empty nickname is rejected as well as null.
            if (null != nickname && nickname.length() > 0) {
                EngineManager.getEngine().asrManager().updateNickname(nickname);
            } else {
                L.e("EngineSettings", "updateNickname nickname = " + nickname);
            }
        }
    }

    public boolean setTTSModel(ITmpTTSModel model) {
        // True only when the engine is ready and the TTS manager reports OK.
        if (isEngineReady()) return EngineManager.getEngine().ttsManager().setTTSModel(model) == ITmpSetModelError.OK;
        return false;
    }

    public int getSdkSpeechEngine() {
        // -1 means not an SDK build; supportBluetoothVoice treats -1 as no configured engine.
        if (Config.isSdk()) {
            return BuildConfigBridge.getImpl().getSdkSpeechEngine();
        } else {
            return -1;
        }
    }

    /**
     * 是否开启唤醒（需满足两个条件：
     * 支持唤醒&&用户主动开启唤醒）
     *
     * @return true: 开启 false: 不开启
     */
    public boolean isEnableWakeup() {
        PXCBasePair c2pClient = PXCService.getInstance(context).getPXCForCar();
        // Order matters: phone wakeup over an active car link wins over the Bluetooth-voice rule
        // below; otherwise Bluetooth voice disables wakeup, and the stored preference counts only
        // while the car link or projection is connected.
        if (supportWakeUpByPhone() && c2pClient.isConnecting()) {
            return SettingsDao.getInstance(context).querySpeechWakeUp(context);
        }

        if (supportBluetoothVoice()) {
            return false;
        }

        if (c2pClient.isConnecting()) {
            return SettingsDao.getInstance(context).querySpeechWakeUp(context);
        } else if (MediaProjectService.getInstance().isProjectionConnected()) {
            return SettingsDao.getInstance(context).querySpeechWakeUp(context);
        } else {
            return false;
        }
    }

    /**
     * 是否全局开启语音唤醒 (MVW)
     *
     */
    public boolean isGlobalMVW() {
        // TXZ reads key_globe_mvw directly (default true); other engines go through the checks
        // below.
        if (EngineManager.isTxz()) {
            return SpUtil.getBoolean(context, "key_globe_mvw", true);
        }

        // Phone-mic wakeup forces global MVW off.
        if (KeyConfig.get().supportWakeUpViaPhoneMic()) {
            return false;
        } else if (EngineManager.getSettings().getSdkSpeechEngine() != 2002
                && EngineManager.getSettings().getSdkSpeechEngine() != 2001
                && !supportSettings.supportSpeechWakeup()) {
            // engines 2002 and 2001 skip the wakeup support check
            return false;
        }
        NativeSetting weakSetting = SettingsDao.getInstance(context).queryAllSettings(context).get("key_speech_weak");
        // A missing key_speech_weak row counts as on; e.g. with it absent and key_mwv unset the
        // result is true.
        boolean weak = weakSetting == null || weakSetting.getBooleanValue();
        return weak && SpUtil.getBoolean(context, "key_mwv", true);
    }

    public boolean isSeeingCanBeSay() {
        // TXZ defaults to false, while the iFlytek key below defaults to true once both support
        // flags are set.
        if (EngineManager.isTxz()) {
            return SpUtil.getBoolean(context, "key_seeing_can_be_say", false);
        }

        if (EngineManager.getSettings().supportBluetoothVoice()) {
            return false;
        }

        if (supportSettings.supportSpeechWakeup() && supportSettings.supportSeeingCanBeSee()) {
            return SpUtil.getBoolean(context, "key_seeing_can_be_say_xf", true);
        }
        return false;
    }

    public boolean isSpeechWakeup() {
        // Reversing overrides everything; TXZ is otherwise always on, and other engines need
        // speech-wakeup support plus the stored flag.
        if (PXCService.getInstance(context).getPXCForCar().isCarReversing()) return false;
        if (EngineManager.isTxz()) return true;
        if (supportSettings.supportSpeechWakeup()) return speechWakeup;
        return false;
    }

    public boolean supportWakeUpByPhone() {
        // True if either the Bluetooth path or the phone-mic path allows wakeup.
        if (supportWakeupAndBlueToothIsConnected()) {
            return true;
        }
        return supportWakeupViaPhoneMic();
    }

    public boolean supportWakeupViaPhoneMic() {
        // Requires an SDK build, phone-mic wakeup in the SDK config, and a car link currently
        // connecting.
        return Config.isSdk() && KeyConfig.sdkConfig().supportWakeUpViaPhoneMic()
                && PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting();
    }

    public boolean supportWakeupAndBlueToothIsConnected() {
        if (Config.isSdk()) {
            EcSdkConfig config = KeyConfig.sdkConfig();
            // Either an A2DP or a headset connection suffices.
            return supportBluetoothVoice() && config.supportWakeUp()
                    && (BluetoothUtil.isBlueToothA2DPConnected() || BluetoothUtil.isBlueToothHeadsetConnected());
        }
        return false;
    }

    public boolean supportBluetoothVoice() {
        if (Config.isSdk()) {
            // Needs the bridge to report Bluetooth voice and a real engine id; non-SDK builds
            // always return false.
            return BuildConfigBridge.getImpl().supportBlueToothVoice() && BuildConfigBridge.getImpl().getSdkSpeechEngine() != -1;
        }
        Config.isMotoOrEasyRide();
        return false;
    }

    // iterates over a copy so listeners may unregister themselves during the callback
    public static <T> void dispatchCallbacks(@NonNull List<T> list, @NonNull Dispatcher<T> dispatcher) {
        // The size check only avoids making the copy when nobody is registered.
        if (list.size() > 0) {
            for (T item : new ArrayList<>(list)) {
                dispatcher.callback(item);
            }
        }
    }

    /**
     * Method references such as this::notifySpeechWakeupChanged fit this interface.
     */
    public interface Dispatcher<T> {
        void callback(T item);
    }
}
