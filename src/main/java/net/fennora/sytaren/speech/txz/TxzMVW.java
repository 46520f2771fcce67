/*
 * Adapts the wake-word engine interface to the TXZ voice manager and the engine settings. initMVW
 * registers one recordCallBack with both RecordManager and the car link, so byte buffers from
 * either source reach TxzVoiceManager.recordByCar. release unregisters that callback and clears
 * the initialized flag, so initMVW can register again afterwards. Wake keywords and nicknames go
 * to EngineManager settings. Every domain array sent to TxzVoiceManager is built by
 * prependCommonDomain, so it starts with "wakeupasr_common". start and stop only toggle
 * RecordManager's MVM status.
 */
package net.fennora.sytaren.speech.txz;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.voice.record.RecordManager;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.engine.IEngineMVW;
import net.fennora.sytaren.speech.inter.IBaseController;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.mvw.MvwThresholdWord;
import net.fennora.sytaren.utils.L;

public class TxzMVW implements IEngineMVW {

    private static final String TAG = "TxzMVW";
    /**
     * Shared instance, created lazily by getInstance with double-checked locking.
     */
    public static TxzMVW instance;
    /**
     * Set by initMVW before it registers anything and cleared by release; getInitState reports it.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public PXCForCar pxcForCar;

    public static TxzMVW getInstance() {
        if (instance == null) {
            synchronized (TxzTTS.class) {
                if (instance == null) {
                    instance = new TxzMVW();
                }
            }
        }
        return instance;
    }

    @Override
    public void onConnectReady() {

    }

    public TxzMVW() {
        L.ps(TAG, "new instance = " + this);
    }


    @Override
    public boolean getInitState() {
        return initialized.get();
    }

    @Override
    public boolean initMVW(List<MvwThresholdWord> mvwThresholdWord) {

        // Later calls return true at once, without registering the callback again or resending
        // keywords, until release clears the flag.
        if (initialized.get()) return true;
        initialized.set(true);

        L.d(TAG, "init addMVMCallBack");
        pxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        // The same callback object is given to both audio sources, which lets release remove it
        // from each by reference.
        RecordManager.getManager().addMVMCallBack(recordCallBack);
        pxcForCar.setRecordMVMCallBack(recordCallBack);
        // The list's words replace the wakeup keywords in engine settings; see setGlobalWord.
        setGlobalWord(mvwThresholdWord);

        return true;
    }

    @Override
    public void onEngineEnd() {
        // Engine end does the same teardown as release.
        release();
    }

    @Override
    public int release() {
        RecordManager.getManager().removeCallBack(recordCallBack);
        // When initMVW never ran, pxcForCar is still null, so only the RecordManager removal and
        // the flag reset take effect.
        if (pxcForCar != null) {
            pxcForCar.setRecordMVMCallBack(null);
            pxcForCar = null;
        }
        initialized.set(false);
        return 0;
    }


    @Override
    public void startMVW() {
        RecordManager.getManager().setMVMStatus(true);
    }

    @Override
    public void startConfirmMVW() {
        // Confirm mode sets the same status as startMVW; nothing here tells the two apart.
        RecordManager.getManager().setMVMStatus(true);
    }

    @Override
    public void stopMVW() {
        RecordManager.getManager().setMVMStatus(false);
    }

    @Override
    public int setNickName(String fixedName, String keyword) {

        try {
            L.d(TAG, "setNickName()  wvw words  fixedName= " + fixedName + "  newName = " + keyword);

            // An empty or null fixedName leaves the wakeup keywords unchanged and only logs; an
            // empty keyword is skipped silently. Both cases still return 0, and -2 is returned
            // only when a settings call throws.
            if (!TextUtils.isEmpty(fixedName)) {
                EngineManager.getSettings().updateWakeupKeywords(fixedName);

            } else {
                L.cd(TAG, "setNickName()  wvw words  fixedName is empty");
            }

            if (!TextUtils.isEmpty(keyword)) {
                EngineManager.getSettings().updateNickname(keyword);
            }

            return 0;

        } catch (Exception e) {
            L.e(TAG, "setNickName e = " + e);
            return -2;
        }
    }

    @Override
    public int setGlobalWord(List<MvwThresholdWord> keyWordArray) {

        // The array matches the list's size and keeps its order, so two entries give a two-element
        // array. A null list throws NullPointerException here, before settings change.
        String[] words = new String[keyWordArray.size()];

        L.d(TAG, "setGlobalWord() wvw words = " + keyWordArray);

        for (int i = 0; i < keyWordArray.size(); i++) {
            words[i] = keyWordArray.get(i).getWord();
        }
        EngineManager.getSettings().updateWakeupKeywords(words);
        return 0;
    }

    @Override
    public int removeMVWWords(List<String> words) {
        return 0;
    }

    @Override
    public int setCurrentPageMVWWords(List<MvwThresholdWord> currentPageKeyWordArray) {
        return 0;
    }

    @Override
    public void resetPageMvw() {
        // The domain is reset only while projection is connected and a top layer exists; the layer
        // itself is used only as that check and in the log.
        if (MediaProjectService.getInstance().isProjectionConnected()) {
            Layer topLayer = LayerManager.get().getTop();
            L.d(TAG, "topLayer = " + topLayer);
            if (topLayer != null) {
                // prependCommonDomain(null) gives the one-element array holding only
                // "wakeupasr_common".
                TxzVoiceManager.getInstance(MainApplication.getInstance()).updateCarPageDomain(prependCommonDomain(null));
            }
        } else {
            L.d(TAG, "skip set domain when data not connect");
        }
    }

    @Override
    public void setApplicationPageMvw(IBaseController iBaseController) {

        String[] bizTypes = null;

        // A TXZ controller with at least one biz type sets the current domain to its types after
        // the common one and returns. Any other controller, or null or empty biz types, falls
        // through to the car page domain.
        if (iBaseController instanceof ITxzController) {
            bizTypes = ((ITxzController) iBaseController).getBizTypes();

            if (bizTypes != null && bizTypes.length > 0) {
                TxzVoiceManager.getInstance(MainApplication.getInstance()).updateCurrentDomain(prependCommonDomain(bizTypes));
                return;
            }
        }
        if (MediaProjectService.getInstance().isProjectionConnected()) {
            // The fallback holds only the common domain and is skipped when projection is not
            // connected.
            TxzVoiceManager.getInstance(MainApplication.getInstance()).updateCarPageDomain(prependCommonDomain(null));
        } else {
            L.d(TAG, "skip set domain when data not connect");
        }
    }

    @Override
    public void setCarPageMvwDomain(String[] mvwTypes) {
        Application app = MainApplication.getInstance();

        // Non-empty types become the car page domain after the common one. Null or empty types
        // reset the previous domain instead and log an error.
        if (mvwTypes != null && mvwTypes.length > 0) {
            TxzVoiceManager.getInstance(app).updateCarPageDomain(prependCommonDomain(mvwTypes));
        } else {
            TxzVoiceManager.getInstance(app).resetPreDomain();
            L.e(TAG, "car types null or empty :");
        }
    }

    @Override
    public void setCarPageMvwWords(List<MvwThresholdWord> mvwThresholdWord) {
        //todo txz not support now!!!
        L.d(TAG, "txz not support page mvw words now!");
    }

    /**
     * Forwards recorded audio buffers to the TXZ voice manager.
     */
    @Nullable
    public final RecordCallBack recordCallBack = new RecordCallBack() {
        @Override
        public void OnRecordError(int i) {
            L.e(TAG, "OnRecordError:" + i);
        }

        @Override
        public void onVolumeChange(int i) {
        }

        @Override
        public void recordStart(int i, int i1) {

        }

        @Override
        public void recordEnd() {

        }

        @Override
        public void recordBuffer(short[] buffer, int offset, int size, int extInfo) {

        }

        @Override
        public void recordBuffer(@Nullable byte[] buffer, int offset, int size, int extInfo) {
            // Null buffers are dropped. Recorder buffers and car buffers both go to recordByCar
            // with their offset, size and extInfo unchanged.
            if (buffer == null) return;
            TxzVoiceManager.getInstance(MainApplication.getInstance()).recordByCar(buffer, offset, size, extInfo);
        }


        @Override
        public void recordBufferByCar(byte[] bytes, int offset, int size, int extInfo) {
            if (bytes == null) return;
            TxzVoiceManager.getInstance(MainApplication.getInstance()).recordByCar(bytes, offset, size, extInfo);
        }

        @Override
        public boolean isReadShort() {
            return false;
        }
    };


    /**
     * Returns a new array one longer than the input, with "wakeupasr_common" at index 0 and the
     * input copied after it. For example, {"a","b"} gives {"wakeupasr_common","a","b"}, and null
     * or an empty array gives a one-element array.
     */
    public final String[] prependCommonDomain(String[] strings) {
        int length = strings == null ? 0 : strings.length;
        String[] expect = new String[length + 1];
        expect[0] = "wakeupasr_common";
        if (strings != null) {
            System.arraycopy(strings, 0, expect, 1, length);
        }
        return expect;
    }
}
