/*
 * Handles the client-info message from the MCU. process() parses the protobuf payload into the
 * public fields, then reports the hardware auth state to MobclickAgent and checks the flavor
 * against the channel. On success it stores the device details in SpUtil and PXCService and passes
 * the UUID check to the activate callback. reply() then builds the answer with a fresh random
 * token. The getters and support checks read the fields that process() filled in, so they hold
 * defaults until a message has parsed.
 */
package net.fennora.sytaren.sdk_communication.mcu.C2P;

import androidx.annotation.NonNull;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import net.fennora.sytaren.ECTinyPlus;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.common.base.MCUMediaDataCache;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO;
import net.fennora.sytaren.sdk_communication.ICarActivateCallBack;
import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;
import net.fennora.sytaren.sdk_communication.SAELicenseHelper;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * Receive-side processor for command 17301520; one instance holds the last parsed client info and
 * is handed to the PXC callback and to PXCService.
 */
public class MCU_C2P_CLIENT_INFO extends ReceiveCmdProcessor {

    public MCU_C2P_CLIENT_INFO(@NonNull IPxcCallback pxc, @NonNull ICarActivateCallBack activateCallBack) {
        super(pxc);
        this.activateCallBack = activateCallBack;
    }

    @NonNull
    public final ICarActivateCallBack activateCallBack;

    public String mSDKVersion;
    public String mProtoVersion;
    public String mChannel;
    public String mHUID;
    public String mUUID;
    /**
     * Bit mask of MCU features: bit 0 is OTA, 0x02 is weather, 0x04 is GPS.
     */
    public int mSupportFunction;
    public Integer mFlavor;

    public boolean isFreeVersion() {
        // Flavor 3 counts as the free version; mFlavor is unboxed here, so it must have been set
        // by process() or setFlavor() first.
        return mFlavor == 3;
    }

    // 需要支持的功能
    public final static int MCU_SUPPORT_FUNCTION_WEATHER = 0x02;
    public final static int MCU_SUPPORT_FUNCTION_GPS = 0x04;

    @Override
    public int process() {
        ECTinyPlus.ClientInfo info = null;
        // An empty or missing payload leaves info null, and process() then returns the parse-error
        // code.
        if (mCmdBaseReqWithData.getByteData() != null && mCmdBaseReqWithData.getByteDataLength() > 0) {
            try {
                // A malformed payload is only logged; info stays null and the error path below
                // handles it.
                info = ECTinyPlus.ClientInfo.parseFrom(getWrappedData(mCmdBaseReqWithData.getByteData(), mCmdBaseReqWithData.getByteDataLength()));
            } catch (InvalidProtocolBufferException e) {
                L.e("MCU_C2P_CLIENT_INFO", e);
            }
        }
        L.d("MCU_C2P_CLIENT_INFO", "receive: " + info);
        if (info != null) {
            mSDKVersion = info.getSdkVersion();
            mProtoVersion = info.getProtoVersion();
            mSupportFunction = info.getSupportFunction();
            // The channel is kept as a string so it can be passed to checkFlavor, the SAE lookup
            // and the analytics label.
            mChannel = String.valueOf(info.getChannel());
            mFlavor = info.getFlavor();
            mHUID = info.getHuid();//硬件id
            mUUID = info.getUuid();//硬件uuid

            Map<String, String> ac = new HashMap<>();
            // The label joins the auth state, channel and HUID with plus signs; for example state
            // 1, channel 5 and HUID "abc" give "1+5+abc".
            ac.put("chuid", (info.getHardwareAuthState() + "" + "+" + mChannel + "+" + mHUID));
            MobclickAgent.onAction(NewMotion.HARDWARE_AUTH_STATE, ac);
            SAELicenseHelper.findSaeWebsite(isFreeVersion(), mChannel);
            // The flavor check is delegated to the ECP client-info handler so both protocols
            // accept the same flavor and channel pairs.
            boolean flavorVerified = checkFlavor(mFlavor, mChannel);
            if (flavorVerified) {
                return verifyFlavorSuccess(info);
            } else {
                return verifyFlavorFailure();
            }
        } else {
            // Error code for a missing or unparsable payload, kept distinct from the
            // flavor-failure code below.
            return -0x7FFFFFFC;// error
        }
    }

    public void reply() {
        ECTinyPlus.ClientInfoRly.Builder builder = ECTinyPlus.ClientInfoRly.newBuilder();
        builder.setProtoVersion(mProtoVersion);
        builder.setPhoneType(ECTinyPlus.ClientInfoRly.PhoneType.ANDROID);
        // nextInt(Integer.MAX_VALUE) yields a value from 0 to 2147483646, so the token is never
        // negative.
        int randomToken = (new SecureRandom()).nextInt(Integer.MAX_VALUE);
        builder.setToken(randomToken);
        // Reports the permission state saved in preferences, defaulting to 0 when none is stored.
        builder.setHardwarePermissionState(SpUtil.getInt(mContext, "sp_hardware_auth_permission_state", 0));
        builder.setHardwarePermissionMsg("");
        // The same token sent to the MCU is kept in the media data cache on the phone side.
        MCUMediaDataCache.getInstance().setToken(randomToken);
        GeneratedMessageV3 rly = builder.build();
        L.d("MCU_C2P_CLIENT_INFO", "rly: " + rly);
        mCmdResp.setByteData(rly.toByteArray());
    }

    public String getHUName() {
        return "";
    }

    private static boolean checkFlavor(final Integer flavor, @NonNull String channel) {
        return ECP_C2P_CLIENT_INFO.checkFlavor(String.valueOf(flavor), channel);
    }

    public final int verifyFlavorSuccess(@NonNull ECTinyPlus.ClientInfo msg) {
        // The callback decides the result; the device details below are only persisted and
        // registered when it returns 0.
        int cmdResult = mPxcCallback.onReceiveClientInfo(this);
        if (cmdResult == 0) {
            ChannelUtil.initLinkChannel(mContext, String.valueOf(msg.getChannel()));
            SpUtil.put(mContext, "sp_flavor", mFlavor);
            SpUtil.setCarHuid(mContext, mHUID);
            PXCService.getInstance(mContext).getPXCForMCULite().setClientInfo(this);
            // PXC type 2 is set after the client info is attached to the MCU-lite PXC, so that PXC
            // already holds this instance.
            PXCService.getInstance(mContext).setPXCType(2);

            L.d("MCU_C2P_CLIENT_INFO", "supportOTA:" + supportOTA() + ", supportGPS:" + supportGPS() +
                    ", supportWeather:" + supportWeather());
            SpUtil.putSupportFunction(mSupportFunction);

            // The password comes from the parsed message, not a field, so the message must be
            // passed in.
            activateCallBack.onReceiveCheckCarUuid(mChannel, mHUID, msg.getPwd(), "");
        }
        return cmdResult;
    }

    private int verifyFlavorFailure() {
        L.d("MCU_C2P_CLIENT_INFO", "verifyFlavorFailure: ");
        // The listener is notified first; the thread then sleeps one second before the failure
        // code is returned.
        mPxcCallback.onVerifyFlavorFailure(mChannel, mFlavor);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -0x7FFFFFFA;// error
    }

    public String getSDKVersion() {
        return mSDKVersion;
    }

    public int getSupportFunction() {
        return mSupportFunction;
    }

    public String getHUID() {
        return mHUID;
    }

    public String getUUID() {
        return mUUID;
    }

    @Override
    public int getCMD() {
        return 17301520;
    }

    public int getSocketTimeoutPeriodWifi() {
        return 20;
    }

    public String getProtoVersion() {
        return mProtoVersion;
    }


    public String getChannel() {
        return mChannel;
    }

    public Integer getFlavor() {
        return mFlavor;
    }

    public void setFlavor(Integer mFlavor) {
        this.mFlavor = mFlavor;
    }

    //是否支持OTA
    public boolean supportOTA() {
        // Tests bit 0; for example a mask of 0x05 gives OTA and GPS but not weather.
        return (mSupportFunction & 0x01) == 1;
    }

    public boolean supportGPS() {
        return (mSupportFunction & MCU_SUPPORT_FUNCTION_GPS) == MCU_SUPPORT_FUNCTION_GPS;
    }

    public boolean supportWeather() {
        return (mSupportFunction & MCU_SUPPORT_FUNCTION_WEATHER) == MCU_SUPPORT_FUNCTION_WEATHER;
    }

}
