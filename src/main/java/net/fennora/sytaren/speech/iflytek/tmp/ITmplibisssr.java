package net.fennora.sytaren.speech.iflytek.tmp;

/**
 * Native recognition library.
 */
public interface ITmplibisssr {
    int setMachineCode(String params);

    int setLogCfgParam(int logLevel, String filePath);

    int setTypeLevel(int level);

    int create(String initParams, ITmpISRListener listener);

    int createEx(int currentConfig, String initParams, ITmpISRListener listener);

    int setSerialNumber(String serialNumber);

    int setParam(String param, String value);

    int start(String bnfFile, int domainValue, String params);

    int appendAudioData(byte[] audioData, int len);

    int endAudioData();

    int stop();

    int destroy();

    int clearResult();

    int resetSession();

    int uploadData(String contactAddress, int contactSize);

    int uploadDict(String name, int size);

    int querySyncStatusResult(String deviceType);

    int getActiveKey(String tmpParams);

    int setMvwKeyWords(int multiKeywordsPathType, String multiKeywordsFilepath);

    String mspSearch(String grammarTxt, String params);

    String localNli(String grammarTxt, String params);
}
