package net.fennora.sytaren.sdk_communication.C2P;

import androidx.annotation.NonNull;

import java.security.SecureRandom;

import net.fennora.sytaren.sdk_communication.IPxcCallback;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.ReceiveCmdProcessor;

/**
 * The car turns on encryption. After the (empty) reply ServerCtrlExecuteThread switches this
 * control socket to TLS, later P2C connections are wrapped too, and the data channel is masked
 * with a new nonzero token that the client info reply hands to the car.
 */
public class ECP_C2P_ENABLE_ENC extends ReceiveCmdProcessor {
    public static final int CMD = 0x000107C0;

    public ECP_C2P_ENABLE_ENC(@NonNull IPxcCallback pxcCallback) {
        super(pxcCallback);
    }

    @Override
    public int process() {
        PXCService.getInstance(mContext).setTLSEnable(true);
        PXCService.tokenTls = new SecureRandom().nextInt(Integer.MAX_VALUE - 1) + 1;
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
