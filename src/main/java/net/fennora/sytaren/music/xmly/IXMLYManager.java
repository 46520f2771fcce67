package net.fennora.sytaren.music.xmly;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuthInfo;

import net.fennora.sytaren.music.xmly.request.XMLYRequest;

/**
 * Calls of the XMLY open API: signed GET and POST, and the login data.
 */
public interface IXMLYManager {
    void GET(@NonNull XMLYRequest request, @NonNull Callback callback);

    void POST(@NonNull XMLYRequest request, @NonNull Callback callback);

    @NonNull
    XmlyAuthInfo getAuthInfo();

    @Nullable
    String getLoginUrl();

    /**
     * success gets the response body; failure a negative code with a message.
     */
    interface Callback {
        void success(@NonNull String result);

        void failure(int code, String message);
    }
}
