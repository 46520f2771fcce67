package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Native speech enhancement library.
 */
public interface ITmplibissse {
    int setMachineCode(String params);

    int setLogCfgParam(int logLevel, String filePath);

    int setTypeLevel(int level);

    int create(ITmpNativeHandle handle, String params);

    int process(ITmpNativeHandle handle, byte[] inputData, int inputLen, byte[] outputData, int[] realLen);

    int setParam(ITmpNativeHandle handle, String param, String value);

    int setmicstate(ITmpNativeHandle handle);

    int destroy(ITmpNativeHandle handle);

    int reset(ITmpNativeHandle handle);

    int getPowerAndIndex(ITmpNativeHandle handle, int channel, int[] maxPowerIndex, float[] maxPower, int maxPowerSize);

    int getmicstate(ITmpNativeHandle handle, int[] state);
}
