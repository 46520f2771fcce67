package net.fennora.sytaren.ecmcu;

import com.fennora.epsdk.EPTypes;
import com.fennora.epsdk.IEPCallBack;

/**
 * An IEPCallBack that ignores every event; callers of EcMcuManager.setIEPCallBack override the
 * file-transfer events they follow.
 */
public class IEPCallBackImpl implements IEPCallBack {

    @Override
    public void onLogPrint(int epLevel, String logInfo) {
    }

    @Override
    public void onRequestPXCPermission(String permission) {
    }

    @Override
    public void onPXCConnectStatus(int status, EPTypes.EPClientInfo clientInfo) {
    }

    @Override
    public void onBtnCode(EPTypes.EPBtnCode btnCode, EPTypes.EPBtnEventType eventType) {
    }

    @Override
    public void onAudioRecordData(byte[] data) {
    }

    @Override
    public void onEPFTPClientStatus(int status, EPTypes.EPFTPClientInfo clientInfo) {
    }

    @Override
    public void onEPFTPUploadFileStatus(EPTypes.EPFTPTransportInfo transportInfo) {
    }

    @Override
    public void onEPFTPDownLoadFileStatus(EPTypes.EPFTPTransportInfo transportInfo) {
    }
}
