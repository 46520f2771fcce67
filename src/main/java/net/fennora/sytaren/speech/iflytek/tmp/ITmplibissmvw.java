package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Native wake-word library.
 */
public interface ITmplibissmvw {
    int setMachineCode(String params);

    int setLogCfgParam(int logLevel, String filePath);

    int setTypeLevel(int level);

    int create(ITmpNativeHandle handle, String params, ITmpIMVWListener listener);

    int createEx(ITmpNativeHandle handle, String params, ITmpIMVWListener listener);

    int setParam(ITmpNativeHandle handle, String key, String value);

    int setThreshold(ITmpNativeHandle handle, int keywordID, int thresholdLevel, int threshold);

    int start(ITmpNativeHandle handle, int currentScene);

    int stop(ITmpNativeHandle handle);

    int destroy(ITmpNativeHandle handle);

    int addstartscene(ITmpNativeHandle handle, int currentScene);

    int stopscene(ITmpNativeHandle handle, int currentScene);

    String ResVersionQuery(ITmpNativeHandle handle);

    int ResUpdate(ITmpNativeHandle handle);

    int ResRollBack(ITmpNativeHandle handle);

    boolean isCouldAppendAudioData();

    int appendAudioData(ITmpNativeHandle handle, byte[] audioData, int len);

    int setMvwLanguage(int index);

    int setMvwKeyWords(ITmpNativeHandle handle, int index, String str);

    int setMvwDefaultKeyWords(ITmpNativeHandle handle, int index);

    int vprStart(ITmpNativeHandle handle, int param1, int param2, int param3);

    int vprStop(ITmpNativeHandle handle, int param1, int param2, int param3);

    int vprSetThreshold(ITmpNativeHandle handle, int param1, double param2);

    int GetCacheAudioData(ITmpNativeHandle handle, int pos, long ts, int len, byte[] buf, int[] lenOut);
}
