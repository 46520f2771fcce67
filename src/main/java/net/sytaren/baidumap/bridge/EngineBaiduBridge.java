package net.sytaren.baidumap.bridge;

import android.content.Context;
import android.widget.EditText;

import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.utils.L;

/**
 * Forwards to the app's EngineBaiduBridgeImpl, loaded by name; MapManager.initMapSdk starts it. Without one the map
 * has no car screen, shows no protocol and is never activated.
 */
public class EngineBaiduBridge implements EngineBaiduBridgeInterface {
    private static final String TAG = "EngineBaiduBridge";
    private static final String IMPL_NAME = "net.sytaren.engine.map.baidu.bridge.EngineBaiduBridgeImpl";

    private static volatile EngineBaiduBridgeInterface sInstance;
    private EngineBaiduBridgeInterface mImpl;
    private boolean started;

    public static EngineBaiduBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (EngineBaiduBridge.class) {
                if (sInstance == null) {
                    sInstance = new EngineBaiduBridge();
                }
            }
        }
        return sInstance;
    }

    private EngineBaiduBridge() {
        try {
            mImpl = (EngineBaiduBridgeInterface) Class.forName(IMPL_NAME).newInstance();
        } catch (Exception e) {
            L.e(TAG, "not support " + IMPL_NAME);
        }
    }

    /** Started once, however often the map SDK is set up. */
    @Override
    public synchronized void init() {
        if (mImpl != null && !started) {
            started = true;
            mImpl.init();
        }
    }

    @Override
    public void intCarDisplayMetrics(Context context) {
        if (mImpl != null) {
            mImpl.intCarDisplayMetrics(context);
        }
    }

    @Override
    public void onBackBtnClick(boolean isGroupView) {
        if (mImpl != null) {
            mImpl.onBackBtnClick(isGroupView);
        }
    }

    @Override
    public void addTRTCRoom(Context context) {
        if (mImpl != null) {
            mImpl.addTRTCRoom(context);
        }
    }

    @Override
    public void exitTRTCRoom() {
        if (mImpl != null) {
            mImpl.exitTRTCRoom();
        }
    }

    @Override
    public void closeTRTCMac(boolean b) {
        if (mImpl != null) {
            mImpl.closeTRTCMac(b);
        }
    }

    @Override
    public void setOnNaviProtocolListener(onShowListener listener) {
        if (mImpl != null) {
            mImpl.setOnNaviProtocolListener(listener);
        }
    }

    @Override
    public boolean showNaviProtocol(OnActionListener actionListener) {
        return mImpl != null && mImpl.showNaviProtocol(actionListener);
    }

    @Override
    public void activeBMap(OnActiveBaiduCallBack onActiveBaiduCallBack) {
        if (mImpl != null) {
            mImpl.activeBMap(onActiveBaiduCallBack);
        } else if (onActiveBaiduCallBack != null) {
            onActiveBaiduCallBack.onError(BMapBridge.RoutePlanError.ERROR_LICENSE);
        }
    }

    @Override
    public boolean isMirrorLand() {
        return mImpl != null && mImpl.isMirrorLand();
    }

    @Override
    public void onPlayTTSText(String speech, int bPreempt, String speechId) {
        if (mImpl != null) {
            mImpl.onPlayTTSText(speech, bPreempt, speechId);
        }
    }

    @Override
    public void openAppInputKeyboard(EditText editText) {
        if (mImpl != null) {
            mImpl.openAppInputKeyboard(editText);
        }
    }

    @Override
    public void closeAppInputKeyboard() {
        if (mImpl != null) {
            mImpl.closeAppInputKeyboard();
        }
    }

    @Override
    public void openAppInputKeyboardInCar(EditText editText) {
        if (mImpl != null) {
            mImpl.openAppInputKeyboardInCar(editText);
        }
    }

    @Override
    public void closeAppInputKeyboardInCar() {
        if (mImpl != null) {
            mImpl.closeAppInputKeyboardInCar();
        }
    }

    @Override
    public void openCarNumSettingPage(String preChoiceCarNum, String autoCarNum, String carNumPre, int preChoiceMotorCC) {
        if (mImpl != null) {
            mImpl.openCarNumSettingPage(preChoiceCarNum, autoCarNum, carNumPre, preChoiceMotorCC);
        }
    }

    /** The navigation protocol dialog: shown, then agreed or refused. */
    public interface onShowListener {
        void onShow(boolean show);

        void onAgree();

        void onRefuse();
    }

    /** The answer of the map's activation. */
    public interface OnActiveBaiduCallBack {
        void onSuccess();

        void onError(BMapBridge.RoutePlanError error);
    }
}
