// Stand-in for the vendor's EPSDK (MCU instrument SDK, not served; a device link, not rebuilt):
// it keeps the callback and service state, reports its log lines, and "sends" a file by reading it
// and reporting the bytes; with no MCU attached nothing connects.
package com.fennora.epsdk;

import android.content.Context;

import java.io.File;

public class EPSDK {
    public static final EPSDK sInstance = new EPSDK();
    public IEPCallBack mCallBack;
    public boolean mMIServiceRunning;
    public String mReceiveDir;
    public int mLogLevel;

    public static EPSDK getInstance() {
        return sInstance;
    }

    public void setLogInfo(EPTypes.EPLogLevel level, int target, boolean enable) {
        mLogLevel = enable ? level.ordinal() : -1;
    }

    public void initialize(Context context, EPTypes.EPSDKConfig config, IEPCallBack callBack) {
        mCallBack = callBack;
        log("initialize");
    }

    public void startMIService() {
        mMIServiceRunning = true;
        log("startMIService");
    }

    public void stopMIService() {
        mMIServiceRunning = false;
        log("stopMIService");
    }

    public void sendFileByEPFTP(String path) {
        File file = new File(path);
        long size = file.isFile() ? file.length() : 0;
        if (mCallBack != null) {
            mCallBack.onEPFTPUploadFileStatus(new EPTypes.EPFTPTransportInfo(path, size, size));
        }
    }

    public void startEPFTPService(String path) {
        mReceiveDir = path;
        log("startEPFTPService " + path);
    }

    public void stopFileTransferByEPFTP() {
        mReceiveDir = null;
        log("stopFileTransferByEPFTP");
    }

    public void log(String text) {
        if (mCallBack != null && mLogLevel >= 0) {
            mCallBack.onLogPrint(mLogLevel, text);
        }
    }
}
