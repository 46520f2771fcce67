/*
 * Holds capability flags for voice features, which EngineSettings consults before enabling wakeup,
 * global MVW or seeing-can-be-say. Each setter clamps its flag to false when voice recognition is
 * disabled, either through EngineManager.isDisableVR() or for a given client. The refresh* methods
 * derive speechWakeupSupported and globalMVWSupported from client info, build type, KeyConfig and
 * debug settings, and the reset* methods clear them.
 */
package net.fennora.sytaren.speech.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.debug.DebugManager;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.Config;

public class EngineSupportSettings {
    @NonNull
    public final Context context;
    /**
     * Within this class, written only by refreshSupportSpeechWakeup and resetSupportSpeechWakeUp.
     */
    public boolean speechWakeupSupported;
    /**
     * Within this class, written only by refreshSupportGlobalMVW and resetSupportGlobalMVW.
     */
    public boolean globalMVWSupported;

    public boolean seeingCanBeSeeSupported;
    public boolean supportConsecutiveTalk;
    public boolean echoCancellationViaCarSupported;
    public boolean echoCancellationViaPhoneSupported;
    public boolean carMicSupported;
    /**
     * Stored as given, with no disable-VR clamping.
     */
    public int supportEngineType;

    public EngineSupportSettings(Context context) {
        this.context = context;
    }

    public int getSupportEngineType() {
        return supportEngineType;
    }

    public void setSupportEngineType(int supportEngineType) {
        this.supportEngineType = supportEngineType;
    }

    public boolean supportSpeechWakeup() {
        return speechWakeupSupported;
    }

    /**
     * Disabled voice recognition overrides the requested value, so a true argument may still store
     * false.
     */
    public void setSupportSeeingCanBeSee(boolean seeingCanBeSee) {
        if (EngineManager.isDisableVR()) {
            seeingCanBeSeeSupported = false;
        } else {
            seeingCanBeSeeSupported = seeingCanBeSee;
        }
    }

    public void setSupportConsecutiveTalk(boolean consecutiveTalk) {
        if (EngineManager.isDisableVR()) {
            supportConsecutiveTalk = false;
        } else {
            supportConsecutiveTalk = consecutiveTalk;
        }
    }

    public void setSupportEchoCancellationViaCar(boolean support) {
        if (EngineManager.isDisableVR()) {
            echoCancellationViaCarSupported = false;
        } else {
            echoCancellationViaCarSupported = support;
        }
    }

    public void setSupportEchoCancellationViaPhone(boolean support) {
        if (EngineManager.isDisableVR()) {
            echoCancellationViaPhoneSupported = false;
        } else {
            echoCancellationViaPhoneSupported = support;
        }
    }

    public void setSupportCarMic(boolean support) {
        if (EngineManager.isDisableVR()) {
            carMicSupported = false;
        } else {
            carMicSupported = support;
        }
    }

    public boolean supportSeeingCanBeSee() {
        return seeingCanBeSeeSupported;
    }

    public boolean supportGlobalMVW() {
        return globalMVWSupported;
    }

    public boolean supportCarMic() {
        return carMicSupported;
    }

    public boolean supportEchoCancellation() {
        // True if echo cancellation is available through either the car or the phone.
        return echoCancellationViaCarSupported || echoCancellationViaPhoneSupported;
    }

    /**
     * These overloads judge disablement by the given client's info rather than the global check.
     */
    public void setSupportSeeingCanBeSee(boolean seeingCanBeSee, ECP_C2P_CLIENT_INFO client) {
        if (client.isDisableVR()) {
            seeingCanBeSeeSupported = false;
        } else {
            seeingCanBeSeeSupported = seeingCanBeSee;
        }
    }

    public void setSupportConsecutiveTalk(boolean consecutiveTalk, @NonNull ECP_C2P_CLIENT_INFO client) {
        if (EngineManager.isDisableVR(client)) {
            supportConsecutiveTalk = false;
        } else {
            supportConsecutiveTalk = consecutiveTalk;
        }
    }

    public void refreshSupportSpeechWakeup(@NonNull ECP_C2P_CLIENT_INFO client) {
        // When not disabled, an SDK build supports wakeup if either normal or phone-mic wakeup is
        // configured; otherwise a standalone build, client support, or
        // c2pClient.isJSDB_LC_Project() is enough.
        if (EngineManager.isDisableVR(client)) {
            speechWakeupSupported = false;
        } else {
            PXCForCar c2pClient = PXCService.getInstance(context).getPXCForCar();
            if (Config.isSdk()) {
                speechWakeupSupported = KeyConfig.get().supportWakeUp() ||
                    KeyConfig.get().supportWakeUpViaPhoneMic();
            } else {
                speechWakeupSupported = Config.isStand() || client.isSupportSpeechWake()
                    || c2pClient.isJSDB_LC_Project();
            }
        }
    }

    /**
     * In the Bluetooth-voice branch globalMVWSupported follows the KeyConfig wakeup setting.
     */
    public void refreshSupportGlobalMVW(ECP_C2P_CLIENT_INFO client) {
        if (EngineManager.isDisableVR(client)) {
            globalMVWSupported = false;
        } else {
            if (EngineManager.getSettings().supportBluetoothVoice()) {
                this.globalMVWSupported = KeyConfig.get().supportWakeUp();
            } else {
                // The debug MVW switch forces support; otherwise a mic plus either
                // echo-cancellation path is needed, e.g. mic yes, car cancellation no, phone
                // cancellation yes gives true, and no mic gives false.
                boolean globalMVWSupported = DebugManager.get().isEnableMVW() ||
                    ((client.isSupportMic()) &&
                        (client.isSupportEchoCancellation() || client.isSupportEchoCancellationViaPhone()));
                this.globalMVWSupported = globalMVWSupported;
            }
        }
    }

    public void resetSupportSpeechWakeUp() {
        // Cleared directly, without the disable-VR checks, until the next refresh.
        this.speechWakeupSupported = false;
    }

    public void resetSupportGlobalMVW() {
        this.globalMVWSupported = false;
    }

    @Override
    public String toString() {
        return "EngineSupportSettings{" +
                ", supportSpeechWakeup=" + speechWakeupSupported +
                ", supportGlobalMVW=" + globalMVWSupported +
                ", supportSeeingCanBeSee=" + seeingCanBeSeeSupported +
                ", supportConsecutiveTalk=" + supportConsecutiveTalk +
                ", supportEchoCancellationViaCar=" + echoCancellationViaCarSupported +
                ", supportEchoCancellationViaPhone=" + echoCancellationViaPhoneSupported +
                ", supportCarMic=" + carMicSupported +
                ", supportEngineType=" + supportEngineType +
                '}';
    }
}
