// Stand-in for the vendor's EPSDK (MCU instrument SDK, not served): the callback it reports to.
package com.fennora.epsdk;

public interface IEPCallBack {
    void onLogPrint(int epLevel, String logInfo);

    void onRequestPXCPermission(String permission);

    void onPXCConnectStatus(int status, EPTypes.EPClientInfo clientInfo);

    void onBtnCode(EPTypes.EPBtnCode btnCode, EPTypes.EPBtnEventType eventType);

    void onAudioRecordData(byte[] data);

    void onEPFTPClientStatus(int status, EPTypes.EPFTPClientInfo clientInfo);

    void onEPFTPUploadFileStatus(EPTypes.EPFTPTransportInfo transportInfo);

    void onEPFTPDownLoadFileStatus(EPTypes.EPFTPTransportInfo transportInfo);
}
