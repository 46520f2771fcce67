package net.sytaren.baidumap.bridge;

import android.content.Context;
import android.widget.EditText;

/**
 * What the Baidu map module asks of the app: the car screen, the navigation protocol, the map's
 * activation (licence and authorisation) and the group talk room.
 */
public interface EngineBaiduBridgeInterface {

    /** Starts following the app's activities (the map's authorisation runs only in the foreground). */
    void init();

    void intCarDisplayMetrics(Context context);

    void onBackBtnClick(boolean isGroupView);

    void addTRTCRoom(Context context);

    void exitTRTCRoom();

    void closeTRTCMac(boolean b);

    void setOnNaviProtocolListener(EngineBaiduBridge.onShowListener listener);

    /** Asks the user to accept the navigation protocol once; returns whether it still had to be asked. */
    boolean showNaviProtocol(OnActionListener actionListener);

    /** Activates the map for the current vehicle; the answer comes on the main thread. */
    void activeBMap(EngineBaiduBridge.OnActiveBaiduCallBack onActiveBaiduCallBack);

    /** Whether the car's mirror screen is landscape. */
    boolean isMirrorLand();

    /** Speaks the navigation's words through the app's voice. */
    void onPlayTTSText(String speech, int bPreempt, String speechId);

    /** Makes the phone map's search field the car keyboard's target; its enter key searches (DataInputManager). */
    void openAppInputKeyboard(EditText editText);

    void closeAppInputKeyboard();

    /** Makes the map's search field the car keyboard's target. */
    void openAppInputKeyboardInCar(EditText editText);

    void closeAppInputKeyboardInCar();

    /** Opens the app's plate page; the plate chosen comes back through DataInputManager.onCarNumCallBack. */
    void openCarNumSettingPage(String preChoiceCarNum, String autoCarNum, String carNumPre, int preChoiceMotorCC);

    /** The user's answer to the navigation protocol. */
    interface OnActionListener {
        void onAgree();

        void onRefuse();
    }
}
