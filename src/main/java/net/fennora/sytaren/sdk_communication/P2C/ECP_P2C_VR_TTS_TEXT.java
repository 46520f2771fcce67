/*
 * Sends text to be spoken, with its source, optional HTML and a sequence number, as JSON under
 * command 0x202E0. setText strips tags such as [=m1] before storing the text. By default it also
 * reports whether the cleaned text differs from the text last accepted by any instance, which is
 * held in the static mCacheText. This lets callers skip repeating the same sentence, and
 * clearCacheText resets the cache so the next identical text is accepted again.
 */
package net.fennora.sytaren.sdk_communication.P2C;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VR Phone TTS TEXT.
 */
public class ECP_P2C_VR_TTS_TEXT extends SendCmdProcessor {
    public static final int CMD = 0x202E0;
    /**
     * Values for setTextFrom, written out as the source field.
     */
    public static final int ECP_TEXT_FROM_VR = 1;
    public static final int ECP_TEXT_FROM_SPEAK = 2;
    public static final String TAG = ECP_P2C_VR_TTS_TEXT.class.getSimpleName();
    /**
     * Matches '[=', one or more ASCII letters, exactly one digit and ']'. So [=m4] is matched but
     * [=m12] is not; setText uses the same expression inline.
     */
    public static final Pattern PATTERN = Pattern.compile("\\[=[a-zA-Z]+\\d\\]");
    @NonNull
    public static String mCacheText = "";
    public int mSequence;
    public int mTextFrom;
    public String mText;
    public String mHtml;

    public ECP_P2C_VR_TTS_TEXT(@NonNull Context mContext) {
        super(mContext);
    }

    public void setTextFrom(int from) {
        this.mTextFrom = from;
    }

    public boolean setText(@Nullable String text) {
        return setText(text, true);
    }

    public boolean setText(@Nullable String text, final boolean needVerify) {
        // Locks on the class because mCacheText is static and shared, so the comparison and the
        // cache update happen together.
        synchronized (ECP_P2C_VR_TTS_TEXT.class) {
            if (text == null) {
                text = "";
            }
            mText = text.replaceAll("\\[=[a-zA-Z]+\\d\\]", "");// remove tags like [=m1] [=m4]
            // Without verification the text is always accepted and becomes the new cache.
            if (!needVerify) {
                mCacheText = mText;
                return true;
            }
            L.v(TAG, "setText() -> mText: " + mText + " mCacheText: " + mCacheText);
            // Empty text is always accepted, even when repeated. For example, with cache "Hello",
            // "[=m1]Hello" cleans to "Hello" and returns false, while "Hi" returns true and
            // becomes the cache.
            if (mText.isEmpty() || !mCacheText.equals(mText)) {
                mCacheText = mText;
                return true;
            }
            return false;
        }
    }

    public static void clearCacheText() {
        mCacheText = "";
    }

    public void setSequence(int mSequence) {
        this.mSequence = mSequence;
    }

    @Override
    public int preRequest() {
        // A null mText or mHtml makes put drop that key, so html is absent unless the public field
        // was assigned.
        JSONObject json = new JSONObject();
        try {
            json.put("source", mTextFrom);
            json.put("text", mText);
            json.put("html", mHtml);
            json.put("sequence", mSequence);
        } catch (JSONException e) {
            L.e(TAG, e);
        }
        mCmdBaseReq.setByteData(json.toString().getBytes());
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + " source:" + mTextFrom + "," + mText + "," + mHtml + "," + mSequence;
    }

    @Override
    public int getCMD() {
        return CMD;
    }
}
