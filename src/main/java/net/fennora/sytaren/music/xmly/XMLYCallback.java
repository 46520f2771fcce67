package net.fennora.sytaren.music.xmly;

import androidx.annotation.NonNull;

/**
 * Callback of one XMLY request under the names the data sources use.
 */
public abstract class XMLYCallback implements IXMLYManager.Callback {
    public abstract void onSuccess(@NonNull String result);

    public abstract void onFailure(int code, String message);

    @Override
    public final void success(@NonNull String result) {
        onSuccess(result);
    }

    @Override
    public final void failure(int code, String message) {
        onFailure(code, message);
    }
}
