package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Native synthesis library.
 */
public interface ITmplibisstts {
    int setMachineCode(String params);

    int setLogCfgParam(int logLevel, String filePath);

    int initRes(String path, int appType);

    int unInitRes();

    int setTypeLevel(int level);

    void start(ITmpNativeHandle handle, String text);

    void start(ITmpNativeHandle handle, byte[] byteArray);

    void stop(ITmpNativeHandle handle);

    void create(ITmpNativeHandle handle, ITmpTTSListener listener);

    void destroy(ITmpNativeHandle handle);

    void setParam(ITmpNativeHandle handle, int paramType, int iParam);

    void setParamEx(ITmpNativeHandle handle, int paramType, String params);

    void getAudioData(ITmpNativeHandle handle, byte[] data, int nMaxLen, int[] realLen);
}
