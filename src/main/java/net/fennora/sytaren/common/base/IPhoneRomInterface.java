package net.fennora.sytaren.common.base;

import android.view.MotionEvent;

/**
 * A phone ROM that projects through its own system display and input
 * (MediaProjectService.setPhoneRomInterface).
 */
public interface IPhoneRomInterface {

    boolean isCurrentRomSupportSystem();

    boolean isConnectedToSystem();

    void sendTouchBySystem(MotionEvent event);

    void sendKeyEventBySystem(int keyCode);

    void sendAsrTextToSystem(String asrText);
}
