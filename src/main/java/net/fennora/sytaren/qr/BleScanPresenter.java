package net.fennora.sytaren.qr;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.utils.BleConnectHelper;
import net.fennora.sytaren.utils.L;

/**
 * The QR page's BLE-net path: the scanned code goes to BleConnectHelper, which finds the car over
 * BLE and builds the network; the page closes when the car is linked or the attempt fails.
 */
public class BleScanPresenter {
    public static final String TAG = "BleScanPresenter";

    @Nullable
    public FragmentActivity mActivity;

    public BleScanPresenter(@NonNull FragmentActivity activity) {
        mActivity = activity;
    }

    public void connectByBleNet(String result) {
        if (mActivity != null) {
            BleBridge.getImpl().initByBleNet(mActivity);
        }
        BleConnectHelper.get().connectDevice(result, mListener);
    }

    @NonNull
    public final BleConnectHelper.OnConnectResultListener mListener = new BleConnectHelper.OnConnectResultListener() {
        @Override
        public void onSuccess() {
            L.d(TAG, "onSuccess()");
            closeQrPage();
        }

        @Override
        public void actionNeedCloseWifi() {
            BleBridge.getImpl().showCloseWifiDialog();
        }

        @Override
        public void actionNeedOpenWifi() {
            BleBridge.getImpl().showOpenWifiDialog();
        }

        @Override
        public void onBlueToothConnect(String mac, String name) {
            L.d(TAG, "onBlueToothConnect() " + name + " " + mac);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            L.e(TAG, "onFail() " + errorCode + " " + msg);
            MToast.showPhone(msg);
            closeQrPage();
        }
    };

    private void closeQrPage() {
        if (mActivity instanceof BaseActivity && ((BaseActivity) mActivity).getTopFragment() instanceof HWQrFragment) {
            ((BaseActivity) mActivity).getTopFragment().finish();
        }
    }

    public void onDestroy() {
        mActivity = null;
    }
}
