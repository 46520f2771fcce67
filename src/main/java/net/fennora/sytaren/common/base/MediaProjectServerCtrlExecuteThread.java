package net.fennora.sytaren.common.base;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.HardCodec;
import net.fennora.sytaren.JNICodec;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.sdk.ECSDKService;
import net.fennora.sytaren.sdk_communication.AbstractSocket;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCForRV;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.ClientVerify;
import net.fennora.sytaren.utils.CodecTypeUtil;
import net.fennora.sytaren.utils.DisplayMetricsUtil;
import net.fennora.sytaren.utils.EcFps;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.RSAUtil;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 接收车机端的投屏控制指令
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MediaProjectServerCtrlExecuteThread extends Thread {
    public static final String TAG = "MediaCtrlExecute";
    public static final MediaProjectService sInstance;
    @NonNull
    public final AtomicBoolean mQuit = new AtomicBoolean(false);
    public final AbstractSocket clientSocket;
    public final PXCForCar mPxcForCar;
    public final PXCForRV mPxcForRV;
    public static final Executor mFinishThreadExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean onReleased = new AtomicBoolean(false);
    public Protocol.ReqBase mFirstCmd;
    public Protocol.ReqConfigCapture mConfigCapture;
    @Nullable
    public Protocol.ReqConfigCaptureExtend mConfigCaptureExtend;
    public int mBitmapWidth;
    public int mBitmapHeight;
    @Nullable
    public IImageAvailableListener mImageListener;
    public static boolean mMirrorLand = false;
    public int mInputCacheMaxCount = 0;

    static {
        sInstance = MediaProjectService.getInstance();
    }

    public MediaProjectServerCtrlExecuteThread(AbstractSocket socket) throws IOException {
        super("RV-Ctrl");
        clientSocket = socket;
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().getClientInfo() == null) {
            socket.setSoTimeout(11000);
        }
        mPxcForCar = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        mPxcForRV = PXCService.getInstance(MainApplication.getInstance()).getPXCForRV();
    }

    @Nullable
    public Protocol.ReqConfigCapture getConfigCapture() {
        return mConfigCapture;
    }

    @Nullable
    public Protocol.ReqConfigCaptureExtend getConfigCaptureExtend() {
        return mConfigCaptureExtend;
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    public int getInputCacheMaxCount() {
        return mInputCacheMaxCount;
    }

    public final void handleExecuteShell(@NonNull Protocol.ReqBase reqBase) {
        byte[] data = new byte[4096];
        if (reqBase.getCmdLength() > 0) {
            clientSocket.receiveData(data, 0, reqBase.getCmdLength());
        }
        String cmd = new String(data, 0, reqBase.getCmdLength());
        L.v(TAG, "ServerCrtlExecuteThread:cmd 0x" + Integer.toHexString(reqBase.getCmdType()) + " length:0x" + Integer.toHexString(reqBase.getCmdLength()) + " cmd=" + cmd);
        String version = "OK\u0000";
        if ("getprop ro.build.version.release".equalsIgnoreCase(cmd)) {
            version = Build.VERSION.SDK_INT + "\u0000";
        } else if ("getprop ro.product.model".equalsIgnoreCase(cmd)) {
            version = Build.MODEL + "\u0000";
        }
        clientSocket.sendData(TAG, (short) 273, version.getBytes());
    }

    public final boolean handleConfigCapture(@NonNull Protocol.ReqBase reqBase) {
        short len = reqBase.getCmdLength();
        byte[] data = new byte[len];
        int status = clientSocket.receiveData(data, 0, len);
        if (status == 0) {
            mConfigCaptureExtend = null;
            sInstance.setMovieMode(false);
            Protocol.ReqConfigCapture configCapture = new Protocol.ReqConfigCapture(data, sInstance.mOutListener);

            L.cd(TAG, "ServerCrtlExecuteThread:cmd " + String.format("0x%04X", reqBase.getCmdType()) + " length:0x" + Integer.toHexString(reqBase.getCmdLength()) + " config:" + configCapture + ",pxc connecting:" + mPxcForCar.isConnecting());
            if (TextUtils.isEmpty(configCapture.getEncryptedHUID())
                    && !mPxcForCar.isConnecting()
                    && BuildConfigBridge.getImpl().support5_0EC()) {
                mPxcForCar.inferProjectionScreenType();
                try {
                    MediaProjectService.getInstance().onReceiveConfigCaptureByEC5_0();
                    Thread.sleep(300L);
                } catch (InterruptedException ignored) {
                }
                Point videoSize = configCapture.getDeviceVideoSize();
                if (videoSize != null) {
                    int mirrorOrientation = OrientationManager.calculateMirrorOrientation(videoSize.x, videoSize.y, configCapture.getDisplayId());//使用车机上报的数据，计算投屏屏幕类型
                    if (mPxcForCar.needSwitchConnectType(mirrorOrientation, "handleConfigCapture()")) {
                        clientSocket.sendData(TAG, (short) 32515, "NeedChangeOrientation".getBytes(StandardCharsets.UTF_8));
                        L.d(TAG, "response NeedChangeOrientation");
                        return true;
                    }
                }

                if (SpUtil.getBoolean(MainApplication.getInstance(), "client_settings_switch_inner_project_verify", false)) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignored) {
                    }
                    clientSocket.sendData(TAG, (short) 32515, "VerifyFail".getBytes(StandardCharsets.UTF_8));
                    L.d(TAG, "response VerifyFail--Empty HUID");
                    return true;
                } else {
                    L.e(TAG, "run with empty HUID!!");
                }
            } else if (!ChannelUtil.isGWM05Channel()) {
                String encryptHuid = configCapture.getEncryptedHUID();
                String huid = RSAUtil.decryptHuid(MainApplication.getInstance(), encryptHuid);
                int authenticatePass = ClientVerify.checkHUID(MainApplication.getInstance(), huid, huid, "");
                L.d(TAG, "authPass is:" + authenticatePass);
                if (authenticatePass != 1) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignore) {
                    }
                    clientSocket.sendData(TAG, (short) 32515, "VerifyFail".getBytes(StandardCharsets.UTF_8));
                    return true;
                }
            }
            Protocol.RlyConfigCapture rlyConfigCapture = new Protocol.RlyConfigCapture();
            rlyConfigCapture.setSupportExtendProtocol(configCapture.getSupportExtendProtocol());
            IMediaProjectionListener iMediaProjectionListener = MediaProjectService.getInstance().mOutListener;
            if (iMediaProjectionListener != null) {
                HardCodec.getInstance(configCapture.getDisplayId()).initTargetEncoder(iMediaProjectionListener);
            }

            Point videoSize = configCapture.getDeviceVideoSize();
            int valueWidth = videoSize.x;
            int valueHeight = videoSize.y;
            rlyConfigCapture.setCaptureWidth((short) (valueWidth & ~0xf));
            rlyConfigCapture.setCaptureHeight((short) (valueHeight & ~0xf));
            if (configCapture.getWantEncoder() == 1) {
                rlyConfigCapture.setEncoder(1);
            } else if (configCapture.getWantEncoder() == 2) {
                rlyConfigCapture.setEncoder(2);
            } else if (configCapture.getWantEncoder() == 4) {
                rlyConfigCapture.setEncoder(4);
                sInstance.setUseSoftEncode(true);
                CodecTypeUtil.setHardCoded(MainApplication.getInstance(), false);
            }
            int settingCodecMode = CodecTypeUtil.getCodecMode(MainApplication.getInstance());
            if (settingCodecMode == CodecTypeUtil.CODEC_MODE_DEFAULT) {
                if ((configCapture.capScreenMode() & (0x1 << 2)) == (0x1 << 2)) {
                    sInstance.setUseSoftEncode(true);
                    CodecTypeUtil.setHardCoded(MainApplication.getInstance(), false);
                } else {
                    sInstance.setUseSoftEncode(!CodecTypeUtil.isHardCoded(MainApplication.getInstance()));
                }
            } else {
                sInstance.setUseSoftEncode(settingCodecMode == CodecTypeUtil.CODEC_MODE_SOFT);
            }

            EcFps ecFps = SpUtil.getEcFps();
            sInstance.setEcFps(ecFps);
            L.d(TAG, "settingCodecMode:" + settingCodecMode + ", isUseSoftEncode: "
                    + sInstance.isUseSoftEncode() + ", ecFps:" + ecFps);

            int displayId = configCapture.getDisplayId();
            PresentationImageAvailableListener imageListener = PresentationImageAvailableListener.getInstance(displayId);
            Integer oldOrientation = imageListener.getOrientation();
            int newOrientation = configCapture.getOrientation();
            if (oldOrientation != null) {
                /*
                 * 模式切换注意事项：
                 * 1、更换模式不会断开连接，因此需要去判断模式
                 * 2、切换为真镜像，则需要清理掉视频流通道
                 * 3、切换为假镜像，则需要清理掉presentation
                 */
                L.d(TAG, "oldOrientation: " + oldOrientation + ", newOrientation: " + newOrientation);
                if (oldOrientation == 0 && newOrientation == 0) {
                    Point oldSize = imageListener.getSize();
                    boolean newIsLand = configCapture.getDeviceWidth() > configCapture.getDeviceHeight();
                    L.d(TAG, "oldIsLand: " + mMirrorLand + ", newIsLand: " + newIsLand);
                    L.d(TAG, "oldSize: " + oldSize + ", newSize: " + videoSize);
                    if (mMirrorLand != newIsLand || !Objects.equals(oldSize, videoSize)) {
                        imageListener.release(true, true);
                        MediaProjectImageAvailableListener.getInstance(displayId).release(true);

                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException ignore) {
                        }
                    }
                } else {
                    if (oldOrientation != newOrientation) {
                        imageListener.release(true, true);
                        MediaProjectImageAvailableListener.getInstance(displayId).release(true);
                    }
                }
            }

            mConfigCapture = configCapture;
            sInstance.addControlThread(mConfigCapture.getDisplayId(), this);
            L.d(TAG, "response:" + rlyConfigCapture);
            clientSocket.sendData(TAG, (short) 17, rlyConfigCapture.toByteArray());
            mMirrorLand = valueWidth > valueHeight;
            return true;
        } else {
            L.d(TAG, "read reqConfigCaptureBytes error:" + status);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }
            clientSocket.sendData(TAG, (short) 32513, null);
        }
        return false;
    }

    public final void handleConfigCaptureExtend(@NonNull Protocol.ReqBase reqBase) {
        short len = reqBase.getCmdLength();
        byte[] data = new byte[len];
        int status = clientSocket.receiveData(data, 0, len);
        if (status == 0) {
            mConfigCaptureExtend = new Protocol.ReqConfigCaptureExtend(data);
            L.v(TAG, "ServerCrtlExecuteThread:cmd 0x" + Integer.toHexString(reqBase.getCmdType()) + " length:" + Integer.toHexString(reqBase.getCmdLength()) + " configCaptureExtend:" + mConfigCaptureExtend + ",pxc connecting:" + mPxcForCar.isConnecting());
            JSONObject jsonRes = new JSONObject();
            if (mConfigCaptureExtend.getViewAreaConfig() != null) {
                try {
                    JSONObject res = new JSONObject();
                    res.put("state", 0);
                    jsonRes.put("viewAreaConfig", res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                int supportFunc = mConfigCaptureExtend.getSupportFunction();
                jsonRes.put("supportFunction", supportFunc);
                sInstance.setMovieMode((supportFunc & (1)) == 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            L.d(TAG, "response: " + jsonRes);
            clientSocket.sendData(TAG, (short) 97, jsonRes.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            L.d(TAG, "read reqConfigCaptureBytes error:" + status);
            clientSocket.sendData(TAG, (short) 32513, null);
        }
    }

    public final synchronized int initImageReader(boolean trueMirror, Protocol.ReqConfigCapture configCapture) {
        sInstance.setTrueMirrorFlag(trueMirror);
        L.d(TAG, "initImageReader() trueMirror:" + trueMirror + ", mImageListener:" + mImageListener);
        if (trueMirror) {
            if (!(mImageListener instanceof MediaProjectImageAvailableListener)) {
                releaseImageReader();
            }
        } else {
            if (BuildConfigBridge.getImpl().isVivo()) {
                if (mImageListener instanceof RomSystemImageAvailableListener) {
                    return 113;
                } else {
                    releaseImageReader();
                }
            } else if (mImageListener instanceof PresentationImageAvailableListener) {
                return 113;
            } else {
                if (mImageListener != null) {
                    releaseImageReader();
                }
            }
        }
        int deviceWidth = 0;
        int deviceHeight = 0;
        int displayId = 0;
        int oldOrientation = 0;
        if (configCapture != null) {
            Point videoSize = configCapture.getDeviceVideoSize();
            deviceHeight = videoSize.y;
            deviceWidth = videoSize.x;
            displayId = configCapture.getDisplayId();
            oldOrientation = configCapture.getOrientation();
        }
        if (deviceHeight == 0 || deviceWidth == 0) {
            L.e(TAG, "deviceHeight =" + deviceHeight + " deviceWidth=" + deviceWidth);
            return -1;
        }
        L.d(TAG, "trueMirror: " + trueMirror + " mImageListener: " + mImageListener);
        if (mImageListener == null) {
            if (trueMirror) {
                mImageListener = MediaProjectImageAvailableListener.getInstance(displayId);
            } else {
                if (BuildConfigBridge.getImpl().isVivo()) {
                    mImageListener = RomSystemImageAvailableListener.getInstance();
                } else {
                    mImageListener = PresentationImageAvailableListener.getInstance(displayId);
                }
            }
            mImageListener.setOrientation(oldOrientation);
            mImageListener.setSize(new Point(deviceWidth, deviceHeight));
            L.d(TAG, "create new image reader:" + mImageListener + ", " + displayId);
        }
        IImageAvailableListener.PermissionStatus permissionStatus = mImageListener.getPermission();
        L.d(TAG, "mImageListener:" + mImageListener + ", permission:" + permissionStatus);

        if (permissionStatus == IImageAvailableListener.PermissionStatus.GRANT) {
            try {
                mBitmapWidth = deviceWidth & ~0xf;
                mBitmapHeight = deviceHeight & ~0xf;
                int result = mImageListener.initVirtualDisplay();
                if (result != 0) {
                    L.e(TAG, "initVirtualDisplay " + result);
                    return 32517;
                }
                ECSDKService.getInstance().initImageReader();
                return 113;
            } catch (Throwable t) {
                L.e(TAG, t);
                return 32517;
            }
        } else if (permissionStatus == IImageAvailableListener.PermissionStatus.CANCEL) {
            return 32518;
        } else {
            mImageListener.requestPermission();
            if (!trueMirror) {
                mBitmapWidth = deviceWidth & ~0xf;
                mBitmapHeight = deviceHeight & ~0xf;
                return 113;
            }
            return !MediaProjectService.getInstance().canUseTrueMirror() ? 32515 : 113;
        }
    }

    public synchronized void releaseImageReader() {
        try {
            if (mImageListener != null) {
                mImageListener.release();
                mImageListener = null;
            }
        } catch (Throwable t) {
            L.e(TAG, t);
        }
        int displayId = 0;
        if (mConfigCapture != null) {
            displayId = mConfigCapture.getDisplayId();
        }
        boolean doClear = !mPxcForCar.isConnecting() || displayId > 0;
        L.d(TAG, Thread.currentThread().getName() + " -> releaseImageReader:" + mImageListener + ",disconnect " + doClear);
        if (doClear) {
            ECSDKService.getInstance().releaseImageReader();
            PresentationImageAvailableListener.getInstance(displayId).release(true, false);
            MediaProjectImageAvailableListener.getInstance(displayId).release(true);
            if (mConfigCapture != null) {
                sInstance.removeCtrlThread(mConfigCapture.getDisplayId());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void handleScreenEvent(@NonNull Protocol.ReqBase reqBase, Protocol.ReqConfigCapture localReqConfigCapture) throws InvocationTargetException, IllegalAccessException {
        short len = reqBase.getCmdLength();
        byte[] data = new byte[len];
        final int mirrorOrientation = OrientationManager.get().getMirrorOrientation();
        int controlType = sInstance.getControlType();
        if (mPxcForCar.isVirtualMap()) {
            controlType = -1;
        }

        int displayId = 0;
        if (mConfigCapture != null) {
            displayId = mConfigCapture.getDisplayId();
            if (mPxcForCar.getDisplayProductType(displayId) == 3) {
                controlType = -1;
            }
        }

        int status = clientSocket.receiveData(data, 0, len);
        if (status == 0) {
            MediaProjectServiceDoubleImageCacher mCurrentTask = sInstance.getEncodingData(displayId);
            if (mCurrentTask != null) {
                mCurrentTask.onReceiveTouchEvent();
            }
            Protocol.ReqScreenEvent screenEvent = new Protocol.ReqScreenEvent(data, 0);
            L.v(TAG, "handleScreenEvent: controlType:" + controlType + ", mirrorOrientation:" + OrientationManager.formatMirrorOrientation(mirrorOrientation) + ", screenEvent=" + screenEvent);
            if (controlType == 0) {
                if (localReqConfigCapture != null) {
                    if (sInstance.canUseSystemVirtualDisplay() && !sInstance.isTrueMirror()) {
                        //此处需要虚拟屏的宽高
                        Point virtualDisplaySize = sInstance.getVirtualDisplaySize(displayId);
                        sInstance.processTouchEvent(localReqConfigCapture, screenEvent, virtualDisplaySize, mirrorOrientation, controlType, displayId);
                    } else {
                        //服务事件依据普通的手机宽高进行修正
                        sInstance.processTouchEvent(localReqConfigCapture, screenEvent, DisplayMetricsUtil.getPhoneDisplaySize(MainApplication.getInstance()), mirrorOrientation, controlType, displayId);
                    }
                } else {
                    L.e(TAG, "3.ReqConfigCapture is null!");
                }
            } else if (controlType == 1 || controlType == 3) {
                if (!mPxcForRV.isStartImageCover() && sInstance.getCurrentOverlayType() == 0) {
                    WindowManager windowManager = (WindowManager) MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    int vivoOrientaion = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ? OrientationManager.MIRROR_LAND : OrientationManager.MIRROR_PORT;
                    if (localReqConfigCapture != null) {
                        sInstance.processTouchEvent(localReqConfigCapture, screenEvent, DisplayMetricsUtil.getPhoneDisplaySize(MainApplication.getInstance()), vivoOrientaion, controlType, displayId);
                    } else {
                        L.e(TAG, "4.ReqConfigCapture is null!");
                    }
                } else {
                    L.d(TAG, "rv image coving");
                }
            } else if (controlType == -1) {
                int top = MediaProjectImageAvailableListener.getInstance(displayId).getTipsPositionY();
                if (top > 0 && mImageListener != null && sInstance.isShowTips()) {
                    L.d(TAG, "click bottom tip");
                    if (screenEvent.pointY > top) {
                        sInstance.closeThisPackageTips();
                    }
                }
            } else if (controlType == 2) {
                if (sInstance.mOutListener != null) {
                    L.d(TAG, "inner image coving ," + sInstance.mOutListener.isOnForeground() + "," + sInstance.mOutListener.isStandardType() + "," + sInstance.getCurrentOverlayType());
                }
            } else {
                L.e(TAG, "controlType:" + controlType);
            }
        } else {
            L.e(TAG, "receiveData fail!");
        }
    }

    public boolean receiveFirstCmd() {
        Protocol.ReqBase reqBase = new Protocol.ReqBase();
        int len = Protocol.ReqBase.size();
        byte[] headData = new byte[len];
        try {
            int status = clientSocket.receiveData(headData, 0, len);
            L.d(TAG, "receiveFirstCmd status:" + status);
            if (status == 0) {
                reqBase.byteArrayToFields(headData);
                short bodyLenght = reqBase.getCmdLength();
                L.d(TAG, "receive <<<<<<<<<<<< first cmd status ok, cmd " + String.format("0x%04X", reqBase.getCmdType()) + " body length:0x" + bodyLenght);
                if (reqBase.getCmdType() == 16
                        || reqBase.getCmdType() == 48) {
                    L.v(TAG, "receive <<<<<<<<<<<< first cmd " + String.format("0x%04X", reqBase.getCmdType()) + " body length:0x" + Integer.toHexString(bodyLenght));
                    mFirstCmd = reqBase;
                    return true;
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return false;
    }

    @Override
    public void run() {
        Protocol.ReqBase reqBase = new Protocol.ReqBase();
        int len = Protocol.ReqBase.size();
        byte[] headData = new byte[len];
        boolean supportHeartBeat = mPxcForCar.isConnecting()
                && mPxcForCar.isCtrlSupportHeartBeat();
        L.d(TAG, "run() ---->>>> supportHeartBeat:" + supportHeartBeat + ", timeout:" + clientSocket.getSoTimeout());
        int displayId;
        long startTime;
        try {
            processRequest(mFirstCmd);
            if (mConfigCapture != null) {
                displayId = mConfigCapture.getDisplayId();
            } else {
                displayId = 0;
            }
            while (!mQuit.get()) {
                try {
                    startTime = System.currentTimeMillis();
                    int status = clientSocket.receiveData(headData, 0, len);
                    if (status == -5 || status == -4 || status == -3) {
                        L.panic(TAG, null, displayId + " ServerCtrlExecuteThread status:" + status);
                        break;
                    } else if (status == -2) {
                        long cost = System.currentTimeMillis() - startTime;
                        L.d(TAG, "ServerCtrlExecuteThread SOCKET_TIMEOUT 0, cost:" + cost);
                        MediaProjectService mediaProjectService = MediaProjectService.getInstance();
                        IMediaProjectionListener mOutListener = mediaProjectService.mOutListener;
                        if (mOutListener != null) {
                            mOutListener.onProjectionDataStopTransfer(ProjectionStopReason.TIMEOUT_CONTROL);
                        }
                        break;
                    } else if (status == 0) {
                        reqBase.byteArrayToFields(headData);
                        L.v(TAG, "receive <<<<<<<<<<<< " + displayId + " cmd " + String.format("0x%04X", reqBase.getCmdType()) + " body length:0x" + Integer.toHexString(reqBase.getCmdLength()));
                        processRequest(reqBase);
                    } else {
                        L.d(TAG, "not support status:0x" + Integer.toHexString(status));
                        break;
                    }
                } catch (Throwable throwable) {
                    L.panic(TAG, throwable, "");
                    break;
                }
            }
        } catch (Throwable t) {
            L.panic(TAG, t, null);
        } finally {
            startTime = System.currentTimeMillis();
            if (mConfigCapture != null) {
                displayId = mConfigCapture.getDisplayId();
            } else {
                displayId = 0;
            }
            PresentationImageAvailableListener.getInstance(displayId).cancelCreateVirtualDisplay();
            onReleased.set(true);
            quit();
            final int finalDisplayId = displayId;
            mFinishThreadExecutor.execute(() -> HardCodec.getInstance(finalDisplayId).release());
            JNICodec.release(displayId);

            if (mPxcForCar.isDAProduct()) {
                MediaProjectService mediaProjectService = MediaProjectService.getInstance();
                mediaProjectService.clearEncodingData("ctrl exit");
                IMediaProjectionListener mOutListener = mediaProjectService.mOutListener;
                if (mOutListener != null) {
                    mOutListener.clearSplitScreenLayerStack(displayId);
                }
            }
            releaseImageReader();
            onReleased.set(false);

            long cost = System.currentTimeMillis() - startTime;
            L.d(TAG, "run() finally cost:" + cost);
        }
    }

    public final void processRequest(Protocol.ReqBase reqBase) throws InvocationTargetException, IllegalAccessException {
        switch (reqBase.getCmdType()) {
            case 16:
                handleConfigCapture(reqBase);
                break;
            case 32:
                handleScreenEvent(reqBase, mConfigCapture);
                break;
            case 48: {
                ByteBuffer buffer = ByteBuffer.allocate(8);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putInt(5002);
                buffer.putInt(1);
                clientSocket.sendData(TAG, (short) 49, buffer.array());
                break;
            }
            case 64:
                clientSocket.sendData(TAG, (short) 65, null);
                break;
            case 96:
                handleConfigCaptureExtend(reqBase);
                break;
            case 112: {
                Protocol.ReqConfigCapture configCapture = mConfigCapture;
                if (configCapture == null) {
                    L.e(TAG, "ReqConfigCapture is null");
                    return;
                }
                // 重新开始投屏前先释放已有的编码器
                if (!sInstance.isUseSoftEncode()) {
                    HardCodec encoder = HardCodec.getInstance(configCapture.getDisplayId()).getEncoder();
                    if (encoder != null) {
                        encoder.release();
                    } else {
                        L.d(TAG, "encoder is null");
                    }
                } else if (JNICodec.isInited(configCapture.getDisplayId())) {
                    JNICodec.release(configCapture.getDisplayId());
                }
                if (initCodec(configCapture)) {
                    int startMirror = sInstance.startMirror(this, configCapture);
                    L.cd(TAG, "Protocol.REQ_RV_DATA_START " + String.format("0x%04X", startMirror));
                    if (startMirror == 113) {
                        clientSocket.sendData(TAG, (short) 113, null);
                        Protocol.ReqConfigCapture currentConfigCapture = mConfigCapture;
                        if (currentConfigCapture != null && currentConfigCapture.getDisplayId() == 0) {
                            CBThreadPoolExecutor.runOnMainThread(() -> {
                                IMediaProjectionListener mOutListener = sInstance.mOutListener;
                                if (mOutListener != null) {
                                    mOutListener.onProjectionDataStartTransfer();
                                }
                            });
                        }
                    } else if (startMirror == 32515) {
                        clientSocket.sendData(TAG, (short) 32515, null);
                    } else if (startMirror == 32518) {
                        clientSocket.sendData(TAG, (short) 32515, "cancel".getBytes());
                    } else {
                        clientSocket.sendData(TAG, (short) 32517, null);
                    }
                } else {
                    L.d(TAG, "initCodec error!!!!");
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignored) {
                    }
                    clientSocket.sendData(TAG, (short) 32513, null);
                    CBThreadPoolExecutor.runOnMainThread(() -> {
                        IMediaProjectionListener mOutListener = sInstance.mOutListener;
                        if (mOutListener != null) {
                            mOutListener.onProjectionDataStopTransfer(ProjectionStopReason.MEDIA_CODEC_INIT_ERROR);
                        }
                    });
                }
                break;
            }
            case 272:
                handleExecuteShell(reqBase);
                break;
            default:
                clientSocket.sendData(TAG, (short) 32514, null);
                L.e(TAG, "not support:0x" + Integer.toHexString(reqBase.getCmdType()));
                break;
        }
    }

    public synchronized void quit(boolean releasePresentation) {
        quit();
    }

    public synchronized void quit() {
        mQuit.set(true);
        if (clientSocket != null) {
            clientSocket.close();
        }
    }

    public boolean isQuit() {
        return mQuit.get();
    }

    @Override
    public synchronized void start() {
        mQuit.set(false);
        super.start();
    }

    @NonNull
    @Override
    public String toString() {
        return "name:" + getName() + "\n"
                + "running:" + !mQuit.get() + "\n"
                + "socket:" + clientSocket + "\n\n";
    }

    public int requestSwitchMirrorMode(boolean trueMirror, Protocol.ReqConfigCapture localReqConfigCapture) {
        int result = initImageReader(trueMirror, localReqConfigCapture);
        if (result == 32517) {
            quit();
        }
        return result;
    }

    public boolean isSameClientAddress(@NonNull AbstractSocket clientSocket) {
        boolean issame = false;
        if (this.clientSocket == null || this.clientSocket.isClosed()) {
            issame = true;
        } else {
            issame = this.clientSocket.isSameClientAddress(clientSocket);
        }
        return issame;
    }


    /**
     * 计算最终使用的帧率
     *
     * @param carFps 车机上报的帧率
     * @param outFps 手机列表帧率，列表不支持60 在此类型会返回0
     */
    public static int calculateFinalFps(int carFps, int outFps) {
        final boolean pxcIsSupportMaxFps60 = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isSupportMaxFps60();
        if (PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()) {
            if (pxcIsSupportMaxFps60 && !MediaProjectService.getInstance().isMovieMode() && outFps > 0) {
                return outFps;
            }
            if (carFps == 0) {
                return outFps > 0 ? outFps : MediaProjectService.getInstance().getEcFps().value();
            } else {
                return carFps;
            }
        }
        return 25;
    }

    public synchronized boolean initCodec(Protocol.ReqConfigCapture localReqConfigCapture) {
        if (localReqConfigCapture == null) {
            return false;
        }
        if (localReqConfigCapture.getWantEncoder() == 2
                || localReqConfigCapture.getWantEncoder() == 4) {
            int finalVideoWidth = 0;
            int finalVideoHeight = 0;
            int finalBitRate = 0;
            boolean upgradeBitRate = false;
            int carFps = 0;
            int finalFps = 0;
            Point videoSize = localReqConfigCapture.getDeviceVideoSize();
            finalVideoWidth = videoSize.x;
            finalVideoHeight = videoSize.y;
            finalBitRate = localReqConfigCapture.getBitRate();
            upgradeBitRate = localReqConfigCapture.useFixBitrate();
            final MediaProjectService mediaProjectService = MediaProjectService.getInstance();
            boolean systemEnableTryFps60 = !mediaProjectService.isMovieMode()
                    && mPxcForCar.isSupportMaxFps60();
            carFps = localReqConfigCapture.getWantFps();
            int phoneFps = 0;
            if (mediaProjectService.mOutListener != null
                    && systemEnableTryFps60) {
                phoneFps = mediaProjectService.mOutListener.getEncodeFps();
            }
            finalFps = calculateFinalFps(carFps, phoneFps);
            if (finalFps >= 60
                    && (BuildConfigBridge.getImpl().isPipeSdk() || BuildConfigBridge.getImpl().isVivo())) {
                mInputCacheMaxCount = 1;
            } else {
                mInputCacheMaxCount = 0;
            }
            HardCodec.getInstance(localReqConfigCapture.getDisplayId()).intFps(finalFps);//更新最终的fps
            L.d(TAG, "initCodec: carFps=" + carFps + ", outFps=" + phoneFps + ", finalFps=" + finalFps + ", sInstance.mOutListener:" + mediaProjectService.mOutListener);
            if (mediaProjectService.isUseSoftEncode() || localReqConfigCapture.getWantEncoder() != 2) {
                if (!JNICodec.isInited(localReqConfigCapture.getDisplayId())) {
                    if (finalBitRate == 0) {
                        finalBitRate = 3000000;
                    }

                    if (localReqConfigCapture.getWantEncoder() == 2) {
                        int ret = JNICodec.initEncoder(JNICodec.CODEC_TYPE_H264,
                                finalVideoWidth & ~0xf,
                                finalVideoHeight & ~0xf,
                                finalVideoWidth & ~0xf,
                                JNICodec.PXL_FMT_RGBA_8888, finalFps, finalBitRate, localReqConfigCapture.getEncodeThreadCnt(),
                                localReqConfigCapture.getDisplayId());
                        L.d(TAG, "init code " + localReqConfigCapture.getWantEncoder() + " encoder:" + ret);
                    } else if (localReqConfigCapture.getWantEncoder() == 4) {
                        int ret = JNICodec.initEncoder(JNICodec.CODEC_TYPE_MP4,
                                finalVideoWidth & ~0xf,
                                finalVideoHeight & ~0xf,
                                finalVideoWidth & ~0xf,
                                JNICodec.PXL_FMT_RGBA_8888, finalFps, finalBitRate, localReqConfigCapture.getEncodeThreadCnt(),
                                localReqConfigCapture.getDisplayId());
                        L.d(TAG, "init code " + localReqConfigCapture.getWantEncoder() + " encoder:" + ret);
                    }
                }
            } else {
                String mineType = MediaFormat.MIMETYPE_VIDEO_AVC;
                int width = finalVideoWidth & ~0xf;
                int height = finalVideoHeight & ~0xf;
                int hardCodecStatus = HardCodec.getInstance(localReqConfigCapture.getDisplayId()).initCodec(mineType, width, height, finalBitRate, finalFps, upgradeBitRate, mediaProjectService.mOutListener);
                if (hardCodecStatus <= 0) {
                    L.e(TAG, "initCodec fail!" + hardCodecStatus);
                    if (hardCodecStatus == -3) {
                        if (JNICodec.supportJNICodec()) {
                            mediaProjectService.setUseSoftEncode(true);
                            CodecTypeUtil.setHardCoded(MainApplication.getInstance(), false);
                        }
                        L.e(TAG, "switch to soft encoder!");
                    }
                    return false;
                } else {
                    L.d(TAG, "init hard codec with:" + hardCodecStatus);
                }
            }
        }
        return true;
    }

    public int requestMapMode(Protocol.ReqConfigCapture configCapture) {
        if (configCapture == null) {
            return -1;
        }
        int displayProductType = mPxcForCar.getDisplayProductType(configCapture.getDisplayId());
        if (displayProductType != 3) {
            return -3;
        }
        int displayId = configCapture.getDisplayId();
        Point videoSize = configCapture.getDeviceVideoSize();
        int deviceWidth = videoSize.x;
        int deviceHeight = videoSize.y;
        PresentationImageAvailableListener imageAvailableListener = PresentationImageAvailableListener.getInstance(displayId);
        if (imageAvailableListener.getPermission() == IImageAvailableListener.PermissionStatus.GRANT) {
            try {
                mBitmapWidth = deviceWidth & ~0xf;
                mBitmapHeight = deviceHeight & ~0xf;
                int result = imageAvailableListener.initVirtualDisplay();
                if (result != 0) {
                    L.e(TAG, "initVirtualDisplay " + result);
                    return 32517;
                }
                return 113;
            } catch (Throwable t) {
                L.e(TAG, t);
                return 32517;
            }
        } else if (imageAvailableListener.getPermission() == IImageAvailableListener.PermissionStatus.CANCEL) {
            return 32518;
        } else {
            imageAvailableListener.requestPermission();
            mBitmapWidth = deviceWidth & ~0xf;
            mBitmapHeight = deviceHeight & ~0xf;
            return 113;
        }
    }

}
