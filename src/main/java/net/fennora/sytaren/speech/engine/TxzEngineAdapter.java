/*
 * Gives a SpeechEngine base in which the four library accessors libissmvw, libissse, libisssr and
 * libisstts each return one final anonymous object built at construction. Every int-returning
 * method answers 0, String-returning ones answer null, isCouldAppendAudioData answers false, and
 * void methods do nothing. No handle, listener or buffer argument is read or written, so
 * out-parameters such as realLen, lenOut, maxPowerIndex, maxPower and state keep whatever the
 * caller put in them. Since nothing is stored, create, start, stop and destroy can be called in
 * any order.
 */
package net.fennora.sytaren.speech.engine;

import androidx.annotation.NonNull;

import net.fennora.sytaren.speech.iflytek.tmp.ITmpIMVWListener;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpISRListener;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpNativeHandle;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpTTSListener;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissmvw;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissse;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibisssr;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibisstts;

/**
 * Unlike the manager-based adapter, this base implements only the four library accessors at the
 * end; each returns its own field, built once per instance.
 */
public abstract class TxzEngineAdapter implements SpeechEngine {
    /**
     * Text-to-speech library object; its setup calls answer 0 and its playback calls return
     * nothing.
     */
    @NonNull
    public final ITmplibisstts ttsLib = new ITmplibisstts() {
        @Override
        public int setMachineCode(String params) {
            return 0;
        }

        @Override
        public int setLogCfgParam(int logLevel, String filePath) {
            return 0;
        }

        // Returns 0 for any path and appType, even a path that does not exist, since neither is
        // checked; unInitRes likewise answers 0 without a prior initRes.
        @Override
        public int initRes(String path, int appType) {
            return 0;
        }

        @Override
        public int unInitRes() {
            return 0;
        }

        @Override
        public int setTypeLevel(int level) {
            return 0;
        }

        // Both start overloads ignore the handle and the text or byte input, so no audio is
        // produced and no listener fires.
        @Override
        public void start(ITmpNativeHandle handle, String text) {

        }

        @Override
        public void start(ITmpNativeHandle handle, @NonNull byte[] byteArray) {

        }

        @Override
        public void stop(ITmpNativeHandle handle) {

        }

        // The listener is not stored, so callbacks it would receive never arrive.
        @Override
        public void create(ITmpNativeHandle handle, ITmpTTSListener listener) {

        }

        @Override
        public void destroy(ITmpNativeHandle handle) {

        }

        @Override
        public void setParam(ITmpNativeHandle handle, int paramType, int iParam) {

        }

        @Override
        public void setParamEx(ITmpNativeHandle handle, int paramType, String params) {

        }

        // Leaves data and realLen as passed: with realLen = {-1} on entry the caller still reads
        // -1 afterwards, so realLen[0] must not be taken as a byte count produced here.
        @Override
        public void getAudioData(ITmpNativeHandle handle, byte[] data, int nMaxLen, int[] realLen) {

        }
    };

    /**
     * Every handle-taking method returns 0 without reading the handle, so a null or already
     * destroyed handle is accepted.
     */
    @NonNull
    public final ITmplibissmvw mvwLib = new ITmplibissmvw() {
        @Override
        public int setMachineCode(String params) {
            return 0;
        }

        @Override
        public int setLogCfgParam(int logLevel, String filePath) {
            return 0;
        }

        @Override
        public int setTypeLevel(int level) {
            return 0;
        }

        // Neither create nor createEx stores the listener, so no wakeup event is delivered to it.
        @Override
        public int create(ITmpNativeHandle handle, String params, ITmpIMVWListener listener) {
            return 0;
        }

        @Override
        public int createEx(ITmpNativeHandle handle, String params, ITmpIMVWListener listener) {
            return 0;
        }

        @Override
        public int setParam(ITmpNativeHandle handle, String key, String value) {
            return 0;
        }

        // Any keywordID, level and threshold, in range or not, yield 0.
        @Override
        public int setThreshold(ITmpNativeHandle handle, int keywordID, int thresholdLevel, int threshold) {
            return 0;
        }

        @Override
        public int start(ITmpNativeHandle handle, int currentScene) {
            return 0;
        }

        @Override
        public int stop(ITmpNativeHandle handle) {
            return 0;
        }

        @Override
        public int destroy(ITmpNativeHandle handle) {
            return 0;
        }

        @Override
        public int addstartscene(ITmpNativeHandle handle, int currentScene) {
            return 0;
        }

        @Override
        public int stopscene(ITmpNativeHandle handle, int currentScene) {
            return 0;
        }

        // Returns null, not an empty string, so callers printing or comparing the version must
        // handle null.
        @Override
        public String ResVersionQuery(ITmpNativeHandle handle) {
            return null;
        }

        @Override
        public int ResUpdate(ITmpNativeHandle handle) {
            return 0;
        }

        @Override
        public int ResRollBack(ITmpNativeHandle handle) {
            return 0;
        }

        // Reports false; appendAudioData below still answers 0 and discards the bytes if called
        // regardless.
        @Override
        public boolean isCouldAppendAudioData() {
            return false;
        }

        @Override
        public int appendAudioData(ITmpNativeHandle handle, byte[] audioData, int len) {
            return 0;
        }

        @Override
        public int setMvwLanguage(int index) {
            return 0;
        }

        @Override
        public int setMvwKeyWords(ITmpNativeHandle handle, int index, String str) {
            return 0;
        }

        @Override
        public int setMvwDefaultKeyWords(ITmpNativeHandle handle, int index) {
            return 0;
        }

        @Override
        public int vprStart(ITmpNativeHandle handle, int param1, int param2, int param3) {
            return 0;
        }

        @Override
        public int vprStop(ITmpNativeHandle handle, int param1, int param2, int param3) {
            return 0;
        }

        @Override
        public int vprSetThreshold(ITmpNativeHandle handle, int param1, double param2) {
            return 0;
        }

        // Fills neither buf nor lenOut; with lenOut = {0} on entry the caller still sees 0 after
        // the call.
        @Override
        public int GetCacheAudioData(ITmpNativeHandle handle, int pos, long ts, int len, byte[] buf, int[] lenOut) {
            return 0;
        }
    };

    /**
     * Object for the sse library; its handle-based calls all return 0 and leave every array
     * argument untouched.
     */
    @NonNull
    public final ITmplibissse sseLib = new ITmplibissse() {
        @Override
        public int setMachineCode(String params) {
            return 0;
        }

        @Override
        public int setLogCfgParam(int logLevel, String filePath) {
            return 0;
        }

        @Override
        public int setTypeLevel(int level) {
            return 0;
        }

        @Override
        public int create(ITmpNativeHandle handle, String params) {
            return 0;
        }

        // outputData and realLen are not written, so a caller reading them afterwards sees what
        // they held before, for example zeros from a freshly allocated array.
        @Override
        public int process(ITmpNativeHandle handle, byte[] inputData, int inputLen, byte[] outputData, int[] realLen) {
            return 0;
        }

        @Override
        public int setParam(ITmpNativeHandle handle, String param, String value) {
            return 0;
        }

        @Override
        public int setmicstate(ITmpNativeHandle handle) {
            return 0;
        }

        @Override
        public int destroy(ITmpNativeHandle handle) {
            return 0;
        }

        @Override
        public int reset(ITmpNativeHandle handle) {
            return 0;
        }

        // maxPowerIndex and maxPower keep their incoming contents whatever channel and
        // maxPowerSize are.
        @Override
        public int getPowerAndIndex(ITmpNativeHandle handle, int channel, int[] maxPowerIndex, float[] maxPower, int maxPowerSize) {
            return 0;
        }

        // state[0] is not set, so a caller that pre-fills it gets its own value back.
        @Override
        public int getmicstate(ITmpNativeHandle handle, int[] state) {
            return 0;
        }
    };

    /**
     * Object for the sr library; unlike the other three, its methods take no handle, and each call
     * stands alone since nothing is stored.
     */
    @NonNull
    public final ITmplibisssr srLib = new ITmplibisssr() {
        @Override
        public int setMachineCode(String params) {
            return 0;
        }

        @Override
        public int setLogCfgParam(int logLevel, String filePath) {
            return 0;
        }

        @Override
        public int setTypeLevel(int level) {
            return 0;
        }

        // create and createEx drop the listener, so no result callback follows start.
        @Override
        public int create(String initParams, ITmpISRListener listener) {
            return 0;
        }

        @Override
        public int createEx(int currentConfig, String initParams, ITmpISRListener listener) {
            return 0;
        }

        @Override
        public int setSerialNumber(String serialNumber) {
            return 0;
        }

        @Override
        public int setParam(String param, String value) {
            return 0;
        }

        // start, appendAudioData and endAudioData each return 0 in any order, even without a prior
        // create.
        @Override
        public int start(String bnfFile, int domainValue, String params) {
            return 0;
        }

        @Override
        public int appendAudioData(byte[] audioData, int len) {
            return 0;
        }

        @Override
        public int endAudioData() {
            return 0;
        }

        @Override
        public int stop() {
            return 0;
        }

        @Override
        public int destroy() {
            return 0;
        }

        @Override
        public int clearResult() {
            return 0;
        }

        @Override
        public int resetSession() {
            return 0;
        }

        // Sizes are not checked, so zero or negative values in this or uploadDict still give 0.
        @Override
        public int uploadData(String contactAddress, int contactSize) {
            return 0;
        }

        @Override
        public int uploadDict(String name, int size) {
            return 0;
        }

        @Override
        public int querySyncStatusResult(String deviceType) {
            return 0;
        }

        @Override
        public int getActiveKey(String tmpParams) {
            return 0;
        }

        @Override
        public int setMvwKeyWords(int multiKeywordsPathType, String multiKeywordsFilepath) {
            return 0;
        }

        // Answers null for any grammar and params, so callers must check for null before parsing;
        // localNli below does the same.
        @Override
        public String mspSearch(String grammarTxt, String params) {
            return null;
        }

        @Override
        public String localNli(String grammarTxt, String params) {
            return null;
        }

    };

    /**
     * Each of the four accessors returns the same field on every call, so a caller can cache the
     * result.
     */
    @Override
    @NonNull
    public ITmplibissmvw libissmvw() {
        return mvwLib;
    }

    @Override
    @NonNull
    public ITmplibissse libissse() {
        return sseLib;
    }

    @Override
    @NonNull
    public ITmplibisssr libisssr() {
        return srLib;
    }

    @Override
    @NonNull
    public ITmplibisstts libisstts() {
        return ttsLib;
    }
}
