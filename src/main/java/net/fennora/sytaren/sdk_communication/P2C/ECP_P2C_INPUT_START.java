/*
 * Builds the request that asks the other side to start a text input session. Callers fill the
 * input type, IME options, initial text and the line and length limits through the setters, then
 * preRequest packs all six values into one JSON object and stores its bytes as the payload under
 * CMD. toString decodes that stored payload, so it shows what the last preRequest produced rather
 * than the current field values. The int constants name values for the input type and IME option
 * fields, but nothing here checks a stored value against them.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ECP_P2C_INPUT_START extends SendCmdProcessor {
    public static final String TAG = ECP_P2C_INPUT_START.class.getSimpleName();
    public static final int CMD = 131776;

    /**
     * Input type values combine bits: the low four bits pick the class (TEXT 1, NUMBER 2, PHONE 3,
     * DATETIME 4) and higher bits add a variation, e.g. DATE 20 is 16 + 4 and NUMBER_SIGNED 4098
     * is 0x1000 + 2.
     */
    public static final int ECP_INPUT_TYPE_NONE = 0;
    public static final int ECP_INPUT_TYPE_TEXT = 1;
    public static final int ECP_INPUT_TYPE_NUMBER = 2;
    public static final int ECP_INPUT_TYPE_PHONE = 3;
    public static final int ECP_INPUT_TYPE_DATETIME = 4;
    public static final int ECP_INPUT_TYPE_DATE = 20;
    public static final int ECP_INPUT_TYPE_TIME = 36;

    public static final int ECP_INPUT_TYPE_NUMBER_SIGNED = 4098;
    public static final int ECP_INPUT_TYPE_NUMBER_DECIMAL = 8194;
    public static final int ECP_INPUT_TYPE_NUMBER_PASSWORD = 18;

    /**
     * Each TEXT_ variation keeps ECP_INPUT_TYPE_TEXT in its lowest bit, e.g. TEXT_CAP_WORDS 8193
     * is 0x2000 + 1 and TEXT_URI 17 is 16 + 1.
     */
    public static final int ECP_INPUT_TYPE_TEXT_CAP_CHARACTERS = 4097;
    public static final int ECP_INPUT_TYPE_TEXT_CAP_WORDS = 8193;
    public static final int ECP_INPUT_TYPE_TEXT_CAP_SEQUENCE = 16385;
    public static final int ECP_INPUT_TYPE_TEXT_AUTO_CORRECT = 32769;
    public static final int ECP_INPUT_TYPE_TEXT_AUTO_COMPLETE = 65537;
    public static final int ECP_INPUT_TYPE_TEXT_MULTI_LINES = 131073;
    public static final int ECP_INPUT_TYPE_TEXT_IME_MULTI_LINES = 262145;
    public static final int ECP_INPUT_TYPE_TEXT_NO_SUGGESTIONS = 524289;

    public static final int ECP_INPUT_TYPE_TEXT_URI = 17;
    public static final int ECP_INPUT_TYPE_TEXT_EMAIL_ADDRESS = 33;
    public static final int ECP_INPUT_TYPE_TEXT_EMAIL_SUBJECT = 49;
    public static final int ECP_INPUT_TYPE_TEXT_SHORT_MESSAGE = 65;
    public static final int ECP_INPUT_TYPE_TEXT_LONG_MESSAGE = 81;
    public static final int ECP_INPUT_TYPE_TEXT_PERSON_NAME = 97;
    public static final int ECP_INPUT_TYPE_TEXT_POSTAL_ADDRESS = 113;


    public static final int ECP_INPUT_TYPE_TEXT_PASSWORD = 129;
    public static final int ECP_INPUT_TYPE_TEXT_VISIBLE_PASSWORD = 145;
    public static final int ECP_INPUT_TYPE_TEXT_WEB_EDIT_TEXT = 161;
    public static final int ECP_INPUT_TYPE_TEXT_FILTER = 177;
    public static final int ECP_INPUT_TYPE_TEXT_PHONETIC = 193;

    public static final int ECP_INPUT_TYPE_TEXT_WEB_EMAIL_ADDRESS = 209;
    public static final int ECP_INPUT_TYPE_TEXT_WEB_PASSWORD = 225;


    /**
     * The defaults (empty text, 1 to 3 lines, max length 1024) are what preRequest sends for any
     * setter that was never called.
     */
    public int mInputType;
    public int mImeOptions;
    public String mRawText = "";
    public int mMinLines = 1;
    public int mMaxLines = 3;
    public int mMaxLength = 1024;

    public int getInputType() {
        return mInputType;
    }

    public void setInputType(int mInputType) {
        this.mInputType = mInputType;
    }

    public int getImeOptions() {
        return mImeOptions;
    }

    public void setImeOptions(int mImeOptions) {
        this.mImeOptions = mImeOptions;
    }

    public String getRawText() {
        return mRawText;
    }

    public void setRawText(String mRawText) {
        this.mRawText = mRawText;
    }

    public int getMinLines() {
        return mMinLines;
    }

    public void setMinLines(int mMinLines) {
        this.mMinLines = mMinLines;
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    public void setMaxLines(int mMaxLines) {
        this.mMaxLines = mMaxLines;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    /**
     * A zero length is replaced by the 1024 default, so 0 is never sent; negative and all other
     * values are stored as given.
     */
    public void setMaxLength(int mMaxLength) {
        if (mMaxLength == 0) {
            this.mMaxLength = 1024;
        } else {
            this.mMaxLength = mMaxLength;
        }
    }

    /**
     * The IME flags sit in bits 24 to 31 while the actions below fit in the low three bits, so a
     * set of flags and one action can be OR-ed into mImeOptions without overlapping; FORCE_ASCII
     * is bit 31 and so is a negative int.
     */
    public static final int ECP_INPUT_IME_FLAG_FORCE_ASCII = 0x80000000;
    public static final int ECP_INPUT_IME_FLAG_NO_ACCESSORY_ACTION = (1<<29);
    public static final int ECP_INPUT_IME_FLAG_NO_ENTER_ACTION = (1<<30);
    public static final int ECP_INPUT_IME_FLAG_NAVIGATE_NEXT = 0x08000000;
    public static final int ECP_INPUT_IME_FLAG_NAVIGATE_PREVIOUS = 0x04000000;
    public static final int ECP_INPUT_IME_FLAG_NO_FULL_SCREEN = 0x02000000;
    public static final int ECP_INPUT_IME_FLAG_NO_EXTRACT_UI = 0x10000000;
    public static final int ECP_INPUT_IME_FLAG_NO_PERSONALIZED_LEARNING = 0x01000000;

    public static final int ECP_INPUT_IME_ACTION_UNSPECIFIED = 0;
    public static final int ECP_INPUT_IME_ACTION_NONE = 1;
    public static final int ECP_INPUT_IME_ACTION_GO = 2;
    public static final int ECP_INPUT_IME_ACTION_SEARCH = 3;
    public static final int ECP_INPUT_IME_ACTION_SEND = 4;
    public static final int ECP_INPUT_IME_ACTION_NEXT = 5;
    public static final int ECP_INPUT_IME_ACTION_DONE = 6;
    public static final int ECP_INPUT_IME_ACTION_PREVIOUS = 7;

    public ECP_P2C_INPUT_START(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCMD() {
        return CMD;
    }

    @Override
    public int preRequest() {
        // A put failure is only logged, and the payload is still set from whatever keys were added
        // before it.
        JSONObject body = new JSONObject();
        try {
            body.put("inputType", mInputType);
            body.put("imeOptions", mImeOptions);
            body.put("rawText", mRawText);
            body.put("minLines", mMinLines);
            body.put("maxLines", mMaxLines);
            body.put("maxLength", mMaxLength);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        // getBytes() with no argument encodes with the platform default charset, the same charset
        // toString uses to decode.
        mCmdBaseReq.setByteData(body.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the first getByteDataLength() bytes of the stored payload are decoded.
        return super.toString() + new String(mCmdBaseReq.getByteData(), 0,
                mCmdBaseReq.getByteDataLength(), Charset.defaultCharset());
    }
}
