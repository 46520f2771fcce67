package net.fennora.sytaren.speech.mvw;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.common.RecordCallBack;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.speech.engine.IEngineMVW;
import net.fennora.sytaren.speech.engine.SpeechEngine;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpIMVWListener;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpNativeHandle;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissmvw;
import net.fennora.sytaren.speech.inter.IBaseController;
import net.fennora.sytaren.utils.ByteUtils;
import net.fennora.sytaren.utils.L;

/**
 * Wake words on the iFlytek wake-word library: the global words and the page's words are set as
 * one keyword list (ids in that order), each with its threshold level; levels adjusted by the
 * user (ThresholdWordAdjustFragment) are stored and override a word's own level. It listens to
 * the microphone audio it is handed as a RecordCallBack.
 */
public class IFlytekMVW implements IEngineMVW, RecordCallBack {
    private static final String TAG = "IFlytekMVW";
    private static final String PREFS = "iflytek_mvw";
    private static final String KEY_MODIFY = "modify_words";
    public static final int SCENE_GLOBAL = 1;

    @Nullable
    private static IFlytekMVW current;

    private final SpeechEngine engine;
    private final ITmpIMVWListener listener;
    private final ITmpNativeHandle handle = new ITmpNativeHandle();
    private final List<MvwThresholdWord> globalWords = new ArrayList<>();
    private final List<MvwThresholdWord> pageWords = new ArrayList<>();
    private boolean initialized;
    private boolean listening;

    public IFlytekMVW(@NonNull SpeechEngine engine, @NonNull ITmpIMVWListener listener) {
        this.engine = engine;
        this.listener = listener;
        current = this;
    }

    private static SharedPreferences prefs() {
        return MainApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The user's threshold levels by word, in the order they were saved.
     */
    @NonNull
    public static Map<String, Integer> getModifyData() {
        Map<String, Integer> map = new LinkedHashMap<>();
        String json = prefs().getString(KEY_MODIFY, null);
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String word = it.next();
                map.put(word, o.getInt(word));
            }
        } catch (JSONException e) {
            L.e(TAG, "bad modify data " + e);
        }
        return map;
    }

    /**
     * Stores words as the user's threshold levels (replacing the old ones) and applies them to
     * the wake words being listened for.
     */
    public static void addModifyData(@NonNull List<MvwThresholdWord> words) {
        JSONObject o = new JSONObject();
        try {
            for (MvwThresholdWord w : words) {
                o.put(w.getWord(), w.getThresholdLevel());
            }
        } catch (JSONException e) {
            L.e(TAG, "addModifyData " + e);
            return;
        }
        prefs().edit().putString(KEY_MODIFY, o.toString()).apply();
        IFlytekMVW mvw = current;
        if (mvw != null && mvw.initialized) {
            mvw.applyWords();
        }
    }

    private ITmplibissmvw lib() {
        return engine.libissmvw();
    }

    private synchronized void applyWords() {
        List<MvwThresholdWord> all = new ArrayList<>(globalWords);
        all.addAll(pageWords);
        Map<String, Integer> modify = getModifyData();
        StringBuilder sb = new StringBuilder();
        for (MvwThresholdWord w : all) {
            if (sb.length() > 0) sb.append(';');
            sb.append(w.getWord());
        }
        lib().setMvwKeyWords(handle, SCENE_GLOBAL, sb.toString());
        for (int i = 0; i < all.size(); i++) {
            Integer level = modify.get(all.get(i).getWord());
            lib().setThreshold(handle, i, level != null ? level : all.get(i).getThresholdLevel(), 0);
        }
    }

    @Override
    public void onConnectReady() {
    }

    @Override
    public boolean getInitState() {
        return initialized;
    }

    @Override
    public synchronized boolean initMVW(List<MvwThresholdWord> mvwThresholdWord) {
        if (initialized) {
            return true;
        }
        int result = lib().create(handle, "", listener);
        if (result != 0) {
            L.e(TAG, "create failed " + result);
            return false;
        }
        initialized = true;
        setGlobalWord(mvwThresholdWord);
        return true;
    }

    @Override
    public void onEngineEnd() {
        release();
    }

    @Override
    public synchronized int release() {
        if (!initialized) {
            return 0;
        }
        stopMVW();
        initialized = false;
        return lib().destroy(handle);
    }

    @Override
    public synchronized void startMVW() {
        if (initialized && !listening) {
            listening = lib().start(handle, SCENE_GLOBAL) == 0;
        }
    }

    @Override
    public void startConfirmMVW() {
        startMVW();
    }

    @Override
    public synchronized void stopMVW() {
        if (listening) {
            listening = false;
            lib().stop(handle);
        }
    }

    /**
     * The wake word (fixedName) and the user's nickname for the assistant are both global words.
     */
    @Override
    public synchronized int setNickName(String fixedName, String keyword) {
        List<MvwThresholdWord> words = new ArrayList<>();
        if (!TextUtils.isEmpty(fixedName)) words.add(new MvwThresholdWord(fixedName));
        if (!TextUtils.isEmpty(keyword)) words.add(new MvwThresholdWord(keyword));
        return setGlobalWord(words);
    }

    @Override
    public synchronized int setGlobalWord(List<MvwThresholdWord> keyWordArray) {
        globalWords.clear();
        if (keyWordArray != null) globalWords.addAll(keyWordArray);
        if (initialized) applyWords();
        return 0;
    }

    @Override
    public synchronized int removeMVWWords(List<String> words) {
        if (words != null) {
            for (String w : words) {
                MvwThresholdWord key = new MvwThresholdWord(w);
                globalWords.remove(key);
                pageWords.remove(key);
            }
        }
        if (initialized) applyWords();
        return 0;
    }

    @Override
    public synchronized int setCurrentPageMVWWords(List<MvwThresholdWord> currentPageKeyWordArray) {
        pageWords.clear();
        if (currentPageKeyWordArray != null) pageWords.addAll(currentPageKeyWordArray);
        if (initialized) applyWords();
        return 0;
    }

    @Override
    public void resetPageMvw() {
        setCurrentPageMVWWords(null);
    }

    @Override
    public void setApplicationPageMvw(IBaseController iBaseController) {
    }

    @Override
    public void setCarPageMvwDomain(String[] mvwTypes) {
    }

    @Override
    public void setCarPageMvwWords(List<MvwThresholdWord> mvwThresholdWord) {
        setCurrentPageMVWWords(mvwThresholdWord);
    }

    private synchronized void feed(@Nullable byte[] data, int offset, int size) {
        if (!listening || data == null || size <= 0 || !lib().isCouldAppendAudioData()) {
            return;
        }
        byte[] chunk = new byte[size];
        System.arraycopy(data, offset, chunk, 0, size);
        lib().appendAudioData(handle, chunk, size);
    }

    @Override
    public void OnRecordError(int errorType) {
        L.e(TAG, "record error " + errorType);
    }

    @Override
    public void onVolumeChange(int volume) {
    }

    @Override
    public void recordStart(int sampleRate, int channel) {
    }

    @Override
    public void recordEnd() {
    }

    // The recorders hand on (buffer, length, sample rate, channels or bits).
    @Override
    public void recordBuffer(short[] buffer, int length, int sampleRate, int channel) {
        byte[] bytes = ByteUtils.getShortsBytes(buffer, length);
        feed(bytes, 0, bytes.length);
    }

    @Override
    public void recordBuffer(@Nullable byte[] buffer, int length, int sampleRate, int channel) {
        feed(buffer, 0, length);
    }

    @Override
    public void recordBufferByCar(byte[] bytes, int length, int sampleRate, int channel) {
        feed(bytes, 0, length);
    }

    @Override
    public boolean isReadShort() {
        return false;
    }
}
