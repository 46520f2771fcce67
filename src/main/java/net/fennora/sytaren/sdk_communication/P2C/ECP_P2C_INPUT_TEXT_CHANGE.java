package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;

/**
 * The text of the phone's input field, sent to the car's input box (UTF-8 body).
 */
public class ECP_P2C_INPUT_TEXT_CHANGE extends SendCmdProcessor {
    public static final int CMD = 0x70000040;
    public String mText;

    public ECP_P2C_INPUT_TEXT_CHANGE(@NonNull Context context) {
        super(context);
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public int preRequest() {
        mCmdBaseReq.setByteData(mText == null ? null : mText.getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
