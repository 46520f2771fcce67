/*
 * Wraps the EPSDK singleton so the rest of the app can drive it through one shared object. init
 * sets debug logging and initializes the SDK with this manager as its callback. The start/stop
 * methods control MI collection, and the typed getters read values from the static EPMInstDataSet.
 * sendFile, receiveFile and stopFileTransfer drive EPFTP transfers, and their three status
 * callbacks are logged and passed on to the optional mIEPCallBack. The other SDK callbacks only
 * log, or do nothing.
 */
package net.fennora.sytaren.ecmcu;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fennora.epsdk.EPMInstDataEnum;
import com.fennora.epsdk.EPMInstDataSet;
import com.fennora.epsdk.EPSDK;
import com.fennora.epsdk.EPTypes;
import com.fennora.epsdk.IEPCallBack;

import net.fennora.sytaren.utils.L;

public class EcMcuManager implements IEPCallBack {
    public static final String TAG = "EcMcuManager";
    public static EcMcuManager mcuManager;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static EcMcuManager getMcuManager() {
        if (mcuManager == null) {
            mcuManager = new EcMcuManager();
        }
        return mcuManager;
    }

    /**
     * Log settings are applied before initialize. The config object is passed exactly as
     * constructed, with no fields set.
     */
    public void init(Context context) {
        EPTypes.EPSDKConfig epsdkConfig = new EPTypes.EPSDKConfig();
        EPSDK.getInstance().setLogInfo(EPTypes.EPLogLevel.EP_LOG_LEVEL_DEBUG, 1, true);
        EPSDK.getInstance().initialize(context, epsdkConfig, this);
    }


    public void startMIService(){
        /*
            开始采集MI信息
         */
        EPSDK.getInstance().startMIService();
    }

    public void stopMIService(){
        /*
            停止采集MI信息
         */
        EPSDK.getInstance().stopMIService();
    }

    /**
     * These getters read straight from the static EPMInstDataSet, so their results do not depend
     * on any state held by this manager.
     */
    public int getInt(EPMInstDataEnum epmide) {
        return EPMInstDataSet.getInt(epmide);
    }

    public String getString(EPMInstDataEnum epmide) {
        return EPMInstDataSet.getString(epmide);
    }

    public long getLong(EPMInstDataEnum epmide) {
        return EPMInstDataSet.getLong(epmide);
    }
    public double getDouble(EPMInstDataEnum epmide) {
        return EPMInstDataSet.getDouble(epmide);
    }

    /**
     * SDK log lines are routed to L with the level in front, for example "3 - message".
     */
    @Override
    public void onLogPrint(int epLevel, String logInfo) {
        L.d(TAG, epLevel + " - " + logInfo);
    }

    @Override
    public void onRequestPXCPermission(String s) {

    }

    @Override
    public void onPXCConnectStatus(int i, EPTypes.EPClientInfo epClientInfo) {
        L.d(TAG, "onPXCConnectStatus: " + epClientInfo);
    }

    @Override
    public void onBtnCode(EPTypes.EPBtnCode epBtnCode, EPTypes.EPBtnEventType epBtnEventType) {
        L.d(TAG, "onBtnCode: epBtnCode=" + epBtnCode );
    }

    @Override
    public void onAudioRecordData(byte[] bytes) {
        L.d(TAG, "onAudioRecordData: " );
    }

    /**
     * Each status is logged first; without a registered mIEPCallBack the event goes no further.
     */
    @Override
    public void onEPFTPClientStatus(int i, EPTypes.EPFTPClientInfo epftpClientInfo) {
        L.d(TAG, "onEPFTPClientStatus: " + i);
        if (mIEPCallBack != null) {
            mIEPCallBack.onEPFTPClientStatus(i,epftpClientInfo);
        }
    }

    @Override
    public void onEPFTPUploadFileStatus(EPTypes.EPFTPTransportInfo epftpTransportInfo) {
        L.d(TAG, "onEPFTPUploadFileStatus: " + epftpTransportInfo);
        if (mIEPCallBack != null) {
            mIEPCallBack.onEPFTPUploadFileStatus(epftpTransportInfo);
        }
    }

    @Override
    public void onEPFTPDownLoadFileStatus(EPTypes.EPFTPTransportInfo epftpTransportInfo) {
        L.d(TAG, "onEPFTPDownLoadFileStatus: " + epftpTransportInfo);
        if (mIEPCallBack != null) {
            mIEPCallBack.onEPFTPDownLoadFileStatus(epftpTransportInfo);
        }
    }


    /**
     * Listener for the forwarded FTP events. It stays null until setIEPCallBack is called, and
     * that setter only accepts an IEPCallBackImpl.
     */
    @Nullable
    public IEPCallBack mIEPCallBack;
    /**
     * The path is logged after the SDK call returns, so it is logged whether or not the send
     * succeeds.
     */
    public void sendFile(String path) {
        EPSDK.getInstance().sendFileByEPFTP(path);
        L.d(TAG, "EPSDK.sendFileByEPFTP: " + path);
    }

    public void receiveFile(String path) {
        // The given path is handed to the SDK when it starts the EPFTP receive service.
        EPSDK.getInstance().startEPFTPService(path);
    }

    public void setIEPCallBack(IEPCallBackImpl iepCallBack) {
       mIEPCallBack = iepCallBack;
    }

    public void stopFileTransfer() {
        EPSDK.getInstance().stopFileTransferByEPFTP();
    }
}
